/*
 * Shows one customer's profile and starts a visit from it. onCreate loads the location and route
 * parameters for the customer's route, then the divisions, the header balances, the credit
 * details, the configured profile fields, the stored photo and a map marker, and it may press Next
 * on its own. Next, a left swipe and the customer-operation menu item run checks (disabled
 * customer, division choice, authorised division) and may start a GPS capture. timerHandler
 * receives the result, stores the fix as the geocode when asked, compares it with the stored
 * geocode, and then opens the next screen or shows a mismatch and counts a failed attempt. Public
 * flags such as geoCodePending, gpsCaptureRequested and locationRequired are set before each
 * capture and decide which branch the handler takes.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import app.data.LoyaltyDb;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SurveyDao;
import app.core.model.PreOrderManager;
import app.gps.GpsCaptureSession;
import app.model.CustomerDetails;
import app.model.FormField;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.DashboardLoader;
import app.util.FileLogger;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CustomerProfileV1 extends XnappBaseActivity implements OnMapReadyCallback{
    /**
     * Deserialized from the intent extra in initViews. loadHeaderFooterData copies its id, type
     * and statuses into fields, and menu item 14 reads the invite code that loadProfileFields
     * stores on it.
     */
    public CustomerDetails customer;
    /**
     * Goes up by one on each distance mismatch, in timerHandler or after a photo. On the
     * forced-GPS paths (checkVisitAccess and menu item 3), a count of 3 or more opens
     * DynamicPassword instead of a new capture. It goes back to 0 only when that screen returns
     * RESULT_OK.
     */
    public int passwordAttempts = 0;

    /**
     * Each entry is {DivisionID, DivisionCode}, filled by loadDivisionDetails. Index 0 is the id
     * and index 1 is the code, and every lookup in this class uses that layout.
     */
    public ArrayList<String[]> divisions;
    public XnappPreSalesMain appContext;
    /**
     * Builds the profile field views and formats their values and separators. loadProfileFields
     * fills the views it builds.
     */
    public DashboardLoader profileFieldBuilder;
    public ArrayList<FormField> profileFields;
    public ImageView profileImage;
    public PreOrderManager orderDao;
    /**
     * Starts at 0 and is replaced by the customer's type in loadHeaderFooterData. It is then
     * passed to getCustomerRecord.
     */
    public int customerType = 0;
    public int customerId;
    public int customerStatus;
    /**
     * Set from the customer's service status in loadHeaderFooterData. loadMap overwrites it with
     * the intent extra (default 0) before it chooses the marker style.
     */
    public int mapStatus;
    /**
     * The customer's stored geocode: latitude is GeoCodeY and longitude is GeoCodeX. Zero means
     * not geocoded, and each distance check compares these against the fresh fix in appContext.
     */
    public double latitude;
    public double longitude;
    /**
     * divisionId and divisionKey are parsed with Integer.parseInt as the two arguments of
     * loadCreditInformation, so empty or null values are first replaced by "0". divisionCode is
     * the code shown and matched in the division list.
     */
    public String divisionId;
    public String divisionKey;
    public String divisionCode;
    /**
     * The entries shown in the division dialog. getSelectedDivisionIndex rebuilds it, and when a
     * location division code is set it can be shorter than divisions.
     */
    public String[] divisionNames;
    public boolean singleDivision;
    /**
     * Starts true and is cleared after a division is picked in the dialog opened from Next.
     * Together with divisionDialogShown, it stops onNextClicked from asking again.
     */
    public boolean showDivisionDialog;
    public boolean divisionDialogShown;
    /**
     * When true, a successful fix in timerHandler is saved as the customer's geocode before any
     * distance check.
     */
    public boolean geoCodePending = false;
    /**
     * Set by the GeoCode item and the forced-GPS path of checkVisitAccess. It is cleared before
     * the automatic capture in checkVisitAccess, and in that case a geocode-mode-2 timeout only
     * shows a toast.
     */
    public boolean geoCodeRequested = false;
    /**
     * Lets startGpsCapturing ask the user to turn on GPS when the provider is off. Without it,
     * nothing is shown and no capture starts.
     */
    public boolean gpsDialogAllowed = false;
    /**
     * When true, a successful fix is compared with the stored geocode. A match opens the next
     * screen, and a difference above LocationConfig.getMinRate() counts a failed attempt.
     */
    public boolean gpsCaptureRequested = false;
    /**
     * Recomputed on each capture as numberOfRows == 1 and not forced. On a timeout, auto mode
     * without a requested capture still moves on, and openOperationMenu skips its own capture when
     * it is set.
     */
    public boolean gpsAutoMode = false;
    public boolean locationRequired = false;

    /**
     * osValue shows element 0 and osLabel shows element 1 of getTotalInvoiceBalanceAmt, each with
     * a bold amount.
     */
    public TextView osLabel;
    public TextView osValue;
    /**
     * These four strings feed bind codes 13 to 16 in loadProfileFields. loadHeaderFooterData sets
     * them first, and loadCreditInformation overwrites creditLimit, outstandingAmount and
     * creditStatus.
     */
    public String creditLimit;
    public String outstandingAmount;
    public String storeStatus;
    public String creditStatus;

    public SupportMapFragment mapFragment;
    /**
     * Set after an automatic geocode times out in geocode mode 2, so the next checkVisitAccess
     * skips the capture and opens the next screen. Each message from the capture session clears
     * it.
     */
    public boolean skipGeoPrompt = false;

    /**
     * Message code for a successful fix. timerHandler treats any other code as a failure.
     */
    final static int REQUEST_LOCATION = 0;
    /**
     * Stays null until onMapReady assigns it. onMapReady then calls loadMap again so the marker is
     * drawn on a map that exists.
     */
    public GoogleMap googleMap;
    /**
     * Created when the activity is, so it handles messages on that thread's looper.
     * GpsCaptureSession posts the capture outcome here, and the flags set before startGpsCapturing
     * choose the branch.
     */
    public final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A fix has been written to appContext.latitude and appContext.longitude. The
                // other branch resets them to 0.
                if(msg.what == REQUEST_LOCATION) {
                    skipGeoPrompt = false;
                    float distDiff;
                    // For any route type other than 8, the fix may become the geocode and may gate
                    // the visit. For route type 8, it is always stored and the screen closes.
                    if(RouteControlDao.getRouteType() != 8) {
                        // The fix is both updated and saved as the customer geocode, then copied
                        // back into latitude and longitude. The distance check below therefore
                        // compares the fix with itself, which gives 0 metres and opens the next
                        // screen.
                        if (geoCodePending) {
                            FileLogger.writeTaggedLog("Handler Gps - LocationID = " + LocationConfig.getLocationId(), this.getClass().getSimpleName(), 2, "NAV");
                            FileLogger.writeTaggedLog("Handler Gps - CustomerId = " + CustomerData.getCustomerId(), this.getClass().getSimpleName(), 2, "NAV");

                            Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_LONG).show();
                            CustomerData.updateCustomerGeoCode(CustomerProfileV1.this, appContext.longitude, appContext.latitude);
                            CustomerData.saveCustomerGeoCode(CustomerProfileV1.this, appContext.longitude, appContext.latitude);

                            CustomerData.setGeoCodeX(appContext.longitude);
                            CustomerData.setGeoCodeY(appContext.latitude);
                            latitude = CustomerData.getGeoCodeY();
                            longitude = CustomerData.getGeoCodeX();

                            // With photo capture mode 1, a plain geocode capture asks to replace
                            // the photo instead. The distance check for a visit start then runs in
                            // onActivityResult when the camera returns request 6.
                            if (RouteSettings.getPhotoCaptureMode() == 1 && !locationRequired) {
                                confirmPhotoReplacement();
                            } else {
                                if (gpsCaptureRequested) {
                                    // distanceBetween writes the metres between the fix and the
                                    // stored geocode into distance[0]. With a min rate of 50: 80 m
                                    // shows a mismatch and raises passwordAttempts, while 0 m or
                                    // 30 m opens the next screen.
                                    float[] distance = new float[3];
                                    Location.distanceBetween(appContext.latitude, appContext.longitude, latitude, longitude, distance);
                                    distDiff = distance[0];
                                    if (distDiff != 0 && distDiff > LocationConfig.getMinRate()) {
                                        showGpsFailedMessage(getString(R.string.LblText_GpsMismatch));
                                        passwordAttempts = passwordAttempts + 1;
                                    } else {
                                        openNextScreen("");
                                    }
                                }
                            }
                        } else {
                            // The geocode is unchanged, so the fix is compared with the customer's
                            // existing coordinates.
                            if (gpsCaptureRequested) {
                                float[] distance = new float[3];
                                Location.distanceBetween(appContext.latitude, appContext.longitude, latitude, longitude, distance);
                                distDiff = distance[0];
                                if (distDiff != 0 && distDiff > LocationConfig.getMinRate()) {
                                    showGpsFailedMessage(getString(R.string.LblText_GpsMismatch));
                                    passwordAttempts = passwordAttempts + 1;
                                } else {
                                    openNextScreen("");
                                }
                            }
                        }
                    }else{
                        // Route type 8 stores the fix as the geocode whatever the flags are. The
                        // OK button marks the app data dirty, creates or reuses the visit key, and
                        // closes the screen.
                        CustomerData.updateCustomerGeoCode(CustomerProfileV1.this, appContext.longitude, appContext.latitude);
                        CustomerData.saveCustomerGeoCode(CustomerProfileV1.this, appContext.longitude, appContext.latitude);


                        CustomerData.setGeoCodeX(appContext.longitude);
                        CustomerData.setGeoCodeY(appContext.latitude);
                        latitude = CustomerData.getGeoCodeY();
                        longitude = CustomerData.getGeoCodeX();

                        AlertDialog.Builder alertGeoCode = new AlertDialog.Builder(CustomerProfileV1.this);
                        alertGeoCode.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_GeoCodeSuccessfull))
                                .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        appContext.dirty = true;
                                        generateVisitKey(customerId);
                                        finish();
                                    }
                                }).show();
                    }
                }else{
                    // Clears any earlier fix, so later distance checks and generateVisitKey do not
                    // use stale coordinates.
                    appContext.latitude = 0.0;
                    appContext.longitude = 0.0;
                    if(RouteControlDao.getRouteType() != 8) {

                        // An automatic capture that nobody asked to check still lets the flow
                        // continue after the timeout.
                        if (!gpsCaptureRequested && gpsAutoMode) {
                            openNextScreen("");
                        } else {
                            // An automatic geocode attempt in geocode mode 2 fails quietly.
                            // skipGeoPrompt makes the next checkVisitAccess skip the capture.
                            if (geoCodePending && RouteSettings.getGeoCodeMode() == 2 && !geoCodeRequested) {
                                skipGeoPrompt = true;
                                Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_AutoGeocodefailed), Toast.LENGTH_SHORT).show();
                            } else {
                                showGpsFailedMessage(getString(R.string.LblText_GpsTimeOut));
                            }
                        }
                    }else{
                        showGpsFailedMessage(getString(R.string.LblText_GpsTimeOut));
                    }
                }
                // Runs after both outcomes, so the fields and the map show any geocode just
                // stored.
                loadProfileFields();
                loadMap();
            } catch (Exception ex) {
                // Any exception in the branches above reaches the user as a GPS error dialog and
                // is logged.
                showGpsFailedMessage(getString(R.string.LblText_GpsExceptionOccured));
                FileLogger.logException("timerHandler", ex, getClass().getSimpleName());
            }
        }
    };
    /**
     * Rebuilds divisionNames and returns the position of divisionCode in it, or 0 when it is not
     * found. With no location division code, every code is listed in the order of divisions.
     * Otherwise exclusion mode 1 lists every code except the location's, and other modes list only
     * the location's code. Example: codes A, B and C, location code A, exclusion mode 1 and
     * divisionCode C give names [B, C] and index 1. Code A is skipped, B raises count to 1, and C
     * is found while count is 1.
     */
    public final int getSelectedDivisionIndex() {

        int selectedIndex = 0;


        //filter divisions shown
        boolean m_bIsEnabled = false;
        int count =0;

        String divisionName[] = new String[divisions.size()];
        ArrayList<String> lstDivisions = new ArrayList<String>();

        for (int i = 0; i < divisions.size(); i++) {

        	// Filtered case: only kept codes go into lstDivisions. divisionName stays unused
        	// because it is replaced below.
        	if(!LocationConfig.getLocationDivisionCode().trim().equals("")){
	        	if(CustomerData.getDivisionExclusionMode()==1){    	
	            	if(!LocationConfig.getLocationDivisionCode().trim().equalsIgnoreCase(divisions.get(i)[1])){            		
	                    	m_bIsEnabled = true;
	                    	lstDivisions.add(divisions.get(i)[1]);
	                    }	
	            }else{
	            	if(LocationConfig.getLocationDivisionCode().trim().equalsIgnoreCase(divisions.get(i)[1])){            		
		            	m_bIsEnabled=true;
		            	lstDivisions.add(divisions.get(i)[1]);
		            }
	    		}
        	
            }else{
            	// Unfiltered case: names keep the same positions as divisions, so the dialog index
            	// can address divisions directly.
            	divisionName[i] = divisions.get(i)[1];
            }

            if(LocationConfig.getLocationDivisionCode().trim().equals("")){

            	if (divisions.get(i)[1].equals(divisionCode)) {
                    selectedIndex = i;
                }
            }
            else{
            	 // count holds the number of codes kept before position i. It is read before being
            	 // increased, so the selected index is the position among kept entries.
            	 if (divisions.get(i)[1].equals(divisionCode)) {
                     selectedIndex = count;
                 }	            
                 if (m_bIsEnabled) {
                     count++;
                     m_bIsEnabled = false;
                 }
            }
        }

        // The filtered list is copied into an array of exactly the kept size, which may be 0 or 1.
        if(!LocationConfig.getLocationDivisionCode().trim().equals("")){
        	divisionNames = new String[lstDivisions.size()];

        	for (int i = 0; i < divisionNames.length; i++) {
        		divisionNames[i] = lstDivisions.get(i);
			}
        }else
        	divisionNames = divisionName;

        // With exactly one name there is no choice to make, and onNextClicked then skips the
        // division dialog.
        singleDivision = (divisionNames.length == 1);
        return selectedIndex;
    }
    /**
     * Must run first in onCreate. It sets appContext, the empty divisions list, the views, the
     * customer from the intent and the profile fields that the later loaders use. Failures are
     * only logged.
     */
    public final void initViews() {
        try {

            appContext = (XnappPreSalesMain) getApplicationContext();

            divisions = new ArrayList<String[]>();
            profileFieldBuilder = new DashboardLoader(this);

            osLabel = (TextView) findViewById(R.id.txt_os);
            osValue = (TextView) findViewById(R.id.txt_osValue);
            profileImage = (ImageView) findViewById(R.id.imgProfilePhoto);

            LinearLayout tableLayout = (LinearLayout) findViewById(R.id.tableLayoutHeader);

            customer = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
            // Builds the field views into the header layout from the CUST_PROFILE and
            // CUST_PROFILE_HEADER definitions. loadProfileFields fills them later.
            profileFields = profileFieldBuilder.buildFields(this, tableLayout, "CUST_PROFILE", "CUST_PROFILE_HEADER");

            FragmentManager fragmentManager = getSupportFragmentManager();
            mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapCustomer);
            // The map arrives asynchronously in onMapReady. Until then googleMap is null.
            mapFragment.getMapAsync(this);

            orderDao = new PreOrderManager(this);

            // Clears the shared fix so the first distance check or visit key cannot use
            // coordinates from another screen.
            appContext.latitude = 0.0;
            appContext.longitude = 0.0;

            showDivisionDialog = true;
            singleDivision = false;

            divisionDialogShown = false;
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, CustomerProfileV1.class.getSimpleName());
        }
    }
    /**
     * Hides the image view when no stored photo could be loaded.
     */
    public final void loadProfilePhoto() {

        profileImage.setAdjustViewBounds(true);
        Bitmap bitmap = loadProfileBitmap();

        if (bitmap != null) {
            profileImage.setImageBitmap(bitmap);
        } else {
            profileImage.setVisibility(View.GONE);
        }
    }
    /**
     * Fills each built field from three cursors (customer info, sales info and the customer
     * record) and from values computed in this class, then hides fields whose value is empty. A
     * field's bind string is split on ':' into tokens, and each non-empty token's value is
     * formatted and joined with the field's separator. Fields without bind fields show their
     * default value. All three cursors are closed at the end.
     */
    public final void loadProfileFields() {

        CustomerQuery customerQuery = new CustomerQuery(this);

        boolean dataFound = false;
        Cursor cursor = customerQuery.getCustomerInfo(customerId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The invite code comes from this cursor and is kept on customer for menu item 14.
                customer.setInviteCode(cursor.getString(cursor.getColumnIndex("InviteCode")));
                dataFound = true;
            }
        }

        boolean infoFound = false;
        Cursor infoCursor = customerQuery.getCustomerInformation(customerId);
        if (infoCursor != null) {
            if (infoCursor.moveToFirst()) {
                infoFound = true;
            }
        }

        boolean recordFound = false;
        Cursor recordCursor = customerQuery.getCustomerRecord(customerType, customerId, appContext.debugMode);
        if (recordCursor != null) {
            if (recordCursor.moveToFirst()) {
                recordFound = true;
            }
        }

        HashMap<String, String> hierarchyDetails = customerQuery.getCustomerHierarchies();
        HashMap<String, String> categoryDetails = customerQuery.getCustomerCategories();

        // Each field is processed on its own, and value builds up across that field's tokens.
        for (FormField profileField : profileFields) {

            String value;
            String bindFields = profileField.getBindFields();
            if (bindFields == null || bindFields.equals("")) {
                value = profileField.getDefaultValue();
            } else {
                value = "";

                // Example: the bind string "3:4" gives two hierarchy descriptions joined by the
                // field's separator.
                String[] bindFieldsValue = bindFields.split(":");
                // Starts at 0 once per field. A token that fails to parse leaves it unchanged, so
                // a token is read as a column name only while no numeric token came before it.
                int bindValue = 0;
                for (int counter = 0; counter < bindFieldsValue.length; counter++) {
                    String field = bindFieldsValue[counter];
                    try {
                        bindValue = Integer.parseInt(field);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String val;
                    if (bindValue != 0) {
                        // Numeric codes select computed values: 1 to 2 are category descriptions,
                        // 3 to 11 are hierarchy levels 1 to 9, 13 to 16 are the credit and status
                        // strings, 18 is yes or no from parameter 103, and 19 is the division
                        // code. 28 and 29 are the contact name and number, 31 is the child
                        // hierarchy, 32 is the remaining credit and 33 is the invoice days. Any
                        // other number gives an empty value.
                        switch (bindValue) {
                            case 1:
                                val = categoryDetails.get(customer.getCategoryCode());
                                break;

                            case 2:
                                val = categoryDetails.get(customer.getSubCategoryCode());
                                break;

                            case 3:
                                val = hierarchyDetails.get(customer.getHierarchyLevel1Code());
                                break;

                            case 4:
                                val = hierarchyDetails.get(customer.getHierarchyLevel2Code());
                                break;

                            case 5:
                                val = hierarchyDetails.get(customer.getHierarchyLevel3Code());
                                break;

                            case 6:
                                val = hierarchyDetails.get(customer.getHierarchyLevel4Code());
                                break;

                            case 7:
                                val = hierarchyDetails.get(customer.getHierarchyLevel5Code());
                                break;

                            case 8:
                                val = hierarchyDetails.get(customer.getHierarchyLevel6Code());
                                break;

                            case 9:
                                val = hierarchyDetails.get(customer.getHierarchyLevel7Code());
                                break;

                            case 10:
                                val = hierarchyDetails.get(customer.getHierarchyLevel8Code());
                                break;

                            case 11:
                                val = hierarchyDetails.get(customer.getHierarchyLevel9Code());
                                break;

                            case 13:
                                val = creditLimit;
                                break;

                            case 14:
                                val = outstandingAmount;
                                break;

                            case 15:
                                val = storeStatus;
                                break;

                            case 16:
                                val = creditStatus;
                                break;

                            case 18:
                                val = (CustomerData.getParameter103Value() == 1) ? getString(R.string.Msg_Yes) : getString(R.string.Msg_No);
                                break;

                            case 19:
                                val = divisionCode;
                                break;

                            case 28:
                                val = customer.getContactName();
                                break;

                            case 29: {
                                val = customer.getContactNumber();
                                break;
                            }

                            case 31:
                                val = DbCommon.getChildHierarchyDescription(this, customer.getChildHierarchyCode());
                                break;
                            case 32:
                            	// Remaining credit is the limit minus the balance due. For
                            	// example, 5000 minus 1200 is passed as 3800 to formatDecimal.
                            	val = AppUtils.formatDecimal(CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue());
                            	break;
                            case 33:
                            	val = String.valueOf(CreditControl.getDaysOfInvoices());
                            	break;
                            default:
                                val = "";
                                break;
                        }
                    } else {
                        // A column-name token is read from the cursor for the field's source type.
                        // CUSTOMERINFO uses the info cursor, CUSTOMERSALESINFO the sales cursor,
                        // CUSTOMER the record cursor, and any other type shows the default value.
                        // A missing row gives an empty value.
                        String type = profileField.getSourceType();
                        if (type.equalsIgnoreCase("CUSTOMERINFO")) {
                            if (!dataFound) {
                                val = "";
                            } else if (profileField.getDataType().trim().length() > 0 && profileField.getDataType().equalsIgnoreCase(String.valueOf(1))) {
                                double dResultValue = cursor.getDouble(cursor.getColumnIndex(field));
                                val = String.valueOf(dResultValue);
                            } else {
                                val = cursor.getString(cursor.getColumnIndex(field));
                            }
                        }
                        else if(profileField.getSourceType().equalsIgnoreCase("CUSTOMERSALESINFO")) {
                            if (!infoFound) {
                                val = "";
                            } else if (profileField.getDataType().trim().length() > 0 && profileField.getDataType().equalsIgnoreCase(String.valueOf(1))) {
                                double dResultValue = infoCursor.getDouble(infoCursor.getColumnIndex(field));
                                val = String.valueOf(dResultValue);
                            } else {
                                val = infoCursor.getString(infoCursor.getColumnIndex(field));
                            }
                        }
                        else if (!profileField.getSourceType().equalsIgnoreCase("CUSTOMER")) {
                            val = profileField.getDefaultValue();
                        } else {
                            if (!recordFound) {
                                val = "";
                            } else {
                                if (profileField.getFieldName().equalsIgnoreCase("CUSTOMER_NAME")) {
                                    // The customer name column depends on the language. An empty
                                    // or null language, or the English label, uses CustomerName,
                                    // and any other language uses CustomerNameA.
                                    field = ((AppConfig.language == null) || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) ? "CustomerName" : "CustomerNameA";
                                }
                                val = recordCursor.getString(recordCursor.getColumnIndex(field));
                            }
                        }
                    }

                    // Null values from the cursor or the maps become empty, so the checks below
                    // can call equals.
                    if (val == null)
                        val = "";

                    // Format type 5 keeps the raw text, and empty values are never formatted.
                    if (!val.equals("") && profileField.getFormatType() != 5)
                        val = profileFieldBuilder.formatValue(profileField, val);

                    // A separator goes only between two non-empty parts. "A", "" and "B" give "A"
                    // + separator + "B", with no leading or trailing separator.
                    if (!value.equals("") && !val.equals("")) {
                        value += profileFieldBuilder.getSeparator(profileField.getSeparatorType());
                    }

                    value += val;
                }
            }

            // A field with no value is hidden. Only control type 0 is treated as a TextView and
            // given the text.
            if (value.equals("")) {
                profileField.getView().setVisibility(View.GONE);
            } else {
                if (profileField.getControlType() == 0)
                    ((TextView) profileField.getView()).setText(value);
            }

            // In debug mode, the name and code from the record row replace the CustomerData values
            // and the toolbar title. This runs once for every field.
            if (appContext.debugMode) {
                String displayName = recordCursor.getString(recordCursor.getColumnIndex("CustomerName"));
                if (!displayName.equalsIgnoreCase("")) {
                    CustomerData.setCustomerName(displayName);
                    ((Toolbar) findViewById(R.id.toolbar_header)).setTitle(CustomerData.getCustomerName());
                }

                displayName = recordCursor.getString(recordCursor.getColumnIndex("CustomerCode"));
                if (!displayName.equalsIgnoreCase("")) {
                    CustomerData.setCustomerCode(displayName);
                }
            }
        }

        if (cursor != null)
            cursor.close();

        if (infoCursor != null)
            infoCursor.close();

        if (recordCursor != null)
            recordCursor.close();
    }
    /**
     * Reloads divisions from the database and chooses the default division from the first row.
     * When a location division code is set, exclusion mode 1 moves to the second row if the first
     * matches the location, and other modes pick the row matching the location. divisionKey then
     * comes from getDivisionIDByCode. With no rows, the division fields keep their previous
     * values.
     */
    public final void loadDivisionDetails() {
        try {

            divisions.clear();

            Cursor divCursor = DbCommon.getDivisionDetails(this);
            if (divCursor != null) {
                if (divCursor.moveToFirst()) {
                    do {
                        divisions.add(new String[]{
                                divCursor.getString(divCursor.getColumnIndex("DivisionID")),
                                divCursor.getString(divCursor.getColumnIndex("DivisionCode"))
                        });
                    } while (divCursor.moveToNext());
                }

                divCursor.close();
            }
            if(divisions.size() > 0)
            {
                divisionCode = divisions.get(0)[1];       // set default value
                divisionId  = divisions.get(0)[0];
                divisionKey = divisions.get(0)[0];
                if (!LocationConfig.getLocationDivisionCode().trim().isEmpty()) {
                    if (CustomerData.getDivisionExclusionMode() == 1) {
                        if (divisions.size() > 1 && divisionCode.equalsIgnoreCase(LocationConfig.getLocationDivisionCode().trim())) {
                            divisionCode = divisions.get(1)[1];
                            divisionId = divisions.get(1)[0];
                        }
                    } else {
                        if (divisions.size() > 1) {
                            for (int count = 0; count < divisions.size(); count++) {
                                if (divisions.get(count)[1].equalsIgnoreCase(LocationConfig.getLocationDivisionCode().trim())) {
                                    divisionCode = divisions.get(count)[1];
                                    divisionId = divisions.get(count)[0];
                                    break;
                                }
                            }
                        }
                    }
                    divisionKey = String.valueOf(DbCommon.getDivisionIDByCode(this));
                }
            }
            // Called only for its side effects on divisionNames and singleDivision. The returned
            // index is not used here.
            getSelectedDivisionIndex();

        } catch (Exception ex) {
            FileLogger.logException("loadDivisionDetails", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Copies the customer's id, type and statuses into fields and loads the CustomerData and
     * CustomerSalesInfo static values that the rest of the screen reads. It also fills the two
     * balance labels. It must run before loadCreditInformation and loadProfileFields, and
     * loadCustomerData calls it in that order.
     */
    public final void loadHeaderFooterData() {
    	try {

            customerType = customer.getCustomerType();
            customerId = customer.getCustomerId();
            
            CustomerData data = new CustomerData(this);
            data.loadCustomerDetails(customerId);
            new CustomerSalesInfo(this).loadCustomerSaleData(customerId);
            
            customerStatus = customer.getCustomerStatus();
            mapStatus = customer.getServiceStatus();
            // Read after loadCustomerDetails, so these are the stored geocode of this customer.
            latitude = CustomerData.getGeoCodeY();
            longitude = CustomerData.getGeoCodeX();
            
            double[] invoiceBalanceAmount = DbCommon.getTotalInvoiceBalanceAmt(
                    this, CustomerData.getCustomerId());

            // These are starting values for bind codes 13 to 15. loadCreditInformation then
            // replaces creditLimit and outstandingAmount.
            creditLimit = customer.getCreditLimit();
            outstandingAmount = customer.getCreditDays();
            storeStatus = customer.getStoreStatus();
            // For a status of 0 or more, storeStatus becomes the visit frequency from
            // CustomerSequenceDao. A negative status keeps the customer's store status.
            if(!(customerStatus < 0)) {
                CustomerSequenceDao dao = new CustomerSequenceDao(this);
                storeStatus = dao.getCustomerFrequency(customerId);
            }
            osValue.setText(Html.fromHtml(getString(R.string.LblText_OSVal)
                    + "<b>" + AppUtils.formatDecimal(invoiceBalanceAmount[0]) + "</b>"));
            osLabel.setText(Html.fromHtml(getString(R.string.LblText_OS)
                    + "<b>" + AppUtils.formatDecimal(invoiceBalanceAmount[1]) + "</b>"));
        } catch (Exception ex) {
            FileLogger.logException("loadHeaderFooterData", ex, CustomerProfileV1.class.getSimpleName());
        }
    }
    /**
     * Loads the credit details for the customer, division and authorization level into
     * CreditControl's static values, then formats creditLimit, outstandingAmount (aged days) and
     * creditStatus. A block overrides every status. Otherwise status 0, 2 and any other value give
     * inactive, disabled and active. The fields showing these values change only when
     * loadProfileFields runs again.
     */
    public final void loadCreditInformation(int divisionId, int authorizationLevel) {
        try {
            CreditControl control = new CreditControl(this);

            control.loadCreditDetails(
                    CustomerData.getCustomerId(), divisionId, authorizationLevel,
                    CustomerData.getSalesMode());

            creditLimit = AppUtils.formatDecimal(CreditControl.getCreditLimit());
            outstandingAmount = String.valueOf(CreditControl.getAgedDays());

            if (CreditControl.getBlocked() == 1) { // 1: Blocked
                creditStatus = getString(R.string.LblText_Credit_Blocked);
            } else if (CustomerData.getCustomerStatus2() == 0) // 0: Inactive, 1: Active, 2: Disabled
                creditStatus = getString(R.string.LblText_Customer_Inactive);
            else if (CustomerData.getCustomerStatus2() == 2) // 0: Inactive, 1: Active, 2: Disabled
                creditStatus = getString(R.string.LblText_Customer_Disabled);
            else {
                creditStatus = getString(R.string.LblText_Customer_Active);
            }
        } catch (Exception ex) {
            FileLogger.logException("loadCreditInformation", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

/**
 * Shows the customer on the small map, or hides the map when the customer is not geocoded. If
 * either coordinate is exactly 0 the map is hidden: latitude 24.7 with longitude 0 still hides it.
 * Otherwise a store marker is added and the camera moves to the point at zoom 12. An exception,
 * such as one from a call made before onMapReady, is only logged.
 */
public final void loadMap()
{
    try {
        FileLogger.writeTaggedLog("loadMap started", this.getClass().getSimpleName(), 2, "NAV");
        Intent intent = getIntent();
        // Any intent extra replaces the status taken from the customer. With no extra, the status
        // is 0.
        mapStatus = intent.getIntExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, 0);
        FileLogger.writeTaggedLog("loadMap - service status set: " + mapStatus, this.getClass().getSimpleName(), 2, "NAV");

        if((latitude == 0) || (longitude == 0))
        {
            if(mapFragment.getView() != null) {
                mapFragment.getView().setVisibility(View.GONE);
            }
        }
        else {

            if(mapFragment.getView() != null) {
                mapFragment.getView().setVisibility(View.VISIBLE);
            }

            Drawable defaultMarker = getResources().getDrawable(R.drawable.map_store);
            StoreDataOverlay storeDataOverlay = new StoreDataOverlay(defaultMarker,
                    R.drawable.map_sales_visited, R.drawable.map_store_unserviced, R.drawable.map_nosales_visited,
                    mapStatus, false, this,R.drawable.map_sales_notvisited,
                    R.drawable.map_nosales_notvisited);
            storeDataOverlay.addAllMarkers(googleMap);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12f));
        }
    }
    catch (Exception ex)
    {
        FileLogger.logException("loadMap", ex, CustomerProfileV1.class.getSimpleName());
    }
}

    /**
     * Decides how a visit starts once the division is settled. Without an authorised division it
     * stops with a toast. With forced GPS it always asks for a fix, or for the password after
     * three failures. Otherwise it captures only in geocode mode 2 for a customer without a
     * geocode and without an earlier quiet failure, and in every other case it opens the next
     * screen at once.
     */
    public final void checkVisitAccess() {
        if (CreditControl.getDivisionId() == 0) {
            Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
            return;
        }

        if (RouteSettings.getForceGpsOff() == 1) {
            // Forced GPS stores the fix as the geocode only when the customer has none yet. Either
            // way, the fix must match the geocode before the visit goes on.
            geoCodePending = (latitude == 0) && (longitude == 0);
            gpsCaptureRequested = true;
            geoCodeRequested = true;

            if (passwordAttempts >= 3) {
                startActivityForResult(new Intent(this, DynamicPassword.class), SPAASSWOROD_REQUEST);
            } else {
                gpsDialogAllowed = true;
                startGPS(true, "", false);
            }
        } else {
            // Capture happens only when all three hold: no earlier quiet failure, geocode mode 2,
            // and a stored geocode of (0, 0). A customer with any non-zero coordinate goes
            // straight on.
            boolean skipGeocodeCapture = !(!skipGeoPrompt && RouteSettings.getGeoCodeMode() == 2
                    && CustomerData.getGeoCodeX() == 0 && CustomerData.getGeoCodeY() == 0);

            if(skipGeocodeCapture)
            {
                gpsDialogAllowed = false;
                openNextScreen("");
            }
            else
            {
                // locationRequired marks this capture as part of starting the visit, so a
                // successful geocode goes on to the distance check instead of the photo prompt.
                // openNextScreen and the GeoCode item clear it.
                geoCodePending = true;
                gpsCaptureRequested = true;
                geoCodeRequested = false;
                gpsDialogAllowed = true;
                locationRequired = true;
                startGpsCapturing(true, "");
            }
        }
    }

    /**
     * The prompt is shown only when the caller asks for it and a geocode that already exists is
     * about to be replaced. Yes captures, and No offers a photo replacement in photo mode 1. Only
     * the GeoCode menu item passes true. Every other caller captures straight away.
     */
    public final void startGPS(
            boolean forceCapture, String calledFrom, boolean showPromptOnGeocoded) {
        try {
            if (geoCodePending && (latitude != 0) && (longitude != 0)
                    && showPromptOnGeocoded) {

                AlertDialog.Builder alertGeoCapture = new AlertDialog.Builder(CustomerProfileV1.this);

                alertGeoCapture
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_GeoCodedAlready))
                    .setPositiveButton(getString(R.string.Msg_Yes),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    FileLogger.writeTaggedLog("Before startGps - LocationID = " + LocationConfig.getLocationId(), getClass().getSimpleName(), 2, "NAV");
                                    FileLogger.writeTaggedLog("Before startGps  - CustomerId = " + CustomerData.getCustomerId(), getClass().getSimpleName(), 2, "NAV");
                                    startGpsCapturing(forceCapture, calledFrom);
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                                @Override
                                public void onSafeDialogClick(DialogInterface dialog, int which) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                        if(RouteSettings.getPhotoCaptureMode() == 1) {
                                            confirmPhotoReplacement();
                                        }
                                }
                            }
                    )
                    .show();
            } else {
                startGpsCapturing(forceCapture, calledFrom);
            }
        } catch (Exception ex) {
            FileLogger.logException("startGPS", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Starts an asynchronous capture whose outcome reaches timerHandler. A device without GPS
     * hardware gets a toast, and a disabled provider gets a prompt to open location settings only
     * when calledFrom is empty and gpsDialogAllowed is set. In those two cases no message ever
     * reaches the handler, so the flags stay as they were set.
     */
    public final void startGpsCapturing(boolean forceCapture, String calledFrom) {
        try {

            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                Toast.makeText(this, getString(R.string.Msg_Gpsnotsupport), Toast.LENGTH_LONG).show();
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Auto mode applies only with numberOfRows 1 and an unforced capture, so every
                // forced capture clears it.
                gpsAutoMode = (AppConfig.numberOfRows == 1) && !forceCapture;

                GpsCaptureSession gpsCaptureSession = new GpsCaptureSession(this, timerHandler, gpsAutoMode, CustomerData.getCustomerId());
                gpsCaptureSession.startGps();
            } else {
                if (calledFrom.equals("") && gpsDialogAllowed) {
                    AlertDialog.Builder alertGps = new AlertDialog.Builder(this);
                    alertGps
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_Gpsturnon))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(gpsIntent);
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("startGpsCapturing", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Plain error dialog used for mismatches, timeouts and handler exceptions. OK only closes it.
     */
    public final void showGpsFailedMessage(String errMsg) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_GpsError))
                    .setMessage(errMsg)
                    .setPositiveButton(getString(R.string.LblText_Ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .show();
        } catch (Exception ex) {
            FileLogger.logException("showGPSFailedMessage", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Chooses the screen after the profile. Odometer mode 2 always opens OdometerActivity (request
     * 15). Otherwise the caller "CustomerProfile", a '0' at defaultFlags position 6, or debug mode
     * goes straight to the operation menu. Any other case opens a dashboard (request 4). A
     * RESULT_OK from request 4 or 15 then leads to openOperationMenu in onActivityResult.
     */
    public final void openNextScreen(String calledFrom) {
        Intent intent;
        int reqId;
        // The visit-start capture is over once this runs, so a later geocode-only fix goes back to
        // the photo prompt.
        locationRequired = false;
        if(RouteSettings.getOdometerMode() == 2){
            intent = new Intent(this, OdometerActivity.class);
            OdometerActivity.setMode((byte) 2);
            intent.putExtra("INTENT_PARAM_START_GEOCODEX", longitude);
            intent.putExtra("INTENT_PARAM_START_GEOCODEY", latitude);
            // The scanned flag is the RouteDeviation config value plus
            // DynamicPassword.passwordResult.
            intent.putExtra("INTENT_PARAM_SCANNED_FLAG", AppUtils.getConfigInt("RouteDeviation", this)+DynamicPassword.passwordResult);
            reqId = 15;
        } else {
            if (calledFrom.equals("CustomerProfile") || (AppConfig.defaultFlags.charAt(6) == '0') || appContext.debugMode) {
                openOperationMenu(calledFrom);
                return;
            }
            // Cleared before the dashboard opens. The version setting chooses the first or the
            // second dashboard.
            CustomerDashboard.reviewReturned = false;
            if(RouteSettings.getDashboardVersion()==0)
                intent = new Intent(this, CustomerDashboard.class);
            else
               intent = new Intent(this, CustomerDashboardV2.class);
            intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customer);
            reqId = 4;
        }
        startActivityForResult(intent, reqId);
    }

    /**
     * Opens the visit's operation menu after marking app data dirty, creating or reusing the visit
     * key and recording the visit start time. Every caller except "PerfectStore" also closes this
     * screen. For "PerfectStore" the profile stays open underneath.
     */
    public final void openOperationMenu(String calledFrom) {
        try {

            // This capture is asynchronous, so generateVisitKey below uses whatever fix appContext
            // holds now, which may be 0.
            if (AppConfig.numberOfRows == 1 && !gpsAutoMode)
                startGPS(false, calledFrom, false);

            appContext.dirty = true;

            generateVisitKey(this.customerId);

            AppConstants.visitStartTime = (System.currentTimeMillis());
            FileLogger.logTrace(" CustomerProfileV1 - CustomerCode -> " + CustomerData.getCustomerCode()
                    + ", CustomerId -> " + CustomerData.getCustomerId() +
                    ", Visited StartTime -> " + AppConstants.visitStartTime);

            Intent operationMenu = new Intent(this, OperationMenu.class);
            operationMenu.putExtra("Calling Class", calledFrom);
            if(!calledFrom.equals("PerfectStore")) {
                startActivityForResult(operationMenu, 5);
                finish();
            }else {
                startActivity(operationMenu);
            }


        } catch (Exception ex) {
            FileLogger.logException("visitKeyGeneration", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Opens or continues the customer's visit record. When maxVisitKey converts to false, a new
     * operation-control row is inserted with the current fix and the customer's status is set to
     * 2. Otherwise the route plan is updated and the existing key reused. Failures are only
     * logged, so callers go on either way.
     */
    public final void generateVisitKey(int customerId) {
        try {

            CustomerOperations customerOperations = new CustomerOperations(this);
            int maxVisitKey = customerOperations.getMaxVisitKeyByCustomer(customerId);
            int visitKey = customerOperations.getNextVisitKey();

            Boolean visitStarted = AppUtils.convertIntToBoolean(maxVisitKey);

            DbCstOpControl operationControl = new DbCstOpControl(this);

            if (!visitStarted) {
                operationControl.setCustomerId(customerId);
                operationControl.setStartGeoCodeX(appContext.longitude);
                operationControl.setStartGeoCodeY(appContext.latitude);
                operationControl.insertRecord();

                // With getTaxDecimals() equal to 1, a log record is also written under the next
                // visit key.
                if (LocationConfig.getTaxDecimals() == 1) {
                    DbCstOpControl.setLogVisitKey(visitKey);
                    operationControl.insertLogRecord();
                }
                customerOperations.updateCustomerStatus(customerId, 2);
            } else {
                operationControl.updateRoutePlan(String.valueOf(customerId));
                DbCstOpControl.setVisitKey(maxVisitKey);
                DbCstOpControl.setLogVisitKey(visitKey);
                // Start geocodes are overwritten with the current fix only while tickCount is 0.
                if(AppConfig.tickCount == 0){
                    DbCstOpControl.updateStartGeoCodes(
                            this,appContext.longitude,appContext.latitude, customerId);
                }
                // Copies the stored start and end values into DbCstOpControl's static fields. If
                // several rows come back, the last row's values remain.
                Cursor cursor = DbCstOpControl.getStartGeoCodeXY(this, customerId);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            DbCstOpControl.setLastLatitude(cursor.getDouble(cursor.getColumnIndex("StartGeoCodeX")));
                            DbCstOpControl.setLastLongitude(cursor.getDouble(cursor.getColumnIndex("StartGeoCodeY")));
                            DbCstOpControl.setLastAccuracy(cursor.getDouble(cursor.getColumnIndex("EndGeoCodeX")));
                            DbCstOpControl.setLastSpeed(cursor.getDouble(cursor.getColumnIndex("EndGeoCodeY")));
                            DbCstOpControl.setVisitType(cursor.getInt(cursor.getColumnIndex("TotalVisitTime")));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                if (LocationConfig.getTaxDecimals() == 1) {
                    operationControl.setCustomerId(customerId);
                    operationControl.setStartGeoCodeX(appContext.longitude);
                    operationControl.setStartGeoCodeY(appContext.latitude);
                    operationControl.insertLogRecord();
                }
            }
            // Runs on both paths after the visit record is settled.
            DbCommon.updateLastRtDocuments(this);

        } catch (Exception ex) {
            FileLogger.logException("visitKeyGeneration", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Deletes the old photo file first, then asks the camera to write the new picture to <customer
     * code>.jpg under "Customer Profile" in the app's external files directory. The result returns
     * as request 6.
     */
    public final void captureImage(){
        try{
            deleteExistingPhoto();
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File storageDir = getExternalFilesDir("/Customer Profile");
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        File image = new File(storageDir.getPath(), CustomerData.getCustomerCode() + ".jpg" );
        Uri imageUri;
        if(image.exists())
        {
        }

        // Newer SDK levels get a FileProvider content URI with read permission. Older ones get a
        // plain file URI.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            imageUri = FileProvider.getUriForFile(CustomerProfileV1.this,"com.evdenor.xnappsales.ulca.provider",image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            imageUri = Uri.fromFile(image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("android.intent.extra.screenOrientation", Uri.fromFile(image));
        }
        startActivityForResult(intent, 6);
    }catch (Exception ex){
            FileLogger.logException("captureImage", ex, CustomerProfileV1.class.getName());
        }
    }

    /**
     * Recycles the bitmap currently in the profile image before decoding, so that old bitmap must
     * not be drawn again. The file is scaled to the display size and rotated 90 degrees. Returns
     * null when the file does not exist or loading throws.
     */
    public final Bitmap loadProfileBitmap()
    {
        Bitmap bitmap = null;
        try {
            ImageView imageView = (ImageView)findViewById(R.id.imgProfilePhoto);
            Drawable prevImage = imageView.getDrawable();
            if (prevImage instanceof BitmapDrawable) {
                ((BitmapDrawable)prevImage).getBitmap().recycle();
            }
            File storagePath = getExternalFilesDir("/Customer Profile");
            if(!storagePath.exists()){
                storagePath.mkdirs();
            }

            File image = new File(storagePath.getPath(), CustomerData.getCustomerCode() + ".jpg");
            Display display = getWindowManager().getDefaultDisplay();
            if (image.exists()) {
                bitmap = AppUtils.loadScaledBitmap(image.toString(), display.getWidth(), display.getHeight());
                bitmap = CommonMethodsV2.rotateBitmap(bitmap, 90);
            }

        } catch (Exception ex) {
            FileLogger.logException("getImgCustProfile", ex, CustomerProfileV1.class.getSimpleName());
        }
        return bitmap;
    }

    /**
     * Request code 8 for DynamicPassword, which the forced-GPS paths open after three failed
     * attempts.
     */
    final static int SPAASSWOROD_REQUEST= 8 ;//SPA Password

    /**
     * Continues the flows started with startActivityForResult. A password accepted restarts the
     * count and opens the next screen, and OK from the dashboard (4) or the odometer (15) opens
     * the operation menu. A camera result (6) reloads the photo and may run the visit distance
     * check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == SPAASSWOROD_REQUEST && resultCode == RESULT_OK)
        {
            passwordAttempts =0;
            openNextScreen("");
        }
        else if((requestCode == 4) && (resultCode == RESULT_OK)){
            openOperationMenu("");
        }
        else if(requestCode == 6 && (resultCode == RESULT_OK)) { // Image captured by camera
            try {
                AppUtils.setLanguage(this);
                Bitmap bitmap = loadProfileBitmap();
                if (bitmap != null) {
                    profileImage.setVisibility(View.VISIBLE);
                    profileImage.setImageBitmap(bitmap);
                }
                // In forced-GPS mode, a photo taken outside the Update Photo item counts as part
                // of a visit start, so the fix is checked.
                if(!replacePictureRequested && RouteSettings.getForceGpsOff() == 1) {   // if image replacement is not ticked
                    gpsCaptureRequested = true;
                }
                if(gpsCaptureRequested) {
                    float[] distance = new float[3];
                    Location.distanceBetween(appContext.latitude, appContext.longitude, latitude, longitude, distance);
                    float distDiff = distance[0];
                    // Same rule as timerHandler: 0 m or a distance within the min rate opens the
                    // next screen. For example, 120 m against 50 counts a failure.
                    if (distDiff == 0 || distDiff <= LocationConfig.getMinRate()) {
                        openNextScreen("");
                    } else {
                        showGpsFailedMessage(getString(R.string.LblText_GpsMismatch));
                        passwordAttempts = passwordAttempts + 1;
                    }
                }
                // Reset after each camera result, so the next photo counts as a visit photo again.
                replacePictureRequested = false;
            } catch (Exception ex) {
                FileLogger.logException("onActivityResult", ex, CustomerProfileV1.class.getSimpleName());
            }
        } else if((requestCode == 15) && (resultCode == RESULT_OK))
        {
            openOperationMenu("");
        }
    }
    /**
     * Set by the Update Photo item. While it is set, a returned photo does not force a distance
     * check.
     */
    public boolean replacePictureRequested = false;
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.item_next) {
            // Outside route type 8, Next follows the normal visit checks. Route type 8 only
            // captures a geocode, which timerHandler stores before closing the screen.
            if (RouteControlDao.getRouteType() != 8) {
                onNextClicked();
                return true;
            }
            // A customer without a geocode is asked first. A customer with one is captured
            // straight away, and the new fix replaces it.
            if (latitude == 0 && longitude == 0) {
                AlertDialog.Builder alertGeoCapture = new AlertDialog.Builder(CustomerProfileV1.this);
                alertGeoCapture
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_GeoCodedCapture))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            geoCodePending = true;
                            gpsDialogAllowed = true;
                            startGPS(true, "", false);
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    })
                    .show();
                return true;
            }
            geoCodePending = true;
            gpsDialogAllowed = true;
            startGPS(true, "", false);
            return true;
        }
        switch (id) {
            case 3:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                // Same gates as Next, minus the division dialog. Without forced GPS,
                // "CustomerProfile" makes openNextScreen go to the operation menu unless odometer
                // mode 2 applies.
                if (CustomerData.getCustomerStatus2() == 2) {
                    Toast.makeText(this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
                    return true;
                }
                if (CreditControl.getDivisionId() == 0) {
                    Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
                    return true;
                }
                if (RouteSettings.getForceGpsOff() == 1) {
                    geoCodePending = (latitude == 0) && (longitude == 0);
                    gpsCaptureRequested = true;
                    if (passwordAttempts >= 3) {
                        startActivityForResult(new Intent(this, DynamicPassword.class), SPAASSWOROD_REQUEST);
                    } else {
                        gpsDialogAllowed = true;
                        startGPS(true, "", false);
                    }
                    return true;
                }
                gpsDialogAllowed = false;
                openNextScreen("CustomerProfile");
                return true;

            case 0:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                openEditScreen();
                return true;

            case 1:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                // Geocode mode 3 refuses to replace an existing geocode when either stored
                // coordinate is non-zero. In every other case the capture starts with the replace
                // prompt enabled.
                if((RouteSettings.getGeoCodeMode()==3)&&((CustomerData.getGeoCodeX()!=0.0)||(CustomerData.getGeoCodeY()!=0.0)))
                    Toast.makeText(this,getString(R.string.Msg_Customer_Already_Geocoded),Toast.LENGTH_LONG).show();
                else {
                    geoCodePending = true;
                    geoCodeRequested = true;
                    // A visit start left by an earlier failed or mismatched capture is dropped, so
                    // this fix is only stored.
                    gpsCaptureRequested = false;
                    locationRequired = false;

                    gpsDialogAllowed = true;
                    startGPS(true, "", true);
                }
                return true;

            case 2:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                intent = new Intent(this,MediaMain.class);
                startActivity(intent);
                return true;

            case 4:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                replacePictureRequested = true;
                // A visit start left by an earlier failed or mismatched capture is dropped.
                gpsCaptureRequested = false;
                confirmPhotoReplacement();
                return true;

            case 5:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                // Only eligible customers can enrol. Status 0 opens the operation menu for perfect
                // store and keeps this screen, and statuses 1 to 3 only show a toast. Any other
                // status does nothing.
                if(1==CustomerSalesInfo.getPerfectStoreEnrollEligible()){
                    if(CustomerSalesInfo.getPerfectStoreEnrollStatus()==1){
                        showToast(getString(R.string.Msg_AlreadyEnrollerd) );
                        return true;
                    }else if(CustomerSalesInfo.getPerfectStoreEnrollStatus()==0){
                        openOperationMenu("PerfectStore");
                        return true;
                    }else if(CustomerSalesInfo.getPerfectStoreEnrollStatus()==2){
                        showToast(getString(R.string.Msg_Approved));
                        return true;
                    }else if(CustomerSalesInfo.getPerfectStoreEnrollStatus()==3){
                        showToast(getString(R.string.Msg_Rejected));
                        return true;
                    }


                }else{
                    showToast(getString(R.string.Msg_NotEligible));
                    return true;
                }
                return true;

            case 6:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");

                // Same status rules as item 5, but status 0 opens the enrolment screen with type
                // code 4 for this customer.
                if(1==CustomerSalesInfo.getSpwEnrollEligible()){
                    if(CustomerSalesInfo.getSpwEnrollStatus()==1){
                        showToast(getString(R.string.Msg_AlreadyEnrollerd) );
                        return true;
                    }else if(CustomerSalesInfo.getSpwEnrollStatus()==0){
                        intent = new Intent(this,SpiderWebOrPerfectStore.class);
                        intent.putExtra("TypeCode", 4);
                        intent.putExtra("CustomerId", CustomerData.getCustomerId());
                        startActivity(intent);
                        return true;
                    }else if(CustomerSalesInfo.getSpwEnrollStatus()==2){
                            showToast(getString(R.string.Msg_Approved));
                        return true;
                    }else if(CustomerSalesInfo.getSpwEnrollStatus()==3){
                            showToast(getString(R.string.Msg_Rejected));
                        return true;
                    }


                }else{
                        showToast(getString(R.string.Msg_NotEligible));
                    return true;
                }
                return true;
            case 7: {
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                // The visit key is created or reused before the previous visit screen opens, and
                // this screen closes.
                generateVisitKey(this.customerId);
                Intent prevIntent = new Intent(this, PreviousVisit.class);
                startActivity(prevIntent);
                finish();
                return true;
            }
            case 8: {
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                // A customer without a geocode is ignored silently. The destination is
                // "latitude,longitude" from the stored geocode.
                if ((CustomerData.getGeoCodeX() == 0) && (CustomerData.getGeoCodeY() == 0)) {
                    return true;
                }
                switch (AppConfig.optionCount) {
                    case 1:
                        launchNavigation("", CustomerData.getGeoCodeY() + "," + CustomerData.getGeoCodeX());
                        break;

                    case 2:
                        openDirections("", CustomerData.getGeoCodeY() + "," + CustomerData.getGeoCodeX());
                        break;

                    default:
                        AppUtils.showAlertDialog(this, getString(R.string.TitleText_Not_Geocoded),
                                getString(R.string.LblText_Location_Not_Geocoded));
                        break;
                }
                return true;
            }
            case 9:
                FileLogger.writeTaggedLog("onOptionsItemSelected Case "+id, CustomerProfileV1.class.getSimpleName(), 2, "NAV");
                intent = new Intent(this, CustomerLoyaltyPromotions.class);
                startActivity(intent);
                return true;

            case 10:
                // false means picking a division only reloads the credit details. It does not
                // continue into checkVisitAccess.
                showDivisionDialog(false);
                return true;

            case 11:
                // Pre-order mode 2 opens the pre-order transaction screen. Other modes open order
                // taking as a pre-order, with order type 4 when one already exists and 0
                // otherwise.
                if (RouteSettings.getPreOrderMode() == 2) {
                    intent = new Intent(this, PreOrderTransaction.class);
                    intent.putExtra("isFromOperationMenu", false);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, OrderTakingV2.class);
                    intent.putExtra("PreOrder", true);

                    if (orderDao.hasPreOrder(CustomerData.getCustomerId())) {
                        intent.putExtra("OrderType", 4);
                        startActivity(intent);
                    } else {
                        intent.putExtra("OrderType", 0);
                        startActivity(intent);
                    }
                }
                return true;
            case 12:
                intent = new Intent(this, PromotionInfo.class);
                intent.putExtra("CUSTOMERPROMOTION", CustomerData.getCustomerId());
                startActivity(intent);
                return true;

            case 13:{

                intent = new Intent(this, LoyaltyProgramsList.class);
                intent.putExtra("CUSTOMERLOYALTY", CustomerData.getCustomerId());
                startActivity(intent);
            }
            return true;
            case 14:
                // An enrolled customer gets the enrolled message first. Otherwise a non-empty
                // invite code is shown with its label, and if there is none the not-available text
                // is shown.
                String invite = CustomerData.isB2bEnrolled() ? getString(R.string.Msg_AlreadyEnrollerd) : customer.getInviteCode() != null && !customer.getInviteCode().isEmpty() ? getString(R.string.LblText_InviteCode) + " : " + customer.getInviteCode() : getString(R.string.LblText_InviteCodeNotAvailable);
                showB2bAlert(invite);
                return true;
            case 15:
                intent = new Intent(this, OrderHistoryList.class);
                startActivity(intent);
                return true;
            case 16:
                intent = new Intent(this, CustomerSegmentActivity.class);
                startActivity(intent);
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Rebuilds the submenu from scratch with ids 0 to 16, each id equal to its order, then hides
     * items by setting. The route type 8 block runs last, so its visible and hidden choices
     * override every earlier check. Any exception is logged and leaves the menu partly set.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        try {

            menu.clear();

            menu.add(1, 0, 0, R.string.LblText_Edit)
                    .setIcon(R.drawable.action_edit);
            menu.add(1, 1, 1, R.string.LblText_GeoCode)
                    .setIcon(R.drawable.action_geocode);
            menu.add(1, 2, 2, R.string.LblText_Media)
                    .setIcon(R.drawable.action_video);
            menu.add(1, 3, 3, R.string.TitleText_CustOpMenu)
                    .setIcon(R.drawable.action_customer_operation);
            menu.add(1, 4, 4, R.string.LblText_UpdatePhoto)
                    .setIcon(R.drawable.action_camera);
            menu.add(1, 5, 5, R.string.LblText_PS_Enrollment)
                    .setIcon(R.drawable.action_enrollment);
            menu.add(1, 6, 6, R.string.TitleText_SpiderWeb)
                    .setIcon(R.drawable.action_enrollment);
            menu.add(1, 7, 7, R.string.LblText_PreviousVisit)
                    .setIcon(R.drawable.action_prev_visit);
            menu.add(1, 8, 8, R.string.LblText_Navigate)
                    .setIcon(R.drawable.action_navigation);
            menu.add(1, 9, 9, R.string.LblText_LoyaltyPromotions)
                    .setIcon(R.drawable.action_loyalty_promotion);
            menu.add(1, 10, 10, R.string.LblText_DIVISON)
                        .setIcon(R.drawable.action_division);
            menu.add(1, 11, 11, R.string.TitleText_PreOrder)
                    .setIcon(R.drawable.action_division);
            menu.add(1, 12, 12, R.string.LblText_CustPromotion)
                    .setIcon(R.drawable.action_promotion);
            menu.add(1, 13, 13, R.string.LblText_LoyaltyPrograms)
                    .setIcon(R.drawable.action_promotion);
            menu.add(1, 14, 14, R.string.LblText_InviteCode)
                    .setIcon(R.drawable.action_add);
            menu.add(1, 15, 15, R.string.LblText_OrderHistory)
                    .setIcon(R.drawable.clock);
            menu.add(1, 16, 16, R.string.LblText_CustSegments)
                    .setIcon(R.drawable.action_promotion);

            //In Divisions not authorized or only 1, then remove the SELECTDIVISION option
            if(divisions.size() == 0 || divisions.size() == 1){
                MenuItem item = menu.findItem(10);
                item.setVisible(false);
            }
            if(RouteSettings.getCustomerEditMode()!=1)
                (menu.findItem(0)).setVisible(false);

            if(RouteSettings.getGeoCodeMode()==0){
                // getItem works by position, not id. Because clear() runs first and items are
                // added in id order, position 1 is the GeoCode item.
                MenuItem item = menu.getItem(1);
                item.setVisible(false);
            }

            if(RouteSettings.getPhotoCaptureMode() != 1) {
                MenuItem item = menu.findItem(4);
                item.setVisible(false);
            }
            SurveyDao dao = new SurveyDao(this);

            // Enrolment stays visible when the customer is eligible or when at least one
            // display-set survey exists.
            if((CustomerSalesInfo.getPerfectStoreEnrollEligible()==0 && dao.getDisplaySetSurveyCount()<=0)){
                MenuItem item = menu.findItem(5);
                item.setVisible(false);
            }

            if((CustomerSalesInfo.getSpwEnrollEligible()==0)){
                MenuItem item = menu.findItem(6);
                item.setVisible(false);
            }


            XnappPreSalesMain localapp = (XnappPreSalesMain)getApplicationContext();


            // Previous visit is shown only outside debug mode, with previous-visit mode 1 or 2,
            // and when this customer has at least one visit.
            if(localapp.debugMode || (RouteSettings.getPreviousVisitMode()!=1 && RouteSettings.getPreviousVisitMode()!=2) || DbCstOpControl.getVisitCount(this,customerId)<=0) {
                MenuItem item = menu.findItem(7);
                item.setVisible(false);
            }

            // Navigate is shown only for optionCount 1, except that route type 8 shows it again
            // below.
            if(AppConfig.optionCount != 1) {
                MenuItem item = menu.findItem(8);
                item.setVisible(false);
            }
                if(!(LocationConfig.getLicenseNote().equals(AppConstants.licenseLoyalty) || LocationConfig.getLicenseNote().equals(AppConstants.licenseLoyaltyPlus) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.licenseEnterprise))){
                    MenuItem item = menu.findItem(9);
                    item.setVisible(false);
                }

            if(RouteSettings.getPreOrderMode()==0){
                MenuItem item = menu.findItem(11);
                item.setVisible(false);
            }

            LoyaltyDb db = new LoyaltyDb(this);
            if(!db.isEnrolledInLoyalty(CustomerData.getCustomerId())){
                MenuItem item = menu.findItem(13);
                item.setVisible(false);
            }

            if(LocationConfig.getWaitSec()==0){
                MenuItem item = menu.findItem(15);
                item.setVisible(false);
            }
            // Invite code is hidden in mode 0, and in mode 1 once the customer is enrolled.
            if(RouteSettings.getInviteCodeMode() == 0 || (RouteSettings.getInviteCodeMode() == 1 && CustomerData.isB2bEnrolled())) {
                MenuItem item = menu.findItem(14);
                item.setVisible(false);
            }
            if(LocationConfig.getMaxOpenTabs()==0){
                MenuItem item = menu.findItem(16);
                item.setVisible(false);
            }
            // Debug mode hides these items. Later checks do not show them again, except the route
            // type 8 block for items 4 and 8.
            if(localapp.debugMode){
                menu.findItem(0).setVisible(false);
                menu.findItem(1).setVisible(false);
                menu.findItem(2).setVisible(false);
                menu.findItem(4).setVisible(false);
                menu.findItem(5).setVisible(false);
                menu.findItem(6).setVisible(false);
                menu.findItem(7).setVisible(false);
                menu.findItem(8).setVisible(false);
                menu.findItem(9).setVisible(false);
                menu.findItem(12).setVisible(false);
                menu.findItem(16).setVisible(false);
            }

            if(RouteControlDao.getRouteType() == 8)
            {
                menu.findItem(3).setVisible(false);
                menu.findItem(10).setVisible(false);
                menu.findItem(11).setVisible(false);

                menu.findItem(0).setVisible(false);
                menu.findItem(1).setVisible(false);
                menu.findItem(2).setVisible(false);
                menu.findItem(4).setVisible(true);
                menu.findItem(5).setVisible(false);
                menu.findItem(6).setVisible(false);
                menu.findItem(7).setVisible(false);
                menu.findItem(8).setVisible(true);
                menu.findItem(9).setVisible(false);
                menu.findItem(12).setVisible(false);
                menu.findItem(16).setVisible(false);
            }

        } catch (Exception ex) {
            FileLogger.logException("onPrepareOptionsMenu", ex, CustomerProfileV1.class.getSimpleName());
        }
    }
    public final void showToast(String message){
        try {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public final void showB2bAlert(String message) {
        AlertDialog.Builder alertGeoCode = new AlertDialog.Builder(CustomerProfileV1.this);
        alertGeoCode.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_B2bPrompt)).setMessage(message)
                .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Shows the replace-picture prompt only when the camera permission is already granted.
     * Otherwise nothing appears here, and onRequestPermissionsResult shows the same prompt once
     * request code 1 is granted. Cancel does nothing.
     */
    public final void confirmPhotoReplacement()
    {
        if(CommonMethodsV2.isPermissionGranted(this,
                new String[]{Manifest.permission.CAMERA},
                1)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.Msg_CurentPictureReplaced))
                    .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void onSafeDialogClick(DialogInterface dialog, int which) {
                            try {
                                captureImage();
                            } catch (Exception ex) {
                                FileLogger.logException("onOptionsitemSelected 3", ex, getClass().getSimpleName());
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.LblText_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }
    /**
     * With no divisions, a toast replaces the dialog. showDivisionDialog carries through as the
     * auth flag, so a first pick also continues the visit.
     */
    public final void selectDivision() {
        if (divisions.size() == 0) {
            Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
        } else {
            showDivisionDialog(showDivisionDialog);
        }
    }
    /**
     * Entry point for Next, a left swipe and automatic navigation. A disabled customer is stopped.
     * The division dialog comes first only when several divisions are listed, a location division
     * code is set, and no choice has been made yet.
     */
    public void onNextClicked() {
        try {
            FileLogger.writeTaggedLog("btnNext", this.getClass().getSimpleName(), 2, "NAV");

            if (CustomerData.getCustomerStatus2() == 2) // 0: Inactive, 1: Active, 2: Disabled
            {
                Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
            } else {
                if (!singleDivision && !LocationConfig.getLocationDivisionCode().trim().equals("") && showDivisionDialog && !divisionDialogShown)
                    selectDivision();
                else
                    checkVisitAccess();
            }
        } catch (Exception ex) {
            FileLogger.logException("btnNext", ex, CustomerProfileV1.class.getSimpleName());
        }
    }
    /**
     * Maps the profile status to the edit screen's mode: -1 and any non-negative status send 2, -2
     * sends 1, and other negative values send no status extra.
     */
    public void openEditScreen() {
        try {
            Intent customerAddEditScreen = new Intent(this, CustomerAddEdit.class);

            if (customerStatus == -1) {
                customerAddEditScreen.putExtra("CustomerStatus", 2);
            } else if (customerStatus < 0) {
                    if (customerStatus == -2) {
                        customerAddEditScreen.putExtra("CustomerStatus", 1);
                    }
            } else {
              customerAddEditScreen.putExtra("CustomerStatus", 2);
            }
            customerAddEditScreen.putExtra("CustomerId", customerId);
            startActivity(customerAddEditScreen);

        } catch (Exception ex) {
            FileLogger.logException("editScreen", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * A destination of exactly "," is replaced by the source. Both are put unencoded into a maps
     * URL, and a toast appears when no app can handle it.
     */
    public void openDirections(String sourceAddress, String destinationAddress) {
        if (destinationAddress.compareTo(",") == 0)
            destinationAddress = sourceAddress;

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="
                        + sourceAddress
                        + "&daddr="
                        + destinationAddress));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
            startActivity(intent);
        else {
            Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens turn-by-turn navigation to the destination. It uses request code 6, the same code
     * onActivityResult handles as a camera result.
     */
    public void launchNavigation(String sourceAddress, String destinationAddress) {

        if (destinationAddress.compareTo(",") != 0)
            destinationAddress = destinationAddress;
        else
            destinationAddress = sourceAddress;

        Uri gmapIntentUri = Uri.parse("google.navigation:q=" + destinationAddress);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
        if (this.getPackageManager().queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivityForResult(mapIntent, 6);
        } else {
            Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a single-choice list of divisionNames with the current division preselected. A pick
     * sets the division, reloads the credit details and closes the list. With authFlag it also
     * clears showDivisionDialog and continues into checkVisitAccess.
     */
    public final void showDivisionDialog(final boolean authFlag) {
        int selDivision = getSelectedDivisionIndex();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Select Division");
        builder.setSingleChoiceItems(divisionNames, selDivision,
                new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {

                        // The list was filtered, so the picked name is looked up in divisions to
                        // find its id. In the unfiltered case, which indexes divisions directly
                        // because both lists share one order.
                        if(!LocationConfig.getLocationDivisionCode().trim().equals("")) {
                            divisionCode = divisionNames[which];

                            for (int i = 0; i < divisions.size(); i++) {
                                if (divisions.get(i)[1].equals(divisionCode)) {
                                    divisionId = divisions.get(i)[0];
                                    divisionKey = divisions.get(i)[0];
                                    break;
                                }
                            }
                        }else {
                             divisionCode = divisions.get(which)[1];
                             divisionId = divisions.get(which)[0];
                             divisionKey = divisions.get(which)[0];

                        }

                        // In exclusion mode 1 the authorization key is the location's own
                        // division, whichever division was picked.
                        if(!LocationConfig.getLocationDivisionCode().trim().equals("") && CustomerData.getDivisionExclusionMode()==1){
                        	for (int i = 0; i < divisions.size(); i++) {
                        		if(divisions.get(i)[1].equalsIgnoreCase(LocationConfig.getLocationDivisionCode().trim())){
                        			divisionKey = divisions.get(i)[0];
                                    break;
                        		}
							}
                        }

                        // Empty ids become "0" so parseInt below does not throw.
                        if ((divisionId == null) || divisionId.equals("")) {
                            divisionId = "0";
                        }

                        if ((divisionKey == null) || divisionKey.equals("")) {
                            divisionKey = "0";
                        }

                        loadCreditInformation(Integer.parseInt(divisionId), Integer.parseInt(divisionKey));

                        if (authFlag) {
                            showDivisionDialog = false;
                            checkVisitAccess();
                        }

                        // Marked even without authFlag, so a pick from the menu also stops Next
                        // from asking again.
                        divisionDialogShown = true;
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onSwipeRight() {
        finish();
    }
    @Override
    public void onSwipeLeft() {
        onNextClicked();
    }
    /**
     * Closes at once when the activity is already loaded. Otherwise the order matters: initViews
     * provides customer, the route's parameters are loaded before divisions because division
     * filtering reads them, and divisions come before loadCustomerData because credit loading uses
     * divisionId. Auto navigation presses Next when defaultFlags position 4 is '0', but not for
     * route type 8.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            if (AppUtils.checkActivityLoaded((Context) this)) {
                finish();
            } else {
            	String []strPermission = new String[]{Manifest.permission.CAMERA};
            	// Uses request code 0, which onRequestPermissionsResult ignores, so no prompt
            	// follows this request.
            	CommonMethodsV2.isPermissionGranted(this, strPermission, 0);
                setContentView(R.layout.customer_profile_v2);
                initViews();
                new LocationConfig().loadParameters(this, customer.getRouteId());
                new RouteSettings().loadRouteParameters(this, customer.getRouteId());
                loadDivisionDetails();
                loadCustomerData();
                setupToolbars(true, true, true, false, false,
                        new int[]{103, R.id.item_next},
                        null, CustomerData.getCustomerName());
                checkBirthdayGreeting();
                checkMediaFile();

                if (RouteControlDao.getRouteType() != 8) {
                //Check for AutoNavigation
                            if ((AppConfig.defaultFlags.charAt(4) == '0')) {
                                onNextClicked();
                            }
                }

                FileLogger.writeTaggedLog("onCreate -> LocationID = " + LocationConfig.getLocationId() + " -> CustomerId = " + CustomerData.getCustomerId(), this.getClass().getSimpleName(), 2, "NAV");
            }

        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CustomerProfileV1.class.getSimpleName());
        }
    }

    /**
     * Loads in dependency order: header values and customer statics, then credit strings, then the
     * fields that show them, then the photo named by customer code, then the map at the stored
     * geocode.
     */
    public final void loadCustomerData() {

        loadHeaderFooterData();

        if ((divisionId == null) || divisionId.equals("")) {
            divisionId = "0";
        }

        if ((divisionKey == null) || divisionKey.equals("")) {
            divisionKey = "0";
        }

        loadCreditInformation(
                Integer.parseInt(divisionId), Integer.parseInt(divisionKey));

        loadProfileFields();

        loadProfilePhoto();

        loadMap();
    }

    /**
     * Shows a toast when the formatted date of birth contains today's "MMM dd" text, for example
     * "Mar 05". Any failure is printed and ignored.
     */
    public final void checkBirthdayGreeting() {

        try {

            CustomerQuery cust = new CustomerQuery(this);

            String dob = AppUtils.getFormattedMonthDate(cust.getDateOfBirth());
            String currentMonthDay = getCurrentMonthDay();
            if (dob.contains(currentMonthDay)) {
                showToast(getString(R.string.Msg_Customer_BDay) + " " + CustomerData.getCustomerName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats today with the default locale. Returns null only if formatting throws.
     */
    public final String getCurrentMonthDay() {
        String monthDay = null;
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMM dd");
            monthDay= month_date.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monthDay;
    }

    /**
     * Alerts when any media file name, without its extension, matches an item id of the customer's
     * hierarchy. "1234.mp4" matches "1234". Cashier rounding 1 shows a toast, 2 offers to open
     * media, and other values show nothing. A file name without a dot makes substring throw, and
     * the catch only logs it.
     */
    public final void checkMediaFile(){
        try{
            ArrayList<String> hierarchyItemsId = DbCommon.getMediaFileNames(this, CustomerData.getHierarchyCode());
            ArrayList<String> filenamesWithExtensions = DbCommon.getProductMediaFileNames();

            boolean isexist = false;
            if(hierarchyItemsId.size()>0 && filenamesWithExtensions.size()>0){
                for(String itemId : hierarchyItemsId){

                        for(String s : filenamesWithExtensions){
                            String filename = s.substring(0, s.lastIndexOf('.'));
                            if(itemId.equals(filename)) {
                                isexist = true;
                                break;
                            }
                        }
                        if(isexist)
                            break;




                    }
            }


            if (isexist){
                if(LocationConfig.getCashierRounding()==1) {
                    showToast(getString(R.string.Msg_Media_Alert));
                }
                else if(LocationConfig.getCashierRounding()==2)
                {

                    AlertDialog.Builder alertMedia = new AlertDialog.Builder(CustomerProfileV1.this);
                    alertMedia
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_Media_Alert))
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {

                                        startActivity(new Intent(CustomerProfileV1.this, MediaMain.class));
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                }
                        )
                        .show();
                }
            }
        }catch (Exception e){
            FileLogger.logException("checkMediaFile", e, CustomerProfileV1.class.getSimpleName());
        }
    }
    /**
     * Removes <customer code>.jpg from the profile directory, if present, so the camera writes a
     * fresh file under the same name.
     */
    public final void deleteExistingPhoto()
    {
        File storagePath = getExternalFilesDir("/Customer Profile");
        if(!storagePath.exists()){
            storagePath.mkdir();
        }

        String fname = CustomerData.getCustomerCode()+".jpg";
        File image = new File(storagePath.getPath(), fname);
        if(image.exists())
        {
            image.delete();
            FileLogger.logWithTag("Already existing File Deleted " + image.getName(), CustomerProfileV1.class.getName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CustomerProfile - onDestroy");
        super.onDestroy();
    }

    /**
     * Back reloads the location and route parameters with route id -1, then closes the screen.
     * Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileLogger.writeTaggedLog("KEYCODE_BACK", CustomerProfileV1.class.getSimpleName(), 2, "NAV");
            //Reload Both the location and Route settings for reference
            new LocationConfig().loadParameters(this, -1);
            new RouteSettings().loadRouteParameters(this, -1);

            finish();
            return true;
        }
        return false;
    }

    /**
     * Stores the map and sends a tap to the full map screen with the stored geocode and service
     * status. It then calls loadMap, which could not draw its marker before googleMap existed.
     */
    @Override
    public void onMapReady(GoogleMap map){


        googleMap = map;

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                try {
                    FileLogger.writeTaggedLog("onTouchEvent -calling CustomerProfileMapActivity", this.getClass().getSimpleName(), 2, "NAV");

                    Intent intent = new Intent(CustomerProfileV1.this, CustomerProfileMapActivity.class);
                    intent.putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE, CustomerData.getGeoCodeY());
                    intent.putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE, CustomerData.getGeoCodeX());
                    intent.putExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, mapStatus);
                    FileLogger.writeTaggedLog("onTouchEvent - intent extra set", this.getClass().getSimpleName(), 2, "NAV");
                    startActivity(intent);
                } catch (Exception ex) {
                    FileLogger.logException("onTouchEvent", ex, getClass().getSimpleName());
                }

            }
        });

        loadMap();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        try {
            // Only request code 1 with a granted first result continues. Every other result
            // returns without action.
            if (grantResults.length <= 0 ||
                    requestCode != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            boolean hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(hasPermission) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.Msg_CurentPictureReplaced))
                        .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                try {
                                    FileLogger.writeTaggedLog("Replace picture, - Ok clicked", this.getClass().getSimpleName(), 3, "NAV");
                                    //positive button disabled and wait for response from camera
                                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                    captureImage();
                                } catch (Exception ex) {
                                    FileLogger.logException("onOptionsitemSelected 3", ex, getClass().getSimpleName());
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.LblText_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Replace picture, - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                //negative button disabled
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                            }
                        })
                        .show();
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, AppConstants.logTag);
        }
    }

    /**
     * The language is applied before super.onResume, so resumed views use it. Any exception is
     * logged.
     */
    @Override
    public void onResume() {
        try {
            AppUtils.setLanguage(this);
            super.onResume();
        } catch (Exception e) {
            FileLogger.logException("onResume", e, CustomerProfileV1.class.getSimpleName());
        }

    }
}
