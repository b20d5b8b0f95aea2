package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedClickListener;
import app.adapter.DebouncedDialogClickListener;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerOperations;
import app.data.CustomerQuery;
import app.data.CustomerSalesInfo;
import app.data.CustomerSequenceDao;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SurveyDao;
import app.gps.GpsCaptureSession;
import app.model.CustomerDetails;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.GeocodeTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnapppresales.map.StoreDataOverlay;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as its own GestureDetector listener for swipe navigation and as the
 * OnMapReadyCallback for the embedded map fragment.
 */
public class CustomerProfile extends XnappBaseActivity implements GestureDetector.OnGestureListener,
        OnMapReadyCallback {

    public GestureDetector profileGestureDetector;
	public TextView titleView;
	public LinearLayout bodyLayout;
	public TextView address1View;
	public TextView address2View;
	public TextView address3View;
	public TextView zipCodeView;
	public TextView contactNameView;
	public TextView contactNoView;
	public TextView custNameView;
	public TextView emailView;
	public SupportMapFragment mapFragment;
	/**
	 * Null until onMapReady delivers the map from getMapAsync, so loadMap can run before it is
	 * set.
	 */
	public GoogleMap googleMap;
	public TextView latLongView;
	/**
	 * Customer's stored geocode: latitude comes from CustomerData.getGeoCodeY and longitude from
	 * getGeoCodeX. Both are set in loadHeaderFooterData and again after a successful geocode
	 * capture. Every GPS distance check compares app.latitude/app.longitude against these two, and
	 * latitude == 0 together with longitude == 0 is treated as "not geocoded".
	 */
	public double latitude;
	public double longitude;
	/**
	 * Taken from customerDetails in loadHeaderFooterData; used for the visit record, the
	 * previous-visit count and the edit screen.
	 */
	public int customerId;
	/**
	 * Copied from customerDetails; openEditScreen and the frequency label branch on it.
	 */
	public int customerStatus;
	/**
	 * First copied from customerDetails, then overwritten in loadMap by the intent extra (default
	 * 0), and passed to the map overlay and to the full map screen.
	 */
	public int serviceStatus;
	public TextView outletSubtypeView;
	public TextView ubcView;
	public TextView pointsView;
	public TextView expDateView;
	public TextView outletTypeView;
	public TextView creditLimitView;
	public TextView creditDaysView;
	public TextView pwdView;
	public TextView freqView;
	public TextView salesModeView;
	public TextView custStatusView;
	public TextView avgSalesView;
	public TextView osView, osValueView;
	public TextView perfectStatusView;
	public TextView spwView;
	public TextView perfectStoreView;
	public Spinner divisionSpinner;
	public TextView spwStatusView;
	public TextView areaTypeView;
	public TextView address4View;
	public TextView citadelView;

	/**
	 * Parallel lists of the divisions the user may pick: index i of divisionIds matches index i of
	 * divisionCodes and position i of the spinner.
	 */
	public ArrayList<Integer> divisionIds = new ArrayList<Integer>();
	public ArrayList<String> divisionCodes = new ArrayList<String>();
	public XnappPreSalesMain app;
	public Menu optionsMenu;
	public TextView divisionView;
	public GeocodeTask locationTask;
	/**
	 * Incremented on each GPS distance mismatch. Once it reaches 3, the next visit attempt opens
	 * DynamicPassword with request code 8, and a RESULT_OK resets it to 0.
	 */
	public int passwordAttempts = 0;
	/**
	 * Set before a capture that starts a visit; tells gpsHandler and onActivityResult to run the
	 * distance check and then proceed.
	 */
	public boolean gpsRequested = false;
	/**
	 * Holds the gpsContinuousAction value computed in startGpsCapturing, so it is true only for
	 * non-button captures when AppConfig.numberOfRows is 1.
	 */
	public boolean gpsInProgress = false; // Set while a capture started without a button action is running
	public boolean gpsCaptureRequested = false; // Set when a GPS capture is requested; enables the "turn on GPS" prompt
	/**
	 * Static, so the value is shared by every instance and survives into the next CustomerProfile
	 * until reassigned. When true, a successful fix is stored as the customer's geocode.
	 */
	public static boolean geoCodeCapture = false;
	/**
	 * Set only by the automatic geocode path in btnNext; keeps gpsHandler from showing the photo
	 * prompt after that capture. proceedToNext clears it.
	 */
	public boolean geoCodeOnly = false;
	/**
	 * True for captures started from the menu or the forced-GPS path of btnNext; false for the
	 * automatic mode-2 capture, whose failure then shows only a short toast.
	 */
	public boolean manualGeoCode = false;
	/**
	 * Set by menu item 4 so that returning from the camera does not force the GPS distance check;
	 * onActivityResult clears it afterwards.
	 */
	public boolean photoUpdating = false;
	public ImageView photoView;
	/**
	 * Read from the intent in initialize and used for the route id, customer id, category and
	 * other labels. It is also forwarded to CustomerDashboard.
	 */
	public CustomerDetails customerDetails;
	/**
	 * Last formatted label texts. loadHeaderFooterData and loadCreditInformation rewrite the
	 * credit ones, and setTitleStatusText rewrites the status ones.
	 */
	public String creditLimitText = "";
	public String creditDaysText = "";
	public String salesModeText = "";
	/**
	 * Holds the perfect-status category text from loadHeaderFooterData until setTitleStatusText in
	 * onResume replaces it with an enrollment label. That replacement happens only for enrollment
	 * statuses 0 to 3.
	 */
	public String perfectStatusText = "";
	public String spwStatusText = "";
	/**
	 * Every division row in cursor order, unfiltered, kept in parallel with allDivisionCodes. The
	 * spinner listener searches it for the id of the footer-text division.
	 */
	public ArrayList<Integer> allDivisionIds = new ArrayList<Integer>();
	public ArrayList<String> allDivisionCodes = new ArrayList<String>();
	/**
	 * Set true in initialize and cleared by promptDivisionSelection. With several selectable
	 * divisions and a footer text, the first Next therefore asks for a division and the second one
	 * goes on.
	 */
	public boolean divisionSelectionPending;

	/**
	 * Receives the result of each GpsCaptureSession started in startGpsCapturing. A message with
	 * what == 0 means a fix was captured into app.latitude and app.longitude. Any other
	 * value is a failure. Every path that does not throw ends by refreshing the latitude/longitude
	 * label and the map. An exception shows the generic GPS error dialog instead.
	 */
	public final Handler gpsHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg)
		{
			try {
				// what == 0 is the success case; everything else is treated as a failed capture.
				int messageType = msg.what;
				if (messageType == 0) {
					// Route type 8 does not run the visit distance check: it only stores the
					// geocode and closes the screen in the else branch.
					if (RouteControlDao.getRouteType() != 8) {
						// Geocode capture: the fix becomes the customer's stored coordinates
						// before any visit check runs.
						if (isGeoCodeCapture()) {
							Toast.makeText(CustomerProfile.this ,
									getString(R.string.Msg_GeoCodeSuccessfull),
									Toast.LENGTH_LONG).show();

							// Writes the fix through both CustomerData update and save calls, then
							// mirrors it into the static geocode fields that the rest of the
							// screen reads.
							CustomerData.updateCustomerGeoCode(CustomerProfile.this, app.longitude, app.latitude);
							CustomerData.saveCustomerGeoCode(CustomerProfile.this, app.longitude, app.latitude);

							CustomerData.setGeoCodeX(app.longitude);
							CustomerData.setGeoCodeY(app.latitude);

							// From here latitude/longitude equal the new fix, so the map and the
							// label drawn at the end of the handler show it.
							latitude = CustomerData.getGeoCodeY();
							longitude = CustomerData.getGeoCodeX();
							// The photo prompt replaces the distance check when photo update is
							// enabled, except for the automatic geocode path, which sets
							// geoCodeOnly.
							if (RouteSettings.getPhotoUpdateFlag() == 1 && !isGeoCodeOnly())
								promptPictureReplace();
							else {
								if (gpsRequested) {
									float[] results = new float[3];
									// results[0] is the distance in metres from the captured fix
									// to the stored coordinates, which were just read back from
									// CustomerData after storing this same fix.
									Location.distanceBetween(app.latitude, app.longitude, latitude, longitude, results);

									// Show an error if the captured location is farther than the allowed distance
									if (results[0] != 0 && (results[0] > LocationConfig.getMinRate())) {
										String msgGpsMistmatch = getString(R.string.LblText_GpsMismatch);
										showGpsErrorMessage(msgGpsMistmatch);
										passwordAttempts++;
									} else {
										proceedToNext("");
									}
								}
							}
						} else if (gpsRequested) {
							float[] results = new float[3];
							Location.distanceBetween(app.latitude, app.longitude, latitude, longitude, results);

							// Show an error if the captured location is farther than the allowed distance
							if (results[0] != 0 && (results[0] > LocationConfig.getMinRate())) {
								String msgGpsMistmatch = getString(R.string.LblText_GpsMismatch);
								showGpsErrorMessage(msgGpsMistmatch);
								passwordAttempts++;
							} else {
								proceedToNext("");
							}
						}
					}
					else {
						// Route type 8 stores the fix exactly as the geocode branch does, then
						// confirms with a dialog.
						CustomerData.updateCustomerGeoCode(CustomerProfile.this, app.longitude, app.latitude);
						CustomerData.saveCustomerGeoCode(CustomerProfile.this, app.longitude, app.latitude);

						CustomerData.setGeoCodeX(app.longitude);
						CustomerData.setGeoCodeY(app.latitude);

						latitude = CustomerData.getGeoCodeY();
						longitude = CustomerData.getGeoCodeX();
						AlertDialog.Builder geoCapturedBuilder = new AlertDialog.Builder(
								CustomerProfile.this);
						geoCapturedBuilder.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Msg_GeoCodeSuccessfull))
							.setPositiveButton(getString(R.string.Msg_Ok),
									new DebouncedDialogClickListener() {
										@Override
										public void onSafeDialogClick(DialogInterface dialog, int which) {
											// OK marks app data as changed, creates or updates the
											// visit record with the fix as its start point and
											// status 2, then closes the profile.
											app.dirty = true;
											generateVisitKey(getCustomerId(), true, true);
											finish();
									}})
							.show();
					}
				} else {
					// A failed capture clears the shared fix, so later visit records and distance
					// checks see 0, 0.
					app.latitude = 0;
					app.longitude = 0;
					if (RouteControlDao.getRouteType() != 8) {
						// A background capture (gpsInProgress without gpsRequested) that fails
						// does not block the visit; the flow simply continues.
						if (!gpsRequested && gpsInProgress) {
							proceedToNext("");
						} else if (isGeoCodeCapture() && RouteSettings.getGeoCodeMode() == 2 && !isManualGeoCode()) {
							Toast.makeText(CustomerProfile.this,
									getString(R.string.Msg_AutoGeocodefailed),
									Toast.LENGTH_SHORT).show();
						} else {
							String msgGpsTimeOut = getString(R.string.LblText_GpsTimeOut);
							showGpsErrorMessage(msgGpsTimeOut);
						}
					} else {
						String msgGpsTimeOut = getString(R.string.LblText_GpsTimeOut);
						showGpsErrorMessage(msgGpsTimeOut);
					}
				}
				// Runs after success and failure alike, so the label and the map always show the
				// current latitude/longitude.
				latLongView.setText(getString(R.string.LblText_Longitude) + ": "
						+ AppUtils.formatDoubleLocalized(longitude, 20) + "   "
						+ getString(R.string.LblText_Latitude) + ": "
						+ AppUtils.formatDoubleLocalized(latitude, 20));

				refreshMap();
			} catch (Exception e) {
                String msgGpsFailed = getString(R.string.LblText_GpsExceptionOccured);
                showGpsErrorMessage(msgGpsFailed);
                FileLogger.logException("timerHandler", e,
                        getClass().getSimpleName());
            }
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because a window feature cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {
			app = (XnappPreSalesMain) getApplicationContext();
			// When AppUtils.checkActivityLoaded returns true, this instance closes before any
			// layout or data is loaded.
			if (AppUtils.checkActivityLoaded(this)) {
				finish();
				return;
			}

			// Asks for the camera with request code 0. onRequestPermissionsResult only reacts to
			// code 1, so this result changes nothing on screen.
			CommonMethodsV2.isPermissionGranted(this,
					new String[] { Manifest.permission.CAMERA },
					0);

			setContentView(R.layout.cutomer_profile_layout);

			// initialize must run first: it reads customerDetails, whose route id the two
			// parameter loads below need, and it binds the views the loaders fill.
			initialize();

			new LocationConfig().loadParameters(this, customerDetails.getRouteId());
			new RouteSettings().loadRouteParameters(this, customerDetails.getRouteId());

			// loadHeaderFooterData sets latitude/longitude, so it has to run before loadMap
			// decides whether the map is shown.
			loadDivisionDetails();
			loadHeaderFooterData();
			loadProfile();
			photoView.setAdjustViewBounds(true);
			Bitmap bitmap = loadProfileBitmap();
			if (bitmap != null)
				photoView.setImageBitmap(bitmap);
			// Usually runs before onMapReady, while googleMap is still null; onMapReady calls
			// loadMap again once the map exists.
			loadMap();

			checkMediaFile();
			if (RouteControlDao.getRouteType() != 8) {
				// When character 4 of AppConfig.defaultFlags is '0', Next is pressed
				// automatically, so the visit flow starts as soon as the profile loads.
				if (AppConfig.defaultFlags.charAt(4) == '0') {
					btnNext(null);
				}
			}
			FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(),
					Log.VERBOSE, "NAV");
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, CustomerProfile.class.getSimpleName());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so onConfigurationChanged can close and clear it.
		this.optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.optionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids handled here are the item ids added in onPrepareOptionsMenu.
		switch (item.getItemId()) {
		case 0:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 0",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			openEditScreen();
			break;
		case 1:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 1",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			// Geocode mode 3 refuses to re-geocode a customer that already has either coordinate
			// set.
			if (RouteSettings.getGeoCodeMode() == 3
					&& (CustomerData.getGeoCodeX() != 0 || CustomerData
					.getGeoCodeY() != 0)) {
                Toast.makeText(this,
						getString(R.string.Msg_Customer_Already_Geocoded),
						Toast.LENGTH_LONG).show();
			} else {
				geoCodeCapture = true;
				manualGeoCode = true;
				gpsCaptureRequested = true;
				// confirmOverwrite is true here, so an existing geocode is only replaced after the
				// user says yes.
				startGeoCodeCapture(true, "", true);
			}
			break;
		case 2:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 2",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			Intent mediaIntent = new Intent(this, MediaMain.class);
			startActivity(mediaIntent);
			break;
		case 3:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 3",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			// Customer status 2 blocks every visit start, as it does in btnNext.
			if (CustomerData.getCustomerStatus2() == 2) {
                Toast.makeText(this, getString(R.string.Msg_Customer_Disabled),
						Toast.LENGTH_LONG).show();
			} else {
				// No authorized division was loaded into CreditControl, so no visit can begin.
				if (CreditControl.getDivisionId() == 0) {
                    Toast.makeText(
							this,
							getString(R.string.Msg_Sync_NoAuthorizedDivision),
							Toast.LENGTH_LONG).show();
				} else {
					// When getForceGpsOff() is 1, a GPS fix and distance check precede the visit;
					// otherwise the visit starts without GPS.
					if (RouteSettings.getForceGpsOff() == 1) {
						// Check whether the company has opted to turn of GPS
						// use during operations

						if (latitude == 0 && longitude == 0) {
							geoCodeCapture = true;
						} else {
							geoCodeCapture = false;
						}

						gpsRequested = true;

						// After three mismatches the password screen must authorize the visit; its
						// RESULT_OK comes back to onActivityResult as request code 8.
						if (passwordAttempts >= 3) {
							// Get authorization if exceeded the retry limit

							Intent pwdIntent = new Intent(this,
									DynamicPassword.class);
							startActivityForResult(pwdIntent,
									8);
						} else {
							gpsCaptureRequested = true;
							startGeoCodeCapture(true, "", false);
						}
					} else {
						gpsCaptureRequested = false;
						// Passing "CustomerProfile" makes proceedToNext open the operation menu
						// directly, unless the route visit type is 2.
						proceedToNext("CustomerProfile");
					}
				}
			}

			break;
		case 4:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 4",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			// The flag is set after the dialog is shown but before any camera result can arrive,
			// so the camera return sees it.
			promptPictureReplace();
			photoUpdating = true;
			break;
		case 5:
			String messageString;
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 5",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			if ((CustomerSalesInfo.getPerfectStoreEnrollEligible()) == 1) {

				if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 1) {
					messageString = (getString(R.string.Msg_AlreadyEnrollerd));
					showToast(messageString);
				} else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 0) {
					// Creates the visit record with start coordinates 0, 0 and without setting
					// customer status, before the enrollment survey opens.
					generateVisitKey(getCustomerId(), false, false);
					SurveyDao surveyDao=new SurveyDao(this);
					// The enrollment survey is the one whose type is 6.
					int surveyId=surveyDao.findSurveyIdByType(6);
					Intent surveyIntent = new Intent(this, Survey.class);
					surveyIntent.putExtra(Survey.surveyIdExtra, surveyId);
					surveyIntent.putExtra(Survey.callingClassExtra, "PerfectStore");
					// Prefills the survey only when responses for it already exist.
					if(!surveyDao.hasSurveyResponses(surveyId))
						surveyIntent.putExtra(Survey.prefillExtra, false);
					else
						surveyIntent.putExtra(Survey.prefillExtra, true);
					startActivity(surveyIntent);
				} else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 2) {
					messageString = (getString(R.string.Msg_Approved));
					showToast(messageString);
				} else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 3) {
					messageString = (getString(R.string.Msg_Rejected));
					showToast(messageString);
				}
			} else {
				messageString = getString(R.string.Msg_NotEligible);
				showToast(messageString);
			}
			break;
		case 6:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 6",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			if ((CustomerSalesInfo.getSpwEnrollEligible()) == 1) {

				if (CustomerSalesInfo.getSpwEnrollStatus() == 1) {
					messageString = (getString(R.string.Msg_AlreadyEnrollerd));
					showToast(messageString);
				} else if (CustomerSalesInfo.getSpwEnrollStatus() == 0) {
					Intent perfectStoreIntent = new Intent(this, SpiderWebOrPerfectStore.class);
					perfectStoreIntent.putExtra("TypeCode", 4);
					perfectStoreIntent.putExtra("CustomerId",
							CustomerData.getCustomerId());
					startActivity(perfectStoreIntent);
				} else if (CustomerSalesInfo.getSpwEnrollStatus() == 2) {
					messageString = (getString(R.string.Msg_Approved));
					showToast(messageString);
				} else if (CustomerSalesInfo.getSpwEnrollStatus() == 3) {
					messageString = (getString(R.string.Msg_Rejected));
					showToast(messageString);
				}
			} else {
				messageString = getString(R.string.Msg_NotEligible);
				showToast(messageString);
			}
			break;
        case 7:
            FileLogger.writeTaggedLog("onOptionsItemSelected Case 7",
                    CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
            // Starts or reuses the visit record with the current fix before the previous-visit
            // screen replaces this one.
            generateVisitKey(getCustomerId(), true, true);
            Intent previousVisitIntent = new Intent(this, PreviousVisit.class);
            startActivity(previousVisitIntent);
            finish();
            break;
		case 8:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 8",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			// Does nothing for a customer with neither coordinate stored.
			if (CustomerData.getGeoCodeX() != 0 || CustomerData.getGeoCodeY() != 0) {

				// optionCount 1 opens turn-by-turn navigation and 2 opens directions.
				// onPrepareOptionsMenu hides this item unless optionCount is 1.
				int navigationOption = AppConfig.optionCount;
				if (navigationOption == 1) {
					// The destination is "latitude,longitude", e.g. 12.5 and 77.25 give
					// "12.5,77.25".
					openGoogleNavigation("", CustomerData.getGeoCodeY() + ","
							+ CustomerData.getGeoCodeX());
				} else if (navigationOption == 2) {
					openMapsDirections("", CustomerData.getGeoCodeY() + ","
							+ CustomerData.getGeoCodeX());
				} else {
                    AppUtils.showAlertDialog(CustomerProfile.this,
							getString(R.string.TitleText_Not_Geocoded),
							getString(R.string.LblText_Location_Not_Geocoded));
				}
			}
			break;
		case 9:
			FileLogger.writeTaggedLog("onOptionsItemSelected Case 9",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");
			Intent loyaltyPromotionsIntent = new Intent(this, CustomerLoyaltyPromotions.class);
			startActivity(loyaltyPromotionsIntent);
			break;
		case 10:
			Intent promotionInfoIntent = new Intent(this, PromotionInfo.class);
			// Passes the static CustomerData id, not the customerId field.
			promotionInfoIntent.putExtra("CUSTOMERPROMOTION", CustomerData.getCustomerId());
			startActivity(promotionInfoIntent);
			break;
		case 11:
			Intent intentSegment = new Intent(this, CustomerSegmentActivity.class);
			startActivity(intentSegment);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Rebuilt on every preparation so visibility always follows the current settings and
			// customer data.
			menu.clear();
			// Each item's id equals its order, so getItem(i) below and case i in
			// onOptionsItemSelected refer to the same entry.
			menu.add(1, 0, 0, R.string.LblText_Edit);
			menu.add(1, 1, 1, R.string.LblText_GeoCode);
			menu.add(1, 2, 2, R.string.LblText_Media);
			menu.add(1, 3, 3, R.string.TitleText_CustOpMenu);
			menu.add(1, 4, 4, R.string.LblText_UpdatePhoto);
			menu.add(1, 5, 5, R.string.LblText_PS_Enrollment);
			menu.add(1, 6, 6, R.string.TitleText_SpiderWeb);
			menu.add(1, 7, 7, R.string.LblText_PreviousVisit);
			menu.add(1, 8, 8, R.string.LblText_Navigate);
			menu.add(1, 9, 9, R.string.LblText_LoyaltyPromotions);
			menu.add(1, 10, 10, R.string.LblText_CustPromotion);
			menu.add(1, 11, 11, R.string.LblText_CustSegments);
			menu.getItem(0).setIcon(R.drawable.action_edit);
			menu.getItem(1).setIcon(R.drawable.action_geocode);
			menu.getItem(2).setIcon(R.drawable.action_video);
			menu.getItem(3).setIcon(R.drawable.action_customer_operation);
			menu.getItem(4).setIcon(R.drawable.action_camera);
			menu.getItem(5).setIcon(R.drawable.action_enrollment);
			menu.getItem(6).setIcon(R.drawable.action_enrollment);
			menu.getItem(7).setIcon(R.drawable.action_prev_visit);
			menu.getItem(8).setIcon(R.drawable.action_navigation);
			menu.getItem(9).setIcon(R.drawable.action_loyalty_promotion);
			menu.getItem(10).setIcon(R.drawable.action_promotion);
			menu.getItem(11).setIcon(R.drawable.action_promotion);
			// Each feature flag that is off both hides and disables its item.
			if (RouteSettings.getCustomerEditFlag() != 1) {
				menu.getItem(0).setVisible(false);
				menu.getItem(0).setEnabled(false);
			}
			if (RouteSettings.getGeoCodeMode() == 0) {
				menu.getItem(1).setVisible(false);
				menu.getItem(1).setEnabled(false);
			}
			if (RouteSettings.getPhotoUpdateFlag() != 1) {
				menu.getItem(4).setVisible(false);
				menu.getItem(4).setEnabled(false);
			}
			SurveyDao surveyDao = new SurveyDao(this);
			// Perfect-store enrollment stays visible when the customer is eligible or at least one
			// survey exists.
			if (CustomerSalesInfo.getPerfectStoreEnrollEligible() == 0 && surveyDao.getSurveyCount() <= 0L) {
				menu.getItem(5).setVisible(false);
				menu.getItem(5).setEnabled(false);
			}
			if (CustomerSalesInfo.getSpwEnrollEligible() == 0) {
				menu.getItem(6).setVisible(false);
				menu.getItem(6).setEnabled(false);
			}
			XnappPreSalesMain applicationContext = (XnappPreSalesMain) getApplicationContext();
			// && binds tighter than ||, so the item hides in debug mode, or when the
			// previous-visit flag is neither 1 nor 2, or when the customer has no previous visits.
			if (applicationContext.debugMode
					|| RouteSettings.getPreviousVisitFlag() != 1 && RouteSettings.getPreviousVisitFlag() != 2
					|| DbCstOpControl.getPreviousVisitCount(this, customerId) <= 0L) {
				menu.getItem(7).setVisible(false);
				menu.getItem(7).setEnabled(false);
			}
			if (AppConfig.optionCount != 1) {
				menu.getItem(8).setVisible(false);
				menu.getItem(8).setEnabled(false);
			}
			// Debug mode hides everything except the customer-operation item at index 3.
			if (applicationContext.debugMode) {
				menu.getItem(0).setVisible(false);
				menu.getItem(0).setEnabled(false);
				menu.getItem(1).setVisible(false);
				menu.getItem(1).setEnabled(false);
				menu.getItem(2).setVisible(false);
				menu.getItem(2).setEnabled(false);
				menu.getItem(4).setVisible(false);
				menu.getItem(4).setEnabled(false);
				menu.getItem(5).setVisible(false);
				menu.getItem(5).setEnabled(false);
				menu.getItem(6).setVisible(false);
				menu.getItem(6).setEnabled(false);
				menu.getItem(7).setVisible(false);
				menu.getItem(7).setEnabled(false);
				menu.getItem(8).setVisible(false);
				menu.getItem(8).setEnabled(false);
				menu.getItem(9).setVisible(false);
				menu.getItem(9).setEnabled(false);
				menu.getItem(10).setVisible(false);
				menu.getItem(10).setEnabled(false);
				menu.getItem(11).setVisible(false);
				menu.getItem(11).setEnabled(false);
			}
			// Route type 8 leaves only the photo and navigation items visible, overriding the
			// rules above.
			if (RouteControlDao.getRouteType() == 8) {
				menu.findItem(0).setVisible(false);
				menu.findItem(1).setVisible(false);
				menu.findItem(2).setVisible(false);
				menu.findItem(3).setVisible(false);
				menu.findItem(4).setVisible(true);
				menu.findItem(5).setVisible(false);
				menu.findItem(6).setVisible(false);
				menu.findItem(7).setVisible(false);
				menu.findItem(8).setVisible(true);
				menu.findItem(9).setVisible(false);
				menu.findItem(10).setVisible(false);
				menu.findItem(11).setVisible(false);
				menu.findItem(12).setVisible(false);
			}
		} catch (Exception e) {
			FileLogger.logException("onPrepareOptionsMenu", e, CustomerProfile.class.getSimpleName());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; key repeats and other keys return false to the
		// system.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			FileLogger.writeTaggedLog("KEYCODE_BACK",
					CustomerProfile.class.getSimpleName(), Log.VERBOSE, "NAV");

			// Reloads both parameter sets with -1 in place of the customer's route id before
			// leaving.
			new LocationConfig().loadParameters(this, -1);
			new RouteSettings().loadRouteParameters(this, -1);

			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		try {
			// The language is applied before the status labels are built so their strings come
			// from the current locale.
			AppUtils.setLanguage(this);
			setTitleStatusText();

			super.onResume();
		} catch (Exception e) {
            FileLogger.logException("onResume", e, CustomerProfile.class.getSimpleName());
        }
	}

	/**
	 * Reapplies the language and resets the options menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.setLanguage(this);
		// Clearing the menu makes onPrepareOptionsMenu rebuild it with strings in the new
		// language.
		if (this.optionsMenu != null) {
			this.optionsMenu.close();
			this.optionsMenu.clear();
		}
	}

	/**
	 * Returns the CategoryDescription of the first row of category type 3 for catCode, or "" when
	 * there is no row, no cursor or an exception. loadProfile hides the storage-class row for "".
	 */
	public final String getStorageClass(int catCode) {
        String categoryDescription = "";
        try {
            Cursor cursor = CustomerData
                    .getCustomerCategories(this,
                            3,
                            catCode);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    categoryDescription = cursor
                            .getString(cursor
                                    .getColumnIndex("CategoryDescription"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getStorageClass", e, CustomerProfile.class.getSimpleName());
        }
        return categoryDescription;
    }

	/**
	 * Based on the selected division, load the customer's available credit details.
	 *
	 */
	public final void loadCreditInformation(int divisionID, int custDivId) {

		try {
			// Loads credit data for the current customer into CreditControl's static state, which
			// the labels below then read.
			CreditControl creditControl = new CreditControl(CustomerProfile.this);
			creditControl.loadCreditDetails(CustomerData.getCustomerId(),
					divisionID, custDivId, CustomerData.getSalesMode());

			// Html.fromHtml(...).toString() drops the <b> markup, so the label shows plain text.
			creditLimitText = Html.fromHtml(
					getString(R.string.LblText_CrLimit) + "<b>"
							+ AppUtils.formatDecimal(CreditControl
							.getCreditLimit()) + "</b>").toString();
			creditDaysText = Html.fromHtml(
					getString(R.string.LblText_CrDays) + "<b>"
							+ String.valueOf(CreditControl.getAgedDays())
							+ "</b>").toString();

			String custStatus = "";
			// A credit block overrides the customer's own status; otherwise status 0 shows
			// inactive, 2 disabled and any other value active.
			if (CreditControl.getBlocked() == 1) {
				custStatus = Html.fromHtml(
						getString(R.string.LblText_CustomerStatus) + "<b>"
								+ getString(R.string.LblText_Credit_Blocked)
								+ "</b>").toString();
			} else {
				if (CustomerData.getCustomerStatus2() == 0) {
					custStatus = Html.fromHtml(
							getString(R.string.LblText_CustomerStatus)
									+ "<b>"
									+ getString(R.string.LblText_Customer_Inactive)
									+ "</b>").toString();
				} else if (CustomerData.getCustomerStatus2() == 2) {
					custStatus = Html.fromHtml(
							getString(R.string.LblText_CustomerStatus)
									+ "<b>"
									+ getString(R.string.LblText_Customer_Disabled)
									+ "</b>").toString();
				} else {
					custStatus = Html.fromHtml(
							getString(R.string.LblText_CustomerStatus)
									+ "<b>"
									+ getString(R.string.LblText_Customer_Active)
									+ "</b>").toString();
				}
			}

			creditLimitView.setText(creditLimitText);
			creditDaysView.setText(creditDaysText);
			custStatusView.setText(custStatus);

		} catch (Exception e) {
            FileLogger.logException("loadCreditInformation", e, CustomerProfile.class.getSimpleName());
        }
	}

	/**
	 * Creates or reuses the visit record for a customer. If the max visit key for the customer
	 * converts to false, a new record is inserted. Otherwise the existing key is reused and the
	 * odometer reading and route plan are updated. addGeocodeInfo copies
	 * app.longitude/app.latitude as the start point, or writes 0, 0. setStatus marks the
	 * customer with status 2, but only when a new record is inserted.
	 */
	public final void generateVisitKey(int customerId, boolean setStatus, boolean addGeocodeInfo) {
		try {
			boolean visitKeyExist = false;
			CustomerOperations customerOps = new CustomerOperations(
					CustomerProfile.this);
			// A max visit key that converts to false means no pending visit exists for this
			// customer yet.
			int maxVisitKey = customerOps
					.getMaxVisitKeyByCustomer(customerId);
			// The next log key is fetched before any insert and used by both branches for the log
			// record.
			int logVisitKey = customerOps.getNextVisitKey();

			// Checking if customer code is available in the pending customer
			// operations for not
			visitKeyExist = AppUtils.convertIntToBoolean(maxVisitKey);
			DbCstOpControl customerOpControl = new DbCstOpControl(
					CustomerProfile.this);
			if (!visitKeyExist) {
				customerOpControl.setCustomerId(customerId);

				if (addGeocodeInfo) {
					customerOpControl.setStartGeoCodeX(app.longitude);
					customerOpControl.setStartGeoCodeY(app.latitude);
				} else {
					customerOpControl.setStartGeoCodeX(0);
					customerOpControl.setStartGeoCodeY(0);
				}

				// The scanned-by-product marker is consumed here: the record gets scanned flag 6
				// and the static flag is reset, so only this one visit carries it.
				if (CustomerSelection.scannedByProduct) {
					customerOpControl
							.setScannedFlag((byte) 6);
					CustomerSelection.scannedByProduct = false;
				}
				customerOpControl.insertRecord();
				// A separate log record is written only when the day-close-hour flag is 1.
				if (LocationConfig.getDayCloseHourFlag()==1) {
					DbCstOpControl.setLogVisitKey(logVisitKey);
					customerOpControl.insertLogRecord();
				}
				FileLogger
						.writeTaggedLog(
								"VisitKeyGeneration - where boolean value is  "
										+ setStatus, this.getClass()
										.getSimpleName(), Log.DEBUG, "TRACE");
				if (setStatus) {
					FileLogger
							.writeTaggedLog(
									"VisitKeyGeneration - Updating status as (2) : where boolean value is  "
											+ setStatus, this.getClass()
											.getSimpleName(), Log.DEBUG,
									"TRACE");
					customerOps.updateCustomerStatus(customerId,
							2);
				}
			} else {
				// Reuse path: updates the route plan and sets the static visit keys to the
				// existing ones instead of inserting.
				customerOpControl.updateRoutePlan(String.valueOf(customerId));
				DbCstOpControl.setVisitKey(maxVisitKey);
				DbCstOpControl.setLogVisitKey(logVisitKey);
				if (addGeocodeInfo) {
					// Copies the stored start/end columns into DbCstOpControl's static
					// last-position fields. With several rows, the last row's values remain.
					Cursor cursor = DbCstOpControl
							.getStartGeoCodeXY(CustomerProfile.this, customerId);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								DbCstOpControl.setLastLatitude(cursor
										.getDouble(cursor
												.getColumnIndex("StartGeoCodeX")));
								DbCstOpControl.setLastLongitude(cursor
										.getDouble(cursor
												.getColumnIndex("StartGeoCodeY")));
								DbCstOpControl.setLastAccuracy(cursor
										.getDouble(cursor
												.getColumnIndex("EndGeoCodeX")));
								DbCstOpControl
										.setLastSpeed(cursor
												.getDouble(cursor
														.getColumnIndex("EndGeoCodeY")));
								DbCstOpControl
										.setVisitType(cursor
												.getInt(cursor
														.getColumnIndex("TotalVisitTime")));
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
				}
				// The visit type is the sum of the RouteDeviation config value and
				// DynamicPassword.passwordResult, narrowed to a byte. For example 1 + 1 gives 2,
				// while a sum above 127 wraps negative.
				byte visitType = (byte) (AppUtils.getConfigInt("RouteDeviation", CustomerProfile.this) + DynamicPassword.passwordResult);
				// Writes the visit type together with app.pendingCount, which initialize reset to
				// 0.
				DbCstOpControl.updateOdometerReading(
						CustomerProfile.this, app.pendingCount,
						visitType, customerId);
				// With the day-close-hour flag, the reuse path also logs a record built exactly
				// like the insert path's.
				if (LocationConfig.getDayCloseHourFlag()==1) {
					customerOpControl.setCustomerId(customerId);
					DbCstOpControl.setLogVisitKey(logVisitKey);
					if (addGeocodeInfo) {
						customerOpControl.setStartGeoCodeX(app.longitude);
						customerOpControl.setStartGeoCodeY(app.latitude);
					} else {
						customerOpControl.setStartGeoCodeX(0);
						customerOpControl.setStartGeoCodeY(0);
					}
					if (CustomerSelection.scannedByProduct) {
						customerOpControl
								.setScannedFlag((byte) 6);
						CustomerSelection.scannedByProduct = false;
					}
					customerOpControl.insertLogRecord();
				}
			}
			// Runs after either branch.
			DbCommon.updateLastRtDocuments(CustomerProfile.this);
		} catch (Exception e) {
            FileLogger.logException("visitKeyGeneration", e, CustomerProfile.class.getSimpleName());
        }
	}

	/**
	 * Copies the passed details into CustomerData's static fields in debug mode. The customer code
	 * is set from getAreaType(), and that code also names the profile photo file.
	 */
	public final void saveCustomerDetails(CustomerDetails selectedCustomer) {
		CustomerData.setCustomerName(selectedCustomer.getCustomerName());
		CustomerData.setCustomerCode(selectedCustomer.getAreaType());
		CustomerData.setEmail(selectedCustomer.getEmail());
		CustomerData.setContactPerson(selectedCustomer.getContactPerson());
		CustomerData.setPhone(selectedCustomer.getPhone());
		CustomerData.setAddress1(selectedCustomer.getAddress1());
		CustomerData.setAddress2(selectedCustomer.getAddress2());
		CustomerData.setAddress3(selectedCustomer.getAddress3());
		CustomerData.setZip(selectedCustomer.getZip());
		CustomerData.setCity(selectedCustomer.getCity());
		CustomerData.setState(selectedCustomer.getState());
		CustomerData.setFax(selectedCustomer.getFax());
	}

	public void openGoogleNavigation(String source, String destination) {
		// Falls back to source only when destination is exactly ","; any other text, even with
		// missing numbers, is used as given.
		String dest = destination.compareTo(",") != 0 ? destination : source;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + dest));
		PackageManager packageManager = getPackageManager();
		// Checks for an app that can handle the navigation URI first, because starting an intent
		// nobody handles would throw.
		List activities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (activities.size() > 0) {
			// Request code 6 is the same one captureImage uses, so a RESULT_OK from here takes the
			// photo-reload branch of onActivityResult.
			startActivityForResult(intent, 6);
		} else {
			Toast.makeText(getApplicationContext(),
					"This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openMapsDirections(String source, String destination) {
		// Same "," fallback as openGoogleNavigation, but here source is also sent as the start
		// address.
		String dest = (destination.compareTo(",") == 0) ? source : destination;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?saddr=" + source + "&daddr=" + dest));
		// Started in a new task; the result is not awaited.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PackageManager packageManager = getPackageManager();
		List activities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (activities.size() > 0) {
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(),
					"This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Starts a GPS capture if the device supports GPS and it is enabled, otherwise prompts the user to turn it on.
	 * 
	 * @param buttonAction
	 *            boolean indicating whether or not the user has requested the GPS start by clicking on the button.
	 * 
	 */
	public final void startGpsCapturing(boolean buttonAction, String callingClass) {

		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Devices without a GPS provider only get a message; no capture starts.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
				// Display a message indicating that the device does not support GPS
                Toast.makeText(CustomerProfile.this, getString(R.string.Msg_Gpsnotsupport),
						Toast.LENGTH_LONG).show();
			} else {
				if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// Raise an alert to turn on GPS
					if (callingClass.equals("") && gpsCaptureRequested) {
						AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(
                                CustomerProfile.this);
						gpsBuilder
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.Msg_Prompt))
								.setMessage(getString(R.string.Msg_Gpsturnon))
								.setPositiveButton(
										getString(R.string.Msg_Yes),
												new DebouncedDialogClickListener() {
													@Override
													public void onSafeDialogClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        CustomerProfile.this.startActivity(intent);
													}})
								.setNegativeButton(getString(R.string.Msg_No),
                                        new DebouncedDialogClickListener() {
											@Override
											public void onSafeDialogClick(DialogInterface dialog, int which) {
												dialog.dismiss();

											}
										}).show();

					}
				} else {
					// Start GPS Capture
					boolean gpsContinuousAction = false;
					// A capture is continuous only when AppConfig.numberOfRows is 1 and no button
					// started it; openOperationMenu is the shown caller that passes false.
					if (AppConfig.numberOfRows == 1 && !buttonAction) {
						gpsContinuousAction = true;
					}

					gpsInProgress = gpsContinuousAction;

					// The session reports its result to gpsHandler; the handler, not this method,
					// decides what happens next.
					GpsCaptureSession gpsCaptureSession = new GpsCaptureSession(
							CustomerProfile.this, gpsHandler, gpsInProgress,
							CustomerData.getCustomerId());
					gpsCaptureSession.startGps();
				}
			}
		} catch (Exception e) {
            FileLogger.logException("startGpsCapturing", e, CustomerProfile.class.getSimpleName());
        }
	}

	/**
	 * Retrieve co-ordinates for geocode. If existing co-ordinates are available, confirm with user whether he wants to overwrite.
	 *
	 * @param buttonAction
	 *            boolean indicating whether or not the user has requested the GPS start by clicking on the button.
	 *
	 */
	public final void startGeoCodeCapture(final boolean buttonAction, final String callingClass, boolean confirmOverwrite) {
		try {
			// The overwrite question is asked only for geocode captures on a customer with both
			// coordinates non-zero and when the caller asks for confirmation.
			if (geoCodeCapture && latitude != 0 && longitude != 0 && confirmOverwrite) {
                AlertDialog.Builder geoCodeOverWrite = new AlertDialog.Builder(CustomerProfile.this);
                geoCodeOverWrite.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_GeoCodedAlready))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Overwrite Geocode, - Yes clicked",
                                        getClass().getSimpleName(), Log.DEBUG, "NAV");
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                Button offendingButton = alertDialog.getButton(DialogInterface.// Disable the button
                                        BUTTON_POSITIVE);
                                // The Yes button is disabled before the capture starts so a second
                                // tap cannot start another one.
                                offendingButton.setEnabled(false);
                                startGpsCapturing(buttonAction, callingClass);
                            }})
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Overwrite Geocode, - No clicked",
                                        getClass().getSimpleName(), Log.DEBUG, "NAV");
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                Button offendingButton = alertDialog.getButton(DialogInterface.// Disable the button
                                        BUTTON_NEGATIVE);
                                offendingButton.setEnabled(false);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Declining the overwrite still offers the photo update when photo
                                // updates are enabled.
                                if (RouteSettings.getPhotoUpdateFlag() == 1)
                                    promptPictureReplace();
                            }
                        }).show();
			} else {
				startGpsCapturing(buttonAction, callingClass);
			}
		} catch (Exception e) {
            FileLogger.logException("startGPS", e, CustomerProfile.class.getSimpleName());
        }
	}

	public void btnNext(View view) {
		try {
			FileLogger.writeTaggedLog("btnNext", this.getClass()
					.getSimpleName(), Log.VERBOSE, "NAV");
			// Disabled customers (status 2) cannot start a visit from the button either.
			if (CustomerData.getCustomerStatus2() == 2) {
                Toast.makeText(this, getString(R.string.Msg_Customer_Disabled),
						Toast.LENGTH_LONG).show();
			} else {
				// With more than one selectable division and a footer text set, the first press
				// only asks for a division; promptDivisionSelection clears the flag so the next
				// press continues.
				if(divisionCodes.size()>1 && !LocationConfig.getFooterText().trim().equals("") && divisionSelectionPending){
					promptDivisionSelection();
				} else {
					if (CreditControl.getDivisionId() == 0) {
                        Toast.makeText(this,
								getString(R.string.Msg_Sync_NoAuthorizedDivision),
								Toast.LENGTH_LONG).show();
					} else {

						if (RouteSettings.getForceGpsOff() == 1) {
							// Check whether the company has opted to turn of GPS
							// use during operations

							if (latitude == 0 && longitude == 0) {
								geoCodeCapture = true;
							} else {
								geoCodeCapture = false;
							}

							gpsRequested = true;
							// Marks the capture as manual so a failure shows the error dialog
							// rather than the short auto-geocode toast.
							manualGeoCode = true;
							if (passwordAttempts >= 3) {
								// Get authorization if exceeded the retry limit

								Intent pwdIntent = new Intent(this,
										DynamicPassword.class);
								startActivityForResult(pwdIntent,
										8);
							} else {
								gpsCaptureRequested = true;
								startGeoCodeCapture(true, "", false);
							}
						} else if (RouteSettings.getGeoCodeMode() == 2
								&& CustomerData.getGeoCodeX() == 0
								&& CustomerData.getGeoCodeY() == 0) {
							geoCodeCapture = true;
							gpsRequested = true;
							manualGeoCode = false;
							gpsCaptureRequested = true;
							geoCodeOnly = true;
							// Goes straight to startGpsCapturing because both coordinates are
							// zero, so there is nothing to confirm overwriting.
							startGpsCapturing(true, "");
						} else {
							// No GPS step applies; the visit continues at once.
							gpsCaptureRequested = false;
							proceedToNext("");
						}
					}
				}
			}
		} catch (Exception e) {
            FileLogger.logException("btnNext", e, CustomerProfile.class.getSimpleName());
        }
	}

	/**
	 * Opens the odometer screen for store-visit routes, otherwise the customer
	 * dashboard or the operation menu.
	 */
	public final void proceedToNext(String callingClass) {
		// Clears the automatic-geocode marker so a later capture on this screen can show the photo
		// prompt again.
		geoCodeOnly = false;
		Intent startIntent;
		int request;
		// Route visit type 2 first shows the odometer in mode 2 with the stored coordinates; its
		// RESULT_OK (request 15) then opens the operation menu.
		if (RouteSettings.getRouteVisitType() == 2) {
			startIntent = new Intent(this, OdometerActivity.class);
			OdometerActivity.setMode((byte) 2);

			startIntent.putExtra("INTENT_PARAM_START_GEOCODEX", longitude);
			startIntent.putExtra("INTENT_PARAM_START_GEOCODEY", latitude);
			// Same sum of the RouteDeviation config and DynamicPassword.passwordResult that
			// generateVisitKey uses as the visit type.
			startIntent.putExtra("INTENT_PARAM_SCANNED_FLAG", AppUtils.getConfigInt("RouteDeviation", this)+DynamicPassword.passwordResult);

			request = 15;
		} else {
			// The dashboard is skipped for calls from the operation menu item, when character 6 of
			// AppConfig.defaultFlags is '0', or in debug mode.
			if (callingClass.equals("CustomerProfile")
					|| AppConfig.defaultFlags.charAt(6) == '0'
					|| app.debugMode) {
				openOperationMenu(callingClass);
				return;
			} else {
				// Cleared before opening the dashboard, whose RESULT_OK (request 4) then opens the
				// operation menu.
				CustomerDashboard.reviewReturned = false;
				startIntent = new Intent(this, CustomerDashboard.class);
				startIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS",
						customerDetails);
				request = 4;
			}
		}
		startActivityForResult(startIntent, request);
	}

	public final void openOperationMenu(String callingClass) {
		try {
			// With AppConfig.numberOfRows at 1 and no capture running, a background capture starts
			// without overwrite confirmation; its failure does not block the visit.
			if (AppConfig.numberOfRows == 1 && !gpsInProgress) {
				startGeoCodeCapture(false, callingClass, false);
			}
			app.dirty = true;
			// The visit record is created or reused here, after any background capture has been
			// started and with whatever fix app holds at this moment.
			generateVisitKey(getCustomerId(), true, true);
            // Marks the visit start time shared through AppConstants.
            AppConstants.visitStartTime = System.currentTimeMillis();
            FileLogger.logTrace(" CustomerProfile - CustomerCode -> " + CustomerData.getCustomerCode() +
                    ", CustomerId -> " + CustomerData.getCustomerId() + ", Visited StartTime -> "
                    + AppConstants.visitStartTime);
			Intent operationMenuIntent = new Intent(this, OperationMenu.class);
			operationMenuIntent.putExtra("Calling Class", callingClass);
			// The profile finishes right after starting the operation menu, so Back from the menu
			// does not return here.
			startActivityForResult(operationMenuIntent, 5);
			finish();
		} catch (Exception e) {
            FileLogger.logException("visitKeyGeneration", e, CustomerProfile.class.getSimpleName());
        }
	}

	/**
	 * Shows a one-button GPS error dialog with the given message; the caller updates
	 * passwordAttempts itself.
	 */
	public final void showGpsErrorMessage(String string) {
		try {
			AlertDialog.Builder gpsFailedBuilder = new AlertDialog.Builder(
					CustomerProfile.this);
			gpsFailedBuilder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_GpsError))
					.setMessage(string)
					.setPositiveButton(getString(R.string.LblText_Ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
										DialogInterface dialog,
										int which)
								{
                                    FileLogger
                                            .writeTaggedLog(
                                                    "Gps error, - Ok clicked",
                                                    this.getClass().getSimpleName(),
                                                    Log.DEBUG, "NAV");
                                    AlertDialog alertDialog = (AlertDialog) dialog;
                                    Button offendingButton = alertDialog
                                            .getButton(DialogInterface.// Disable the button
                                                    BUTTON_POSITIVE);
                                    // The OK button is disabled before dismissal so repeated taps
                                    // do nothing more.
                                    offendingButton.setEnabled(false);
                                    if (dialog != null) {
										dialog.dismiss();
                                    }
								}
							}).show();
		} catch (Exception e) {
            FileLogger.logException("showGPSFailedMessage", e, CustomerProfile.class.getSimpleName());
        }

	}

	public final void showToast(String messageString) {
		try {
			// Uses the application context so the toast does not depend on this activity staying
			// open.
			Toast.makeText(getApplicationContext(), messageString,
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void captureImage() {

		try {
			// Removes the previous photo first, so if the camera is cancelled the customer is left
			// with no photo file.
			deleteOldPhoto();

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// Photos live in the app's external files directory under "Customer Profile", created
			// on demand.
			File folder = new File(getExternalFilesDir(
					"/Customer Profile").getPath());

			if (!folder.exists()) {

				folder.mkdirs();
			}

			// One file per customer code; loadProfileBitmap reads the same name.
			String imageName = CustomerData.getCustomerCode() + ".jpg";
			File imageFile = new File(folder, imageName);
			imageFile.exists();

			// Above Lollipop the camera gets a content URI from the FileProvider with read
			// permission granted; older versions get a plain file URI.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				Uri photoUri = FileProvider.getUriForFile(this,
						"com.evdenor.xnappsales.ulca.provider",
						new File(imageFile.toString()));

				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));

				intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
						Uri.fromFile(imageFile));
			}

			// Request code 6 returns to onActivityResult, which reloads the photo and may run the
			// GPS check.
			startActivityForResult(intent, 6);
		} catch (Exception e) {
			FileLogger.logException("captureImage", e, CustomerProfile.class.getName());
		}
	}

	/**
	 * Alerts the user when a media file listed for the customer's hierarchy
	 * code is present among the product media files.
	 */
	public final void checkMediaFile() {

		try {
			boolean isExists = false;
			// Names listed for the customer's hierarchy code, compared without extension against
			// the product media file names.
			ArrayList<String> mediaFileNames = DbCommon
					.getMediaFileNames(this, CustomerData.getHierarchyCode());
			ArrayList<String> fileNames = DbCommon.getProductMediaFileNames();
			// Both lists must be non-empty; otherwise isExists stays false and no alert appears.
			if (mediaFileNames.size() > 0 && fileNames.size() > 0) {

				for (String mediaFileString : mediaFileNames) {
					isExists = false;
					for (String fileNamesString : fileNames) {
						// Drops the extension before comparing, e.g. "promo1.mp4" matches
						// "promo1". A product file name with no dot makes substring throw, which
						// ends up in the catch block with no alert.
						if (mediaFileString.equals(fileNamesString.substring(0,
								fileNamesString.lastIndexOf('.')))) {
							isExists = true;
							break;
						}
					}
					if (isExists)
						break;
				}
			}

			// getCashierRounding() 1 shows a toast and 2 asks whether to open the media screen;
			// any other value shows nothing.
			if (isExists)
				if (LocationConfig.getCashierRounding() == 1) {
					// Display info message if media files available
                    showToast(getString(R.string.Msg_Media_Alert));
				} else if (LocationConfig.getCashierRounding() == 2) {
					// Display question if media files available
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Msg_Media_Alert))
							.setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                                            Intent startActivity = new Intent(
                                                    CustomerProfile.this,
                                                    MediaMain.class);
                                            startActivity(startActivity);
                                        }})
							.setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                                            if (dialog != null) {
												dialog.dismiss();
                                            }
                                        }
                                    }).show();
				}

		} catch (Exception e) {
            FileLogger.logException("checkMediaFile", e, CustomerProfile.class.getSimpleName());
        }

	}

	public final void checkBirthdayMessage() {
        try {
            // Loads the stored date of birth for the current customer.
            String dob = new CustomerQuery(this).getDateOfBirth();

            String month = AppUtils.getFormattedMonthDate(dob);

            String todayMonth = getTodayMonthDay();

            // Shows the greeting when the formatted birth date contains today's "MMM dd" text,
            // e.g. a formatted date holding "Feb 09" on 9 February.
            if (month.contains(todayMonth))
                showToast(getString(R.string.Msg_Customer_BDay) + " "
						+ CustomerData.getCustomerName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void deleteOldPhoto() {

		// Creates the photo folder if needed, then deletes the current customer's photo file when
		// one exists.
		File file = getExternalFilesDir("/Customer Profile");

		if (!file.exists()) {

			file.mkdir();
		}

		String fileName = CustomerData.getCustomerCode() + ".jpg";
		File imageFile = new File(file.getPath(), fileName);
		if (imageFile.exists()) {
			imageFile.delete();
			FileLogger.logWithTag("Already existing File Deleted "
					+ imageFile.getName(), CustomerProfile.class.getName());
		}
	}

	/**
	 * 
	 * @return Today's date in the format of MMM dd (eg: Feb 09)
	 */
	public final String getTodayMonthDay() {
		String monthDay = null;
		try {
			Calendar c = Calendar.getInstance();
			// Uses the default locale, so the month abbreviation follows the device language; on
			// an exception the method returns null.
			SimpleDateFormat df = new SimpleDateFormat(
					"MMM dd");
			String formattedDate = df.format(c.getTime());

			monthDay = formattedDate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monthDay;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself also go to the swipe detector.
		this.profileGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){

		try {
			// Dispatch exceptions are logged and swallowed so the gesture detector still sees the
			// event.
			super.dispatchTouchEvent(ev);
		}
		catch (Exception e)
		{
            FileLogger.logException("dispatchTouchEvent", e, CustomerProfile.class.getSimpleName());
        }
		// The return value comes from the gesture detector, not from the normal dispatch.
		return profileGestureDetector.onTouchEvent(ev);

	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Differences run from the first to the last point of the fling.
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();

			// Horizontal needs less than 250 px of vertical travel, at least 200 px/s horizontal
			// speed and at least 120 px horizontal travel. For example, diffX -300, diffY 40 and
			// velocityX -900 is a left swipe that runs btnNext, while diffX +300 closes the
			// profile.
			if (Math.abs(diffY) < 250 && Math.abs(velocityX) >= 200
					&& Math.abs(diffX) >= 120) {
				// Horizontal Swipe

				if (diffX > 0.0) {
					Log.i("Prev Swipe", "Right Swipe custprofile");
					finish();
				} else {
					Log.i("Next Swipe", "Left Swipe custprofile");
					btnNext(null);
				}
				// Vertical swipes are consumed but do nothing.
				return true;
			} else if (Math.abs(diffX) < 250 && Math.abs(velocityY) >= 200
					&& Math.abs(diffY) >= 120) {
				// Vertical Swipe

				return true;
			}
		} catch (Exception e) {
            FileLogger.logException("onFling", e, CustomerProfile.class.getSimpleName());
        }
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	public final void initialize() {
		try {
			// Makes the first Next with several selectable divisions ask for a division.
			divisionSelectionPending=true;
			titleView = (TextView) findViewById(R.id.textView1);
			titleView.setText(getString(R.string.LblText_Profile));

			osView = (TextView) findViewById(R.id.txt_os);
			osValueView = (TextView) findViewById(R.id.txt_osValue);
			salesModeView = (TextView) findViewById(R.id.txt_SalesMode);
			outletSubtypeView = (TextView) findViewById(R.id.txt_OutletSubtype);
			ubcView = (TextView) findViewById(R.id.txt_UBC);
			pointsView = (TextView) findViewById(R.id.txt_Points);
			expDateView = (TextView) findViewById(R.id.txt_ExpDate);
			outletTypeView = (TextView) findViewById(R.id.txt_OutletType);
			creditLimitView = (TextView) findViewById(R.id.txt_CrLimit);
			creditDaysView = (TextView) findViewById(R.id.txt_CrDays);
			pwdView = (TextView) findViewById(R.id.txt_Pwd);
			freqView = (TextView) findViewById(R.id.txt_Freq);
			divisionSpinner = (Spinner) findViewById(R.id.spinnerDivision);
			custStatusView = (TextView) findViewById(R.id.txt_CustStatus);
			divisionView = (TextView) findViewById(R.id.txtDivision);
			perfectStatusView = (TextView) findViewById(R.id.txt_PerfectStatus);
			spwView = (TextView) findViewById(R.id.txt_SPW);
			perfectStoreView = (TextView) findViewById(R.id.txt_PerfectStore);
			avgSalesView = (TextView) findViewById(R.id.txt_AvgSal);
			spwStatusView = (TextView) findViewById(R.id.txt_SPWStatus);
			areaTypeView = (TextView) findViewById(R.id.txtAreaType);
			address4View = (TextView) findViewById(R.id.txtAddress4);
            citadelView = (TextView) findViewById(R.id.txtCitadel);

			final Button btnRightArrow = (Button) findViewById(R.id.btnRightArrow);

			mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapCustomer);
			// The map arrives later in onMapReady.
			mapFragment.getMapAsync(this);

			btnRightArrow.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onSafeClick(View v) {
					// Route type 8 uses the arrow only to capture a geocode, asking first when
					// none is stored; other routes run the normal Next flow.
					if (RouteControlDao.getRouteType() == 8) {
						if(latitude==0 && longitude==0){
							AlertDialog.Builder builder = new AlertDialog.Builder(CustomerProfile.this);
							builder.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(getString(R.string.Msg_Prompt))
									.setMessage(getString(R.string.Msg_GeoCodedCapture))
									.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
										@Override
										public void onSafeDialogClick(DialogInterface dialog, int which) {
											geoCodeCapture=true;
											gpsCaptureRequested = true;
											startGeoCodeCapture(true,"",false);
										}
									})
									.setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
										@Override
										public void onSafeDialogClick(DialogInterface dialog, int which) {
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									})
									.show();
						}else {
							geoCodeCapture = true;
							gpsCaptureRequested = true;
							startGeoCodeCapture(true, "", false);
						}
					}else {
						btnNext(v);
					}
					FileLogger.writeTaggedLog("Next - ButtonClick",
							getClass().getSimpleName(),
							Log.DEBUG, "NAV");
				}
			});

			bodyLayout = (LinearLayout) findViewById(R.id.linBodyProfile);
			photoView = (ImageView) findViewById(R.id.imgProfilePhoto);

			latLongView = (TextView) findViewById(R.id.txt_LatLong);
			address1View = (TextView) findViewById(R.id.txt_Address1);
			address2View = (TextView) findViewById(R.id.txt_Address2);
			address3View = (TextView) findViewById(R.id.txt_Address3);
			contactNameView = (TextView) findViewById(R.id.txt_ContactName);
			contactNoView = (TextView) findViewById(R.id.txt_ContactNo);
			emailView = (TextView) findViewById(R.id.txt_Email);
			custNameView = (TextView) findViewById(R.id.txtCustName);
			zipCodeView = (TextView) findViewById(R.id.txt_zipCode);

			// Starts in full screen; onToggleStatusbar briefly reverses these two flags.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			profileGestureDetector = new GestureDetector(this);
			checkBirthdayMessage();

			app = (XnappPreSalesMain) getApplicationContext();
			// Clears any earlier fix so it cannot leak into this customer's distance checks or
			// visit record; pendingCount is reset for the same reason.
			app.latitude = 0;
			app.longitude = 0;
			app.pendingCount = 0;

			// A missing extra leaves customerDetails null, and the later loaders then fail into
			// their catch blocks.
			customerDetails = (CustomerDetails) getIntent()
					.getSerializableExtra(
							"com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
		} catch (Exception e) {
            FileLogger.logException("initialize", e, CustomerProfile.class.getSimpleName());
        }
	}
	/**
	 * Opening the menu triggers onPrepareOptionsMenu, which rebuilds and filters the items.
	 */
	public void onBtnOneTouch(View view) {

		openOptionsMenu();
	}

	public void onToggleStatusbar(View view) {
		try {
			// Shows the status bar, then a timer hides it again after
			// AppConstants.statusBarTimeout milliseconds.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Hide the status bar again after a delay
			final Timer statusBarTimer = new Timer();
			statusBarTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer cancels itself so its background thread ends after this single
					// run.
					statusBarTimer.cancel();
					// Window flags must be changed on the UI thread, not on the timer thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});
				}
			}, AppConstants.statusBarTimeout);
		} catch (Exception e) {
			FileLogger.logException("onToggleStatusbar", e, CustomerProfile.class.getSimpleName());
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// Tapping the small map opens the full map screen for the stored geocode and the current
		// service status.
		this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						try {
							FileLogger.writeTaggedLog("onTouchEvent -calling CustomerProfileMapActivity", getClass().getSimpleName(), Log.VERBOSE, "NAV");
							Intent intent = new Intent(CustomerProfile.this, CustomerProfileMapActivity.class);
							intent.putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE, CustomerData.getGeoCodeY());
							intent.putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE, CustomerData.getGeoCodeX());
							intent.putExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, serviceStatus);
							FileLogger.writeTaggedLog("onTouchEvent - intent extra set", getClass().getSimpleName(), Log.VERBOSE, "NAV");

							startActivity(intent);
						} catch(Exception e) {
							FileLogger.logException("onTouchEvent", e, getClass().getSimpleName());
						}
					}
				});

		// Draws markers and moves the camera now that the map exists.
		loadMap();
	}

    public final void loadDivisionDetails() {
        try {
            // All four lists are cleared so repeated loads do not duplicate entries.
            divisionIds.clear();
            divisionCodes.clear();
            allDivisionCodes.clear();
            allDivisionIds.clear();
            Cursor cursor = DbCommon.getDivisionDetails(this);
            if (cursor != null ) {
                if (cursor.moveToFirst()) {
                    do {
                        // With a footer text, retailer customers (flag 1) get every division
                        // except the footer one and others get only the footer one. For example,
                        // divisions A, B, C with footer "B" give A and C for a retailer, and only
                        // B otherwise; without a footer text, all divisions are kept.
                        if (!LocationConfig.getFooterText().trim().equals("")) {
                            if (CustomerData.getRetailerCustomer() == 1) {
                                if (!cursor.getString(cursor.getColumnIndex("DivisionCode")).trim()
                                        .equalsIgnoreCase(LocationConfig.getFooterText().trim())) {
                                    divisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                                    divisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
                                }
                            } else {
                                if (cursor.getString(cursor.getColumnIndex("DivisionCode")).trim()
                                        .equalsIgnoreCase(LocationConfig.getFooterText().trim())) {
                                    divisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                                    divisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
                                }

                            }
                        } else {
                            divisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                            divisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
                        }
                        // The unfiltered lists always receive every row, whatever the filter above
                        // did.
                        allDivisionIds.add(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                        allDivisionCodes.add(cursor.getString(cursor.getColumnIndex("DivisionCode")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // More than one division shows the spinner, exactly one shows a fixed label, and
                // none hides both.
                if (divisionIds != null && divisionIds.size() != 0) {
                    if (divisionIds.size() > 1) {
                        findViewById(R.id.linInfo1).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnSpinnerDivision).setVisibility(View.VISIBLE);
                        divisionView.setVisibility(View.GONE);
                        // Credit for the first division is shown before the user makes any
                        // selection.
                        loadCreditInformation(divisionIds.get(0), divisionIds.get(0));

                        // Create a divisionSpinner adapter for all user selectable divisions
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                CustomerProfile.this,
                                android.R.layout.simple_spinner_item, divisionCodes);

                        // Specify the layout to use when the list of choices appears
                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // Apply the adapter to the spinner
                        divisionSpinner.setAdapter(spinnerArrayAdapter);
                        divisionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapter, View view,
                                                       int index, long id) {
                                // For retailer customers with a footer text, credit is loaded for
                                // the selected division together with the footer division's id
                                // found in allDivisionIds; other customers pass the selected id
                                // twice.
                                if (!LocationConfig.getFooterText().trim().equals("") && CustomerData.getRetailerCustomer() == 1) {
                                    for (int i = 0; i < allDivisionCodes.size(); i++) {
                                        if (allDivisionCodes.get(i).equalsIgnoreCase(LocationConfig.getFooterText().trim())) {
                                                loadCreditInformation(divisionIds.get(index), allDivisionIds.get(i));
                                            break;
                                        }
                                    }
                                } else {
                                    loadCreditInformation(divisionIds.get(index), divisionIds.get(index));
                                }
                                ((Button) findViewById(R.id.btnSpinnerDivision)).setText(divisionSpinner.getItemAtPosition(index).toString());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                                // DO NOTHING
                            }
                        });
                    } else {
                        // Single division: fixed label plus its credit data.
                        if (divisionIds.size() > 0) {
                            findViewById(R.id.btnSpinnerDivision).setVisibility(View.GONE);
                            divisionView.setVisibility(View.VISIBLE);
                            divisionView.setText(divisionCodes.get(0));
                            loadCreditInformation(divisionIds.get(0), divisionIds.get(0));
                        }
                    }
                } else {
                    // No selectable division leaves the division controls hidden.
                    findViewById(R.id.btnSpinnerDivision).setVisibility(View.GONE);
                    divisionView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("loadDivisionDetails", e, CustomerProfile.class.getSimpleName());
        }
    }

    public final void loadHeaderFooterData() {
        try {
            // Loads CustomerData and CustomerSalesInfo static state for this customer; every
            // CustomerData getter below and in loadProfile depends on it.
            customerId = customerDetails.getCustomerId();
            CustomerData customerData = new CustomerData(this);
            customerData.loadCustomerDetails(customerId);
            new CustomerSalesInfo(this).loadCustomerSaleData(customerId);


			customerStatus = customerDetails.getCustomerStatus();
			serviceStatus = customerDetails.getServiceStatus();
			titleView.setText(CustomerData.getCustomerName());

			// Seeds the stored geocode that the map, the GPS checks and the capture prompts rely
			// on.
			latitude = CustomerData.getGeoCodeY();
			longitude = CustomerData.getGeoCodeX();

			// data[0] feeds the OS value label and data[1] the OS label at the end of this method.
			double[] data = DbCommon.getTotalInvoiceBalanceAmt(
					this, CustomerData.getCustomerId());

			latLongView.setText(getString(R.string.LblText_Longitude)
					+ ": " + AppUtils.formatDoubleLocalized(longitude, 20)
					+ "   " + getString(R.string.LblText_Latitude)
					+ ": " + AppUtils.formatDoubleLocalized(latitude, 20));

			// Outlet SubType
			String catCode = Html.fromHtml(
					getString(R.string.LblText_CAT)
							+ "<b>" + customerDetails.getCategory() + "</b>")
					.toString();

			// UBC Code
			String schemeCode = Html.fromHtml(
					getString(R.string.LblText_UBC) + "<b>"
							+ CustomerSalesInfo.getSchemeCode() + "</b>")
					.toString();

			// Points
			String points = Html.fromHtml(
					getString(R.string.LblText_POINTS) + "<b>"
							+ CustomerSalesInfo.getPointsAccumulatedText() + "</b>")
					.toString();

			// Exp Date
			String expDate = Html.fromHtml(
					getString(R.string.LblText_ExpDate) + "<b>"
							+ AppUtils.getFormattedMonthDate(
							CustomerSalesInfo.getPointsExpiryDate())
							+ "</b>").toString();

			// CLS
			String cls = Html.fromHtml(
					getString(R.string.LblText_CLS) + "<b>"
							+ customerDetails.getOutletType() + "</b>")
					.toString();

			creditLimitText = Html.fromHtml(
					getString(R.string.LblText_CrLimit) + "<b>"
							+ AppUtils.formatDecimal(CreditControl
							.getCreditLimit()) + "</b>").toString();

			creditDaysText = Html.fromHtml(
					getString(R.string.LblText_CrDays) + "<b>"
							+ CreditControl.getAgedDays() + "</b>").toString();

			// PWD shows yes when CustomerData's customer status is above 0.
			String pwdText = Html.fromHtml(
					getString(R.string.LblText_PWD) + "<b>"
							+ (CustomerData.getCustomerStatus() > 0 ? getString(R.string.Msg_Yes) : getString(R.string.Msg_No)) + "</b>")
					.toString();

			String freqText = Html.fromHtml(
					getString(R.string.LblText_Frq) + "<b>"
							+ customerDetails.getFrequency() + "</b>")
					.toString();

			// Sales Mode: 0 - cash, 1 - credit
			if (CustomerData.getSalesMode() == 0) {
				salesModeText = Html.fromHtml(
						getString(R.string.LblText_SalesMode)
								+ "<b>"
								+ getString(R.string.LblText_Cash) + "</b>")
						.toString();
			} else if (CustomerData.getSalesMode() == 1) {
				salesModeText = Html.fromHtml(
						getString(R.string.LblText_SalesMode)
								+ "<b>"
								+ getString(R.string.LblText_Credit) + "</b>")
						.toString();
			}

			// For a status of 0 or more, the frequency label shows the customer's visit frequency.
			if (customerStatus >= 0) {
				// For status 0 or above, the frequency from customerDetails is replaced by the one
				// read from the customer sequence store.
				CustomerSequenceDao customerSequenceDao = new CustomerSequenceDao(
						CustomerProfile.this);
				String seqNo = customerSequenceDao.getCustomerFrequency(customerId);

				freqText = Html.fromHtml(
						getString(R.string.LblText_Frq) + "<b>" + seqNo
								+ "</b>").toString();
			}

			perfectStatusText = Html.fromHtml(
					getString(R.string.LblText_Perfect_Status)
							+ "<b>"
							+ DbCommon.getCategoryDescription(CustomerProfile.this,
									String.valueOf(CustomerData
											.getCategoryCode3()),
									3) + "</b>")
					.toString();
			String avgText = Html.fromHtml(
					getString(R.string.LblText_AvgSales1)
							+ "<b>"
							+ AppUtils.formatDecimal(CustomerSalesInfo
							.getAverageSales()) + "</b>").toString();
			String spwText = Html.fromHtml(
					getString(R.string.LblText_SPWStatus)
							+ "<b>"
							+ DbCommon.getCategoryDescription(CustomerProfile.this,
							String.valueOf(CustomerData.getCategoryCode4()),
							4)
							+ "</b>").toString();

			String areaText = Html.fromHtml(
					getString(R.string.LblText_AreaType) + "<b>"
							+ customerDetails.getAreaType() + "</b>").toString();

			outletSubtypeView.setText(catCode);
			ubcView.setText(schemeCode);
			pointsView.setText(points);
			expDateView.setText(expDate);
			outletTypeView.setText(cls);
			creditLimitView.setText(creditLimitText);
			creditDaysView.setText(creditDaysText);

			pwdView.setText(pwdText);
			freqView.setText(freqText);

			// Sales modes other than 0 or 1 leave the label as the layout set it.
			if (CustomerData.getSalesMode() == 0
					|| CustomerData.getSalesMode() == 1) {
				salesModeView.setText(salesModeText);
			}

			// Perfect Status
			perfectStatusView.setText(perfectStatusText);

			// Average Sales
			avgSalesView.setText(avgText);

			// SPW Status
			spwStatusView.setText(spwText);

			// Area Type
			areaTypeView.setText(areaText);

			// OS Value
			osValueView.setText(Html.fromHtml(getString(R.string.LblText_OSVal)
					+ "<b>" + AppUtils.formatDecimal(data[0]) + "</b>"));

			// OS
			osView.setText(Html.fromHtml(getString(R.string.LblText_OS)
					+ "<b>" + AppUtils.formatDecimal(data[1]) + "</b>"));
			// Debug mode copies customerDetails into CustomerData so the rest of the screen reads
			// the passed values.
			if (app.debugMode)
				saveCustomerDetails(customerDetails);
		} catch (Exception e) {
			FileLogger.logException("loadHeaderFooterData", e, CustomerProfile.class.getSimpleName());
		}
	}

	public final void loadMap() {
		try {
			FileLogger.writeTaggedLog("loadMap started", CustomerProfile.this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
			// The service status comes from the intent extra, defaulting to 0, and replaces the
			// value taken from customerDetails.
			serviceStatus = getIntent().getIntExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, 0);
			FileLogger.writeTaggedLog("loadMap - service status set: " + serviceStatus, CustomerProfile.this.getClass().getSimpleName(), Log.VERBOSE, "NAV");

			boolean showGeocodedStores = true;
			// The map shows only when both coordinates are non-zero; a point with either
			// coordinate at 0 hides it.
			if (latitude != 0 && longitude != 0) {
                if (mapFragment.getView() != null) {
                    mapFragment.getView().setVisibility(View.VISIBLE);
                }
                Drawable storeIcon = getResources().getDrawable(R.drawable.map_store);
                StoreDataOverlay storeDataOverlay = new StoreDataOverlay(storeIcon, R.drawable.map_sales_visited,
                        R.drawable.map_store_unserviced, R.drawable.map_nosales_visited,
                        serviceStatus, showGeocodedStores, this, R.drawable.map_sales_notvisited,
                        R.drawable.map_nosales_notvisited);

                // Adds the store markers built by the overlay to the map, then centers on the
                // customer at zoom 12.
                storeDataOverlay.addAllMarkers(googleMap);
                CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12);
				googleMap.animateCamera(camUpdate);
            }
			else {
                if (mapFragment.getView() != null) {
					mapFragment.getView().setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			FileLogger.logException("loadMap", e, CustomerProfile.class.getSimpleName());
		}
	}

	public final void loadProfile() {
		try {
			bodyLayout.setVisibility(View.VISIBLE);
			// Debug mode shows the passed customerDetails; otherwise the fields come from
			// CustomerData loaded earlier.
			if (app.debugMode) {
				titleView.setText(customerDetails.getCustomerName());
				address1View.setText(customerDetails.getAddress1());
				address2View.setText(customerDetails.getAddress2());
				address3View.setText(customerDetails.getAddress3());
				contactNameView.setText(customerDetails.getContactPerson());
				contactNoView.setText(customerDetails.getPhone());
				emailView.setText(customerDetails.getEmail());
				custNameView.setText(customerDetails.getCustomerName());
				zipCodeView.setText(customerDetails.getZip());
				latLongView.setText(getString(R.string.LblText_Longitude)
                        + ": " + customerDetails.getLongitude() + "   " +
                        getString(R.string.LblText_Latitude) + ": " + customerDetails.getLatitude());
			} else {
				address1View.setText(CustomerData.getAddress1());
				address2View.setText(CustomerData.getAddress2());
				address3View.setText(CustomerData.getAddress3());
				contactNameView.setText(CustomerData.getContactPerson());
				contactNoView.setText(CustomerData.getPhone());
				emailView.setText(CustomerData.getEmail());
				custNameView.setText(CustomerData.getCustomerName());
				zipCodeView.setText(CustomerData.getZip());
			}
			// Views whose text equals the empty string are hidden so blank rows take no space.
			if (address1View.getText().equals("")) {
				address1View.setVisibility(View.GONE);
			}
			if (address2View.getText().equals("")) {
				address2View.setVisibility(View.GONE);
			}
			if (address3View.getText().equals("")) {
				address3View.setVisibility(View.GONE);
			}
			if (emailView.getText().equals("")) {
				emailView.setVisibility(View.GONE);
			}
			if (contactNameView.getText().equals("")) {
				contactNameView.setVisibility(View.GONE);
			}
			if (contactNoView.getText().equals("")) {
				contactNoView.setVisibility(View.GONE);
			}
			if (zipCodeView.getText().equals("")) {
				zipCodeView.setVisibility(View.GONE);
			}
			// Storage Class
			String strStorageClass = getStorageClass(CustomerData.getCategoryCode7());
			// The storage-class row and its border become visible only when a description was
			// found.
			if (strStorageClass.length() != 0) {
				findViewById(R.id.linInfo11).setVisibility(View.VISIBLE);
				findViewById(R.id.linBorder10).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txt_StorageClass))
						.setText(Html.fromHtml(
								getString(R.string.LblText_StorageClass)
										+ "<b>" + strStorageClass
										+ "</b>").toString());
			}
			// Address 4 and the citadel line come from customerDetails in both modes and are
			// hidden when null or empty.
			if(customerDetails.getAddress4()!=null&&customerDetails.getAddress4().length()>0)
				address4View.setText(customerDetails.getAddress4());
			else
				address4View.setVisibility(View.GONE);
			if(customerDetails.getCitadel()!=null&&customerDetails.getCitadel().length()>0)
				citadelView.setText(customerDetails.getCitadel());
			else
				citadelView.setVisibility(View.GONE);
		} catch (Exception e) {
			FileLogger.logException("loadProfile", e, CustomerProfile.class.getSimpleName());
		}
	}

	/**
	 * A visible button forwards its click to the hidden spinner so the division list opens.
	 */
	public void spinnerDivisionClick(View v){
		divisionSpinner.performClick();
	}

	/**
	 * Runs on each resume. Enrollment statuses 0 to 3 map to not enrolled, enrolled, approved and
	 * rejected; other values keep the previous text.
	 */
	public final void setTitleStatusText()
	{
		try {
			// Perfect Store Status
			if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 0) {
				perfectStatusText = Html
						.fromHtml(
								getString(R.string.TitleText_PerfectStore1)
										+ "<b>"
										+ getString(R.string.Txt_NOT_ENROLLED)
										+ "</b>").toString();
			} else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 1) {
				perfectStatusText = Html
						.fromHtml(
								getString(R.string.TitleText_PerfectStore1)
										+ "<b>"
										+ getString(R.string.Txt_ENROLLED)
										+ "</b>").toString();
			} else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 2) {
				perfectStatusText = Html
						.fromHtml(
								getString(R.string.TitleText_PerfectStore1)
										+ "<b>"
										+ getString(R.string.Txt_APPROVED)
										+ "</b>").toString();
			} else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 3) {
				perfectStatusText = Html
						.fromHtml(
								getString(R.string.TitleText_PerfectStore1)
										+ "<b>"
										+ getString(R.string.Txt_REJECTED)
										+ "</b>").toString();
			}

			// SPW Status
			if (CustomerSalesInfo.getSpwEnrollStatus() == 0) {
				spwStatusText = Html.fromHtml(
						getString(R.string.LblText_SPW)
								+ "<b>"
								+ getString(R.string.Txt_NOT_ENROLLED) + "</b>")
						.toString();
			} else if (CustomerSalesInfo.getSpwEnrollStatus() == 1) {
				spwStatusText = Html.fromHtml(
						getString(R.string.LblText_SPW)
								+ "<b>"
								+ getString(R.string.Txt_ENROLLED) + "</b>")
						.toString();
			} else if (CustomerSalesInfo.getSpwEnrollStatus() == 2) {
				spwStatusText = Html.fromHtml(
						getString(R.string.LblText_SPW)
								+ "<b>"
								+ getString(R.string.Txt_APPROVED) + "</b>")
						.toString();
			} else if (CustomerSalesInfo.getSpwEnrollStatus() == 3) {
				spwStatusText = Html.fromHtml(
						getString(R.string.LblText_SPW)
								+ "<b>"
								+ getString(R.string.Txt_REJECTED) + "</b>")
						.toString();
			}

			// Both rows are made visible on every call, whatever the status.
			findViewById(R.id.linBorder8).setVisibility(View.VISIBLE);
			findViewById(R.id.linInfo10).setVisibility(View.VISIBLE);
			perfectStoreView.setVisibility(View.VISIBLE);
			perfectStoreView.setText(perfectStatusText);
			spwView.setVisibility(View.VISIBLE);
			spwView.setText(spwStatusText);
		} catch (Exception e) {
			FileLogger.logException("setSPWAndPSStatus", e, CustomerProfile.class.getSimpleName());
		}
	}
	public final void promptDivisionSelection(){
		// Cleared before the dialog so the next Next press goes on without asking again.
		divisionSelectionPending=false;
		// With no divisions at all, only the no-authorized-division toast appears.
		if (allDivisionCodes.size() == 0) {
            Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision),
                    Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.Msg_Prompt))
					.setMessage(getString(R.string.Msg_Select_Division))
					.setPositiveButton(getString(R.string.Msg_Ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

    public final void promptPictureReplace() {
        // The dialog shows only when the camera permission is already granted. Otherwise
        // onRequestPermissionsResult shows the same dialog once request code 1 comes back granted.
        if (CommonMethodsV2
                .isPermissionGranted(CustomerProfile.this,
                        new String[]{Manifest.permission.CAMERA},
                        1)) {

            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(
                    CustomerProfile.this);
            promptBuilder
                    .setMessage(
                            getString(R.string.Msg_CurentPictureReplaced))
                    .setPositiveButton(getString(R.string.LblText_Ok),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    try {
                                        FileLogger
                                                .writeTaggedLog(
                                                        "Replace picture, - Ok clicked",
                                                        getClass().getSimpleName(),
                                                        Log.DEBUG,
                                                        "NAV");
                                        // Disable the button
                                        AlertDialog alertDialog = (AlertDialog) dialog;
                                        Button offendingButton = alertDialog
                                                .getButton(DialogInterface.BUTTON_POSITIVE);
                                        // The OK button is disabled before the camera starts so a
                                        // second tap cannot start a second capture.
                                        offendingButton.setEnabled(false);
                                        captureImage();
                                    } catch (Exception e) {
                                        FileLogger.logException(
                                                "onOptionsitemSelected 3",
                                                e,
                                                getClass().getSimpleName());
                                    }
                                }})
                    .setNegativeButton(getString(R.string.LblText_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    FileLogger
                                            .writeTaggedLog(
                                                    "Replace picture, - Cancel clicked",
                                                    getClass().getSimpleName(),
                                                    Log.DEBUG,
                                                    "NAV");
                                    // Disable the button
                                    AlertDialog alertDialog = (AlertDialog) dialog;
                                    Button offendingButton = alertDialog
                                            .getButton(DialogInterface.BUTTON_NEGATIVE);
                                    offendingButton.setEnabled(false);
                                }
                            }).show();
        }
    }

    @Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		try {
			// Only a grant for request code 1 (from promptPictureReplace) reopens the photo
			// dialog; code 0 from onCreate is ignored.
			if (grantResults.length > 0
					&& requestCode == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder promptPicReplaceBuilder = new AlertDialog.Builder(
                        CustomerProfile.this);
				promptPicReplaceBuilder
								.setMessage(
                                        getString(R.string.Msg_CurentPictureReplaced)
								)
						.setPositiveButton(getString(R.string.LblText_Ok),
                                new DebouncedDialogClickListener() {
									@Override
									public void onSafeDialogClick(
											DialogInterface dialog,
											int which) {
										try {
											FileLogger
													.writeTaggedLog(
                                                            "Replace picture, - Ok clicked",
															getClass().getSimpleName(),
                                                            Log.DEBUG,
                                                            "NAV");
											// Disable the button
											AlertDialog alertDialog = (AlertDialog) dialog;
											Button offendingButton = alertDialog
													.getButton(DialogInterface.// Disable the button
																	BUTTON_POSITIVE);
											offendingButton.setEnabled(false);
                                            captureImage();
                                        } catch (Exception e) {
                                            FileLogger
                                                    .logException(
                                                            "onOptionsitemSelected 3",
															e,
															getClass().getSimpleName());
                                        }
									}
								})
                        .setNegativeButton(getString(R.string.LblText_cancel),
								new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        FileLogger
                                                .writeTaggedLog(
                                                        "Replace picture, - Cancel clicked",
														getClass().getSimpleName(),
                                                        Log.DEBUG,
                                                        "NAV");
                                        // Disable the button
                                        AlertDialog alertDialog = (AlertDialog) dialog;
                                        Button offendingButton = alertDialog
                                                .getButton(DialogInterface.// Disable the button
                                                        BUTTON_NEGATIVE);
                                        offendingButton
                                                .setEnabled(false);
									}
								}).show();
			}
		} catch (Exception e) {
			FileLogger.logException("onRequestPermissionsResult", e, AppConstants.logTag);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops any running location task and drops the reference so onDestroy does not stop
			// it again.
			if (locationTask != null) {
				locationTask.stop();
				locationTask = null;
			}

		} catch (Exception e) {
			FileLogger.logException("onPause", e, CustomerProfile.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {

		// The activity is cleared from AppUtils' tracking before the framework tears it down.
		AppUtils.clearDestroyedActivity(CustomerProfile.this,
                "CustomerProfile - onDestroy");
		super.onDestroy();

		try {
			if (locationTask != null) {
				locationTask.stop();
				locationTask = null;
			}
		} catch (Exception e) {
			FileLogger.logException("onDestroy", e, CustomerProfile.class.getSimpleName());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Password accepted: the mismatch counter resets and the visit continues without another
		// GPS check.
		if (requestCode == 8
				&& resultCode == RESULT_OK) {
			// Indicates password matched
			passwordAttempts = 0;
			proceedToNext("");
		} else if ((requestCode == 4
                || requestCode == 15) && resultCode == RESULT_OK) {

            // Odometer (15) or dashboard (4) completed, so the operation menu and the visit record
            // follow.
            openOperationMenu("");

		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			try {
                AppUtils.setLanguage(this);
                // Request 6 reloads the photo from disk. The same code also comes back from the
                // navigation app.
                Bitmap bitmap = loadProfileBitmap();

				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				}
				// Outside a photo update, a forced GPS check applies after the picture is taken
				if (!photoUpdating
						&& RouteSettings.getForceGpsOff() == 1) {
					gpsRequested = true;
				}

				// Outside a photo update with forced GPS, the photo step ends in the same distance
				// check as gpsHandler, with the same 0-distance and getMinRate() rule.
				if (gpsRequested) {
					float[] results = new float[3];
					Location.distanceBetween(app.latitude,
							app.longitude, latitude, longitude, results);

					// If the GPS location is more than the threshold, display an error
					// message.
					if (results[0] != 0
							&& (results[0] > LocationConfig.getMinRate())) {
                        String msgGpsMistmatch = getString(R.string.LblText_GpsMismatch);
                        showGpsErrorMessage(msgGpsMistmatch);
						passwordAttempts++;
					} else {
						proceedToNext("");
					}
				}

				// Cleared whatever the outcome, so the next camera return is treated as part of a
				// visit.
				photoUpdating = false;
			} catch (Exception e) {
                FileLogger.logException("onActivityResult", e, CustomerProfile.class.getSimpleName());
            }
		}
	}

	public final Bitmap loadProfileBitmap()
	{
		Bitmap b = null;
		try {
			ImageView imageView;
			Drawable d;
			imageView = (ImageView) findViewById(R.id.imgProfilePhoto);

			// Recycles the bitmap currently shown before loading a new one. If no file exists,
			// null is returned and the view keeps that recycled bitmap.
			d = imageView.getDrawable();
			if (d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				bitmap.recycle();
			}

			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String fileName) {
					return fileName.endsWith(".bmp")
							|| fileName.endsWith(".png")
							|| fileName.endsWith(".jpeg")
							|| fileName.endsWith(".jpg");
				}
			};

			File folder = getExternalFilesDir("/Customer Profile");

			if (!folder.exists()) {
				folder.mkdirs();
			}

			// Same customer-code file name that captureImage writes.
			String string = CustomerData.getCustomerCode() + ".jpg";
			File filePhoto = new File(folder.getPath(), string);

			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			if (filePhoto.exists()) {
				// Scaled to the screen size to limit memory, then rotated by 90 degrees before it
				// is returned.
				b = AppUtils.loadScaledBitmap(filePhoto.toString(),
						screenWidth, screenHeight);
				b = CommonMethodsV2.rotateBitmap(b, 90);
			}
		} catch (Exception e) {
			FileLogger.logException("getImgCustProfile", e,
					CustomerProfile.class.getSimpleName());
		}
		return b;
	}

	public void openEditScreen() {
		try {

			// Status -1 or any value from 0 up opens the edit screen in mode 2, -2 opens it in
			// mode 1, and any other negative status sends no mode extra.
			Intent intent = new Intent(CustomerProfile.this,
					CustomerAddEdit.class);

			// Status -1 or >= 0 opens for editing (2), -2 for adding (1)
			if (customerStatus == -1
					|| customerStatus >= 0) {
				intent.putExtra("CustomerStatus",
						2);
			} else if (customerStatus == -2) {
				intent.putExtra("CustomerStatus", 1);
			}

			intent.putExtra("CustomerId", customerId);
			startActivity(intent);
		} catch (Exception e) {
            FileLogger.logException("editScreen", e, CustomerProfile.class.getSimpleName());
        }
	}

	private int getCustomerId() {
		return customerId;
	}

	private boolean isManualGeoCode() {
		return manualGeoCode;
	}

	/**
	 * Static because geoCodeCapture is static; it reads the value shared by all instances.
	 */
	private static boolean isGeoCodeCapture() {
		return geoCodeCapture;
	}

	/**
	 * Redraws the map from the current latitude/longitude; gpsHandler calls it after each capture.
	 */
	private void refreshMap() {
		loadMap();
	}

	private boolean isGeoCodeOnly() {
		return geoCodeOnly;
	}
}
