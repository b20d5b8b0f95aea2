/*
 * Shows the assets recorded for the current customer and lets the user verify each one by barcode
 * scan, photograph it, attach a failure reason code or open a survey for it. Each sub-screen
 * returns through onActivityResult, keyed by request code (1 scan, 100 camera, 3 reason code),
 * which writes one verification record through updateAssetVerification and then, for scans and
 * photos, rebuilds the list with loadAssetsData. Shared fields carry the state between these
 * steps: selectedAssetId names the record being written, while selectedAsset, captureCategory and
 * captureIndex must be set by showAssetOptions before the camera is launched, because both the
 * launch and the result build the same photo file name from them. When the screen was opened with
 * SCREEN "FROMASSET", the Done action checks the customer's scan-all-cabinet rule before it checks
 * the survey rule and lets the screen finish.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AssetRepository;
import app.data.AssetResponseStore;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCstOpControl;
import app.data.FormCustomization;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AssetTracking extends XnappBaseActivity {

    /**
     * In-memory rows rebuilt by loadAssetsData. List positions from click handlers and the adapter
     * index straight into this list, so it must stay in step with the adapter that is currently
     * set.
     */
    public ArrayList<AssetItem> assets = new ArrayList<AssetItem>();

    /**
     * Path decoded by loadCapturedBitmap on the worker thread; updateCapturedImage sets it before
     * starting that load.
     */
    public String capturedImagePath = "";
    /**
     * captureCategory and captureIndex are filled from RouteControlDao.getRouteKey and
     * DbCstOpControl.getVisitKey in showAssetOptions. With the asset id they form the photo name
     * "Asset_<category>_<index>_<assetId>.jpg", e.g. 4, 17 and asset 230 give Asset_4_17_230.jpg,
     * so they must not change between launching the camera and handling its result.
     */
    public int captureCategory;
    public int captureIndex;
    /**
     * The adapter constructor points this at the same list object as assets, so getCount follows
     * every clear and add on assets.
     */
    public ArrayList<AssetItem> assetAdapterList;
    public RelativeLayout capturePhotoLayout = null;
    /**
     * Created during construction of the activity, so it posts to that thread's looper; the image
     * loader uses it to touch views from its worker thread.
     */
    public Handler handler = new Handler();
    public ProgressDialog loadingDialog;
    public Bitmap capturedBitmap = null;
    /**
     * Snapshot taken once in onCreate; later scans in this session do not update it. onDonePressed
     * adds it to scanAttempts for scan-all-cabinet flags 3 to 7.
     */
    public int scannedAssetCount = 0;
    /**
     * Incremented on every launch of the scanner, whether or not the scan is accepted or
     * cancelled.
     */
    public int scanAttempts = 0;
    public String screenName;
    /**
     * 1 when the screen was opened with SCREEN "OPERATIONMENU", otherwise 0; it filters both the
     * asset query and the scanned-count query.
     */
    public int processIdentifier;
    public ListView assetListView;
    /**
     * Asset id used as AssetID by the next updateAssetVerification call and passed to the reason
     * code screen; it is set by a long click and by a matching scan.
     */
    public int selectedAssetId;
    /**
     * Set only when the photo option is picked in showAssetOptions; launchCameraIntent and the
     * camera result read its id for the file name, so it must be set before either runs.
     */
    public AssetItem selectedAsset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the helper reports the activity as already loaded, this instance finishes before any
        // layout or state is set up.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.asset_tracking);
        try {
            // scan, done and take-photo menu items
            setupToolbars(true, false, true, false, false, new int[]{
                    110, R.id.item_next, 112},
                null, getString(R.string.TitleText_AssetTracking));

            // The take-photo item stays hidden until the photo viewer is opened from the options
            // dialog; the back key hides it again.
            footerToolbar.getMenu().findItem(112).setVisible(false);
            // Must run before loadAssetsData, which sets its adapter on the list view found here.
            initViews();

            // A missing extra leaves screenName null, which selects process identifier 0.
            screenName = getIntent().getStringExtra("SCREEN");
            if (screenName != null && screenName.equalsIgnoreCase("OPERATIONMENU"))
                processIdentifier = 1;
            else
                processIdentifier = 0;
            // initialize form related arrays
            loadAssetsData();
            // Computed after the load so it reflects verification flags already stored for this
            // customer and process.
            scannedAssetCount = countScannedAssets();

            // Row item click event
            if (AppConfig.lineCount != 0) {
                // Tapping a row opens its survey only when AppConfig.lineCount is nonzero;
                // otherwise rows react only to long clicks.
                assetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        AssetItem selection = assets.get(position);
                        openAssetSurvey(selection);
                    }
                });
            }
            // set long click listener
            assetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v,
                                               final int position, long id) {
                    try {
                        // Stored before the dialog is shown because the reason code option reads
                        // selectedAssetId rather than the row position.
                        selectedAssetId = assets.get(position).getAssetId();
                        CharSequence[] pictureOptions;
                        // Option sets by start mode: 0 offers details, plus reason code in pricing
                        // mode 1; 1 adds the captured photo option; 2 offers all three whatever
                        // the pricing mode. Any other start mode shows no dialog. Returning true
                        // marks the long click as handled.
                        if (LocationConfig.getStartMode() == 0) {
                            if (RouteSettings.getPricingMode() == 1) {
                                pictureOptions = new CharSequence[]{getString(R.string.Lbl_AssetDetails), getString(R.string.Lbl_Reason_Code)};
                            } else {
                                pictureOptions = new CharSequence[]{getString(R.string.Lbl_AssetDetails)};
                            }
                            showAssetOptions(pictureOptions, position);
                        } else if (LocationConfig.getStartMode() == 1) {
                            if (RouteSettings.getPricingMode() == 1) {
                                pictureOptions = new CharSequence[]{getString(R.string.Lbl_AssetDetails), getString(R.string.Lbl_CapturedPhoto), getString(R.string.Lbl_Reason_Code)};
                            } else {
                                pictureOptions = new CharSequence[]{getString(R.string.Lbl_AssetDetails), getString(R.string.Lbl_CapturedPhoto)};
                            }
                            showAssetOptions(pictureOptions, position);
                        } else if (LocationConfig.getStartMode() == 2) {
                            pictureOptions = new CharSequence[]{getString(R.string.Lbl_AssetDetails), getString(R.string.Lbl_CapturedPhoto), getString(R.string.Lbl_Reason_Code)};
                            showAssetOptions(pictureOptions, position);
                        }
                    } catch (Exception ex) {
                        FileLogger.logException("onItemLongClick", ex, getClass().getSimpleName());
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, AssetTracking.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "AssetTracking - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reapplied on every return to the screen; onActivityResult does the same because a
            // result is delivered before onResume.
            AppUtils.setLanguage(AssetTracking.this);

        } catch (Exception ex) {
            FileLogger.logException("onResume", ex, AssetTracking.class.getSimpleName());
        }
    }

    /**
     * Count the number of assets that have been verified
     */
    public final int countScannedAssets() {
        // Counts assets flagged as verified. With scan-all-cabinet flag 0 or 3 the loop stops at
        // the first hit, so the result is 0 or 1; e.g. three verified assets give 1 under flag 0
        // and 3 under flag 1.
        int count = 0;
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).getIsVerified() == 1) {
                count++;
                if (CustomerSalesInfo.getScanAllCabinetFlag() == 0 || CustomerSalesInfo.getScanAllCabinetFlag() == 3)
                    break;
            }
        }
        return count;
    }

    /**
     * Inits all views
     */
    public final void initViews() {
        try {
            XnappPreSalesMain application = (XnappPreSalesMain) getApplicationContext();
            // Links the views to variables
            assetListView = (ListView) findViewById(android.R.id.list);

            // Header label is the localized prefix followed directly by the customer code.
            TextView txtTitleCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
            txtTitleCustomerCode.setText(getString(R.string.TitleText_CustomerCode) + CustomerData.getCustomerCode());

            // Photo viewer panel; showAssetOptions makes it visible and the back key hides it,
            // toggling the list, header and footer views the other way.
            capturePhotoLayout = (RelativeLayout) findViewById(R.id.rlCapturePhoto);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, AssetTracking.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            // Menu id 110 starts the scanner, 112 takes a photo and item_next runs the Done
            // checks. Unknown ids return false so other handlers may take them; handled ids return
            // true even if the action threw.
            int id = item.getItemId();
            if (id == 110) {
                startBarcodeScan();
            } else if (id == 112) {
                // When camera permission is not yet granted, the check uses request code 2 and
                // onRequestPermissionsResult starts the capture once the user grants it.
                if (CommonMethodsV2.isPermissionGranted(this,
                        new String[]{Manifest.permission.CAMERA},
                        2))
                    startCameraCaptureFor(AssetTracking.this);
            } else if (id == R.id.item_next) {
                // Done
                onDonePressed();
            } else {
                return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, AssetTracking.class.getSimpleName());
        }
        return true;
    }

    public final void startBarcodeScan() {
        // Counted before launch, so a scan the user cancels still counts as an attempt for the
        // Done rules.
        scanAttempts++;
        // Request code 1 routes the scanner's reply to the barcode branch of onActivityResult.
        Intent i = new Intent(AssetTracking.this, ContinuousCaptureActivity.class);
        i.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        startActivityForResult(i, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Starts image capture Activity
     */
    public static void startCameraCaptureFor(AssetTracking assetTracking) {
        // Shared entry point for the menu item, the permission callback and the Yes button of the
        // capture prompt.
        assetTracking.launchCameraIntent();
    }

    /**
     * Handles the back and volume keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // In pricing mode 1, back is refused while any unverified asset lacks a reason code;
            // the photo-viewer check below is not reached in that mode.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                FileLogger.writeTaggedLog("KEYCODE_BACK", AssetTracking.class.getSimpleName(), Log.VERBOSE, "NAV");
                if (RouteSettings.getPricingMode() == 1) {
                    // Checks for all records have reason code
                    boolean boolCheckAll = areAllReasonCodesEntered();
                    if (!boolCheckAll) {
                        showPrompt(getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode), getString(R.string.Msg_Ok), 0);
                        return false;
                    }
                } else {
                    // With the photo viewer open, back restores the list view and its toolbar
                    // items instead of leaving the screen.
                    if (capturePhotoLayout.getVisibility() == View.VISIBLE) {
                        footerToolbar.getMenu().findItem(112).setVisible(false);
                        footerToolbar.getMenu().findItem(110).setVisible(true);
                        footerToolbar.getMenu().findItem(R.id.item_next).setVisible(true);
                        capturePhotoLayout.setVisibility(View.GONE);

                        findViewById(R.id.linCustomerCode).setVisibility(View.VISIBLE);
                        findViewById(R.id.linBody).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvTotal).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvScanned).setVisibility(View.VISIBLE);
                        return true;
                    }
                }
                // Leaves without setResult, so the caller sees a cancelled result.
                finish();

            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Either volume key starts a barcode scan as a hardware shortcut.
                startBarcodeScan();
            } else {
                // Other keys are reported as not handled. Only a missing resource is caught in
                // this method.
                return false;
            }
        } catch (Resources.NotFoundException ex) {
            FileLogger.logException("keydown", ex, AssetTracking.class.getSimpleName());
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // An empty result array arrives when the request is interrupted; it and any denial are
            // ignored.
            if (grantResults.length > 0) {
                if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted
                    startCameraCaptureFor(AssetTracking.this);
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, AssetTracking.class.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        try {

            // Reapplied here because results arrive before onResume runs.
            AppUtils.setLanguage(AssetTracking.this);
            // Scanner result
            AssetItem oSelectedAsset = new AssetItem();
            Toast toast;
            if (requestCode == 1) { // barcode scanner result
                if (resultCode == RESULT_OK) {
                    // Scanner text is accepted only up to 50 characters; longer text gets the
                    // invalid-barcode toast and nothing is saved.
                    String result = intent.getStringExtra("SCAN_RESULT");
                    if (result.length() <= 50) {
                        // find whether asset is present or not in ASSET
                        boolean isAssetFound = false;
                        // Linear search for an exact EAN match; the first matching row wins.
                        for (int i = 0; i < assets.size(); i++) {
                            if (assets.get(i).getEanNo().compareTo(result) == 0) {
                                oSelectedAsset = assets.get(i);
                                isAssetFound = true;
                                // selectedAssetId is set before the save because
                                // updateAssetVerification writes it as AssetID.
                                selectedAssetId = oSelectedAsset.getAssetId();
                                // mark as scanned successfully
                                oSelectedAsset.setIsVerified(1);
                                // Mode 0 writes the barcode with IsVerified 1 for the matched
                                // asset.
                                updateAssetVerification(result, 0);
                                oSelectedAsset.setIsVerified(1);
                                break;
                            }
                        }
                        if (isAssetFound) {
                            // Show message in the center
                            Toast.makeText(this, getString(R.string.Msg_AssetScanSuccess), Toast.LENGTH_SHORT).show();
                            // The reload swaps in new row objects, but oSelectedAsset still refers
                            // to the old one, whose flag is already 1 in memory, so the survey
                            // receives its barcode.
                            loadAssetsData();

                            // Only when surveys are enabled does a successful scan lead straight
                            // into that asset's survey.
                            if (AppConfig.lineCount != 0)
                                openAssetSurvey(oSelectedAsset);
                        } else {
                            // check the scanned result is alphaNumeric
                            boolean isAlphaNumeric = AppUtils.isAlphanumeric(result);

                            // if the scanned result is alphaNumeric then save
                            // the same in database
                            if (isAlphaNumeric) {
                                // Unmatched alphanumeric codes are saved in mode 1, which leaves
                                // AssetID out of the record; codes that are not alphanumeric
                                // return early and skip the final toast.
                                updateAssetVerification(result, 1);

                                // Show message in the center
                                toast = Toast.makeText(this, getString(R.string.Msg_AssetNotFound), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                toast = Toast.makeText(this, getString(R.string.Msg_Invalid_BarCode_Spl), Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            }
                        }
                    } else { // Its an invalid barcode as we don't have barcode
                        // that is greater than 50 chars
                        toast = Toast.makeText(this, getString(R.string.Msg_Invalid_BarCode) + result.length() + " chars)", Toast.LENGTH_SHORT);
                        // The count is appended to the resource text, e.g. a 63-character result
                        // ends in "63 chars)".
                        toast.show();
                    }
                    // Reached after a match, an unmatched alphanumeric code or an over-length code
                    // alike; it is shown after whatever toast the branch already showed.
                    toast = Toast.makeText(this, getString(R.string.Msg_AssetSavedSucced), Toast.LENGTH_SHORT);
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scanner shows the failure toast; any other result code returns
                    // without a toast.
                    toast = Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT);
                } else {
                    return;
                }
                toast.show();
            } else if (requestCode == 100 && resultCode == RESULT_OK) { // camera capture image result
                // Uses the same directory as launchCameraIntent so the file written by the camera
                // app can be found.
                File mediaStorageDir = this.getExternalFilesDir("/ASSET/");

                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }

                // Must be built from the same fields as in launchCameraIntent; a changed
                // captureCategory, captureIndex or selectedAsset would point at a different file.
                String captureFileName = "Asset_" + captureCategory + "_" + captureIndex + "_" + selectedAsset.getAssetId() + ".jpg";

                File outFile = new File(mediaStorageDir.getPath(), captureFileName);
                // Only a file that really exists is recorded and shown; a camera that wrote
                // nothing leaves the stored data as it was, though the list is still reloaded.
                if (outFile.exists()) {
                    updateAssetVerification(mediaStorageDir.getPath() + "/" + captureFileName, 2);
                    updateCapturedImage(mediaStorageDir.getPath() + "/" + captureFileName);
                }
                // Reload so the row shows the photo icon and the footer count includes the new
                // photo.
                loadAssetsData();

                if (AppConfig.lineCount != 0)
                    openAssetSurvey(selectedAsset);
            } else if (requestCode == 3) { // Failure Reason
                if (RESULT_OK == resultCode) {
                    // Finds the row for selectedAssetId, the asset that was long-clicked before
                    // the reason screen opened.
                    for (int i = 0; i < assets.size(); i++) {
                        if (assets.get(i).getAssetId() == selectedAssetId) {
                            AssetItem oSelectedVisit = assets.get(i);
                            // Save the reason code as the route remark
                            String reasonCode = intent.getStringExtra("ReasonCode");
                            // Mode 3 stores the reason as RouteRemark. The in-memory copy is
                            // updated too, so areAllReasonCodesEntered sees it without a reload.
                            updateAssetVerification(reasonCode, 3);
                            oSelectedVisit.setRouteRemark(reasonCode);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onActivityResult by Scanner", ex, AssetTracking.class.getSimpleName());
        }
    }

    /**
     * Loads the captured image from disk on a background thread
     */
    public final void loadCapturedImageAsync() {
        try {
            // Non-cancelable progress dialog; it stays up until the posted runnable dismisses it.
            loadingDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs off the UI thread; views are touched only inside the runnable
                    // posted to handler.
                    capturedBitmap = loadCapturedBitmap();
                    // notify the UI thread as bitmap is loaded
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                    // The image is set only if the viewer is still open; otherwise
                                    // the bitmap is just kept in capturedBitmap.
                                    if (capturePhotoLayout.getVisibility() == View.VISIBLE) {
                                        ImageView imgCaptured = (ImageView) findViewById(R.id.ivAssetImage);
                                        imgCaptured.setImageBitmap(capturedBitmap);
                                    }

                                } catch (Exception ex) {
                                    FileLogger.logException("loadViewInThread", ex, getClass().getSimpleName());
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logException("loadViewInThread Exception in SelectOutlet loadViewInThread Runnable method. ", ex, getClass().getSimpleName());
                    }
                }
            });
            t.start();
        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, AssetTracking.class.getSimpleName());
        }
    }

    /**
     * Given the file path of an image, this function loads the Bitmap
     * into memory so that we can use it in an ImageView on the screen.
     */
    public final Bitmap loadCapturedBitmap() {
        // Determine the size of the display
        Display display = getWindowManager().getDefaultDisplay();
        // The display size is the target, so the sample size is picked to bring the photo close to
        // screen resolution.
        int reqWidth = display.getWidth();
        int reqHeight = display.getHeight();

        // Using this size and the utility function below, load the image
        // from disk
        return decodeSampledBitmap(capturedImagePath, reqWidth, reqHeight);
    }

    /**
     * Gets the count of verified or photographed assets
     */
    public final String getScannedCount(int processPath) {
        try {
            XnappPreSalesMain application = (XnappPreSalesMain) getApplicationContext();
            // Counts stored rows that are verified or carry a photo path for this customer and
            // process identifier, so photographed assets count as scanned in the footer.
            String strQuery = "SELECT COUNT(*) AS Count FROM RtAssetVerification WHERE " +
                    "(IsVerified = 1 OR AssetPhotoPath IS NOT NULL) AND ProcessIdentifier = "
                    + processPath + " AND CustomerID = " + CustomerData.getCustomerId();

            // The query is built by concatenating numeric values rather than passing bind
            // arguments.
            Cursor c = application.database.rawQuery(strQuery, (String[]) null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return c.getString(c.getColumnIndex("Count"));
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getScannedCount", ex, AssetTracking.class.getSimpleName());
        }
        // A missing row or any failure yields "0", so the footer always shows a number.
        return "0";
    }


    /**
     * Update AssetVerification table
     */
    public final void updateAssetVerification(String valuetoSave, int request) {
        try {
            // The outer map holds a single record under the key "Asset"; saveAssetVerification
            // receives it together with the request mode.
            Map<String, Map<String, String>> tblRtAssetVerification = new HashMap<String, Map<String, String>>();

            // Modes: 0 matched scan, 1 unmatched scan, 2 photo path, 3 reason code. Mode 1 omits
            // AssetID because no asset matched.
            Map<String, String> record = new HashMap<String, String>();

            // Asset ID
            if (request != 1)
                record.put("AssetID", String.valueOf(selectedAssetId));

            // Customer ID
            record.put("CustomerID", String.valueOf(CustomerData.getCustomerId()));

            // IsVerified,AssetPhotoPath,RouteRemark
            record.put("IsVerified", (request == 0) ? "1" : "0");
            // Recomputed from screenName, giving the same 0 or 1 as processIdentifier.
            record.put("ProcessIdentifier", ("OPERATIONMENU".equalsIgnoreCase(screenName)) ? "1" : "0");
            // valuetoSave lands in exactly one column and the other two get ""; e.g. mode 2 with
            // path p gives IsVerified "0", Barcode "", AssetPhotoPath p, RouteRemark "".
            record.put("Barcode", (request == 0 || request == 1) ? valuetoSave : "");
            record.put("AssetPhotoPath", (request == 2) ? valuetoSave : "");
            record.put("RouteRemark", (request == 3) ? valuetoSave : "");

            tblRtAssetVerification.put("Asset", record);

            // A new repository is created per call.
            AssetRepository assetAdapter = new AssetRepository(this);
            assetAdapter.saveAssetVerification(tblRtAssetVerification, request);
        } catch (Exception ex) {
            FileLogger.logException("updateAssetVerification", ex, AssetTracking.class.getSimpleName());
        }
    }

    /**
     * Prompt the user and takes appropriate action
     */
    public final void showPrompt(String message, String okLabel, final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(message);
        // Not cancelable, so the user has to press a button. In mode 1 the positive button starts
        // the camera once permission is granted; in other modes it only closes the dialog.
        builder.setCancelable(false).setPositiveButton(okLabel,
                new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog,
                                                  int id) {
                        dialog.dismiss();
                        if (mode == 1 && CommonMethodsV2.isPermissionGranted(AssetTracking.this,
                                new String[]{Manifest.permission.CAMERA},
                                2))
                            startCameraCaptureFor(AssetTracking.this);
                    }
                });
        builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                @SuppressWarnings("unused") int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The button is hidden after show because AlertDialog creates its buttons only then. Modes
        // 0 and 2 leave a single OK button; mode 1 keeps No.
        Button bNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (mode == 0 || mode == 2)
            bNegative.setVisibility(View.GONE);
    }

    /**
     * Checks that all unverified records have a reason code
     */
    public final boolean areAllReasonCodesEntered() {
        // Verified assets are skipped; an empty list yields true. The loop does not stop early,
        // but the result is the same.
        boolean rtnValue = true;
        for (int i = 0; i < assets.size(); i++) {
            AssetItem oSelectedVisit = assets.get(i);
            // A null or empty remark on an unverified asset fails the check.
            if (oSelectedVisit.getIsVerified() == 0) {
                if (oSelectedVisit.getRouteRemark() == null || oSelectedVisit.getRouteRemark().length() == 0) {
                    rtnValue = false;
                }
            }
        }
        return rtnValue;
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth and outHeight,
     * which calculateSampleSize uses before the real decode.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Decodes at 1/inSampleSize of the original in each dimension.
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Finish if the Survey are answered
     */
    public final void finishIfSurveyComplete() {
        // lineCount 2 needs at least one survey response when the customer has assets; lineCount 3
        // needs at least as many responses as assets, e.g. 3 responses for 5 assets shows the
        // prompt. Otherwise the screen finishes with RESULT_OK.
        AssetResponseStore assetResponse = new AssetResponseStore(this);
        if (AppConfig.lineCount == 2 && (assetResponse.getAssetResponseCount() == 0 && assets.size() != 0))
            showPrompt(getString(R.string.Msg_SurveyAnyOneAsset), getString(R.string.Msg_Ok), 2);
        else if (AppConfig.lineCount == 3 && (assetResponse.getAssetResponseCount() < assets.size()))
            showPrompt(getString(R.string.Msg_SurveyAllAsset), getString(R.string.Msg_Ok), 2);
        else {
            setResult(RESULT_OK);
            finish();
        }
    }


    public void updateCapturedImage(String path) {
        try {
            // The path is set first because the worker thread started next reads
            // capturedImagePath.
            capturedImagePath = path;
            loadCapturedImageAsync();
        } catch (Exception ex) {
            FileLogger.logException("Capture ASSET UpdateImage", ex, AssetTracking.class.getName());
        }
    }

    /**
     * FIll the Asset Details
     */
    public final void loadAssetsData() {
        try {
            // Cleared first, so a null cursor or a failure partway leaves an empty or partial list
            // rather than stale rows.
            assets.clear();
            AssetRepository assetAdapter = new AssetRepository(this);
            // The same processIdentifier filters this query and the footer count.
            Cursor cursorAsset = assetAdapter.getAssetByCustID(CustomerData.getCustomerId(), processIdentifier);
            if (null != cursorAsset) {
                if (cursorAsset.moveToFirst()) {
                    do {
                        AssetItem asset = new AssetItem();
                        asset.setAssetCode(cursorAsset.getString(cursorAsset.getColumnIndex("AssetCode")));
                        asset.setSerialNo(cursorAsset.getString(cursorAsset.getColumnIndex("SerialNo")));
                        asset.setDescription(cursorAsset.getString(cursorAsset.getColumnIndex("AssetDescription")));
                        asset.setEanNo(cursorAsset.getString(cursorAsset.getColumnIndex("EANNo")));
                        asset.setCustomerId(cursorAsset.getString(cursorAsset.getColumnIndex("CustomerID")));
                        asset.setAssetId(cursorAsset.getInt(cursorAsset.getColumnIndex("AssetID")));
                        asset.setIsVerified(cursorAsset.getInt(cursorAsset.getColumnIndex("IsVerified")));
                        asset.setRouteRemark(cursorAsset.getString(cursorAsset.getColumnIndex("RouteRemark")));
                        String strPath = cursorAsset.getString(cursorAsset.getColumnIndex("AssetPhotoPath"));
                        // A null path is stored as "" so the adapter and the Done rules can call
                        // length() on it.
                        if (strPath == null || strPath.length() <= 0)
                            strPath = "";
                        asset.setPhotoPath(strPath);
                        assets.add(asset);
                    } while (cursorAsset.moveToNext());
                }
                cursorAsset.close();
            }

            // A fresh adapter is set on each reload; its constructor points assetAdapterList at
            // assets again.
            assetListView.setAdapter(new AssetListAdapter(this, R.layout.asset_list_main, assets));
            // Total comes from the in-memory list, while the scanned figure comes from the
            // database.
            updateFooter();
        } catch (Exception ex) {
            FileLogger.logException("loadAssetsData", ex, AssetTracking.class.getSimpleName());
        }
    }

    /**
     * Sets the caption details
     */
    public void updateFooter() {
        try {
            TextView txtTotal;
            txtTotal = (TextView) findViewById(R.id.tvTotal);

            txtTotal.setText(getString(R.string.LblText_Total_Title) + assets.size());
            TextView txtScanned;
            txtScanned = (TextView) findViewById(R.id.tvScanned);
            txtScanned.setText(getString(R.string.LblText_Scanned) + getScannedCount(processIdentifier));
        } catch (Exception ex) {
            FileLogger.logException("setFooter", ex, AssetTracking.class.getSimpleName());
        }
    }

    public final void launchCameraIntent() {
        // getExternalFilesDir belongs to the app, so no storage permission is requested, only the
        // camera permission.
        File mediaStorageDir = this.getExternalFilesDir("/ASSET/");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        // Must match the name rebuilt in onActivityResult for request 100.
        String captureFileName = "Asset_" + captureCategory + "_" + captureIndex + "_" + selectedAsset.getAssetId() + ".jpg";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mediaStorageDir.getPath() + "/" + captureFileName);


        // Above API 21 the URI comes from the helper and the read grant lets the camera app open
        // it; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { //use this if Lollipop_Mr1 (API 22) or above
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonMethodsV2.getCaptureImageOutputUri(this, mediaStorageDir.getPath(), captureFileName));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(file));
        }
        // Request code 100 routes the reply to the camera branch of onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Opens the survey screen for the given asset
     */
    public final void openAssetSurvey(AssetItem asset) {
        try {
            Intent intent;
            // The V1 survey screen is used when any customization exists for ASSET_SURVEY /
            // ASSET_SURVEY_BODY; otherwise the original survey screen is used.
            if (new FormCustomization(this).getCustomizationCount("ASSET_SURVEY", "ASSET_SURVEY_BODY") > 0L) {
                intent = new Intent(this, AssetSurveysV1.class);
            } else {
                intent = new Intent(this, AssetSurveys.class);
            }
            // For a new survey the barcode is passed only if the asset is verified, and SURVEYEDIT
            // is then false; unverified assets get an empty barcode and no SURVEYEDIT extra.
            if (!isSurveyCompleted(asset.getAssetId())) {
                intent.putExtra("ASSETCODE", asset.getAssetCode());
                intent.putExtra("ASSETID", asset.getAssetId());
                if (asset.getIsVerified() == 1) {
                    intent.putExtra("BARCODE", asset.getEanNo());
                    intent.putExtra("SURVEYEDIT", false);
                } else {
                    intent.putExtra("BARCODE", "");
                }
            } else {
                // An asset that already has a response opens in edit mode with its barcode.
                intent.putExtra("ASSETCODE", asset.getAssetCode());
                intent.putExtra("ASSETID", asset.getAssetId());
                intent.putExtra("BARCODE", asset.getEanNo());
                intent.putExtra("SURVEYEDIT", true);
            }
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            FileLogger.logException("loadAssetSurvey", ex, AssetTracking.class.getSimpleName());
        }
    }

    //region  Adapter Methods
    public class AssetListAdapter extends BaseAdapter {
        /**
         * Layout resource inflated for each new row.
         */
        public int mResource;

        /**
         * The context argument is not kept; the outer activity supplies the inflater and
         * resources.
         */
        public AssetListAdapter(Context context, int resource, ArrayList<AssetItem> objects) {
            // Sets the activity's field, so the adapter and the activity share one list reference.
            assetAdapterList = objects;
            mResource = resource;
        }

        @Override
        public int getCount() {
            // Counts assetAdapterList while getView reads assets; the two are the same object when
            // the adapter is built by loadAssetsData.
            return assetAdapterList.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // We get the asset selected by its index
            AssetItem selection = assets.get(position);
            try {
                AssetViewHolder holder = null;
                // Inflates a row only when no recycled view is offered, and keeps its child views
                // in a holder stored as the tag for reuse.
                if (convertView == null) {
                    holder = new AssetViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(mResource, null);
                    holder.indicatorView = (ImageView) convertView.findViewById(R.id.imgIndicator);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tvAssetDescription);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(holder);
                } else {
                    holder = (AssetViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    // Verified wins over photo: a verified asset shows the tick and expanded
                    // background even if it also has a photo; otherwise a non-empty photo path
                    // shows the camera icon.
                    if (selection.getIsVerified() == 1) { // tick mark
                        holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.scanned_successful));
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_expanded_1);
                    } else {
                        if (selection.getPhotoPath().length() != 0) { // photo camera
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.photo_captured));
                            holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        } else { // Default icon
                            holder.indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.asset_tracking_default));
                            holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                    // Description
                    holder.descriptionView.setText(selection.getDescription());
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, AssetListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    public class AssetViewHolder {
        public TextView descriptionView;
        public ImageView indicatorView;
        public LinearLayout rowLayout;
    }

    /**
     * One row of the asset query; isVerified is 0 or 1 and photoPath is never null after
     * loadAssetsData.
     */
    public class AssetItem {
        public String assetCode;
        public int assetId;
        public String eanNo; // Barcode
        public String description;
        public int isVerified; // 0-Not successfully scanned, 1-Scanned successfully
        public String photoPath;
        public String routeRemark;
        public String serialNo;

        public void setAssetId(int assetID) {
            assetId = assetID;
        }

        public int getAssetId() {
            return assetId;
        }

        public String getAssetCode() {
            return assetCode;
        }

        public void setAssetCode(String assetCode) {
            this.assetCode = assetCode;
        }

        public void setCustomerId(String customerId) {
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getEanNo() {
            return eanNo;
        }

        public void setEanNo(String eanNo) {
            this.eanNo = eanNo;
        }

        public int getIsVerified() {
            return isVerified;
        }

        public void setIsVerified(int isVerified) {
            this.isVerified = isVerified;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setRouteRemark(String routeRemark) {
            this.routeRemark = routeRemark;
        }

        public String getRouteRemark() {
            return routeRemark;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getSerialNo() {
            return serialNo;
        }
    }
    //endregion

    public final void showAssetOptions(CharSequence[] pictureOptions, final int position) {
        // The choice is matched by comparing label text with the string resources, so the labels
        // here must be the same strings built in onItemLongClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Lbl_Option));
        builder.setItems(pictureOptions, new DebouncedDialogClickListener() {

            @Override
            public void onSafeDialogClick(DialogInterface dialog, int item) {
                // Photo option: an existing file opens the viewer with the take-photo item only; a
                // missing file or empty path asks whether to capture one.
                if (pictureOptions[item].equals(getString(R.string.Lbl_CapturedPhoto))) {
                    selectedAsset = assets.get(position);
                    String strFilePath = selectedAsset.getPhotoPath();

                    if (strFilePath != null && strFilePath.length() != 0 && new File(strFilePath).exists()) {
                        // Switching to the viewer hides the list header and body and swaps the
                        // toolbar so only take-photo remains, which the back key reverses.
                        capturePhotoLayout.setVisibility(View.VISIBLE);
                        footerToolbar.getMenu().findItem(112).setVisible(true);
                        footerToolbar.getMenu().findItem(110).setVisible(false);
                        footerToolbar.getMenu().findItem(R.id.item_next).setVisible(false);
                        updateCapturedImage(strFilePath);
                        ((TextView) findViewById(R.id.tvAssetCodeValue)).setText(assets.get(position).getAssetCode() + " - " + assets.get(position).getDescription());
                        ((TextView) findViewById(R.id.tvSerialNoValue)).setText(assets.get(position).getSerialNo());
                        findViewById(R.id.linCustomerCode).setVisibility(View.GONE);
                        findViewById(R.id.linBody).setVisibility(View.GONE);
                        findViewById(R.id.tvTotal).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tvScanned).setVisibility(View.INVISIBLE);
                    } else {
                        // Mode 1 prompt: Yes launches the camera for selectedAsset.
                        showPrompt(getString(R.string.Msg_Capture_barcode), getString(R.string.Msg_Yes), 1);
                    }
                    // Set after the dialog or viewer is shown but before any camera launch, which
                    // waits for a user tap; both later builds of the file name read these values.
                    captureCategory = RouteControlDao.getRouteKey();
                    captureIndex = DbCstOpControl.getVisitKey();
                } else if (pictureOptions[item].equals(getString(R.string.Lbl_AssetDetails))) {
                    // Details screen gets only the asset id and returns no result.
                    Intent intentMedia = new Intent(AssetTracking.this, AssetDetailsDescription.class);
                    Bundle extra = new Bundle();
                    extra.putInt("ASSETID", assets.get(position).getAssetId());
                    intentMedia.putExtras(extra);
                    startActivity(intentMedia);
                } else if (pictureOptions[item].equals(getString(R.string.Lbl_Reason_Code))) {
                    // Reason screen gets selectedAssetId, set by the long click that opened this
                    // dialog, and returns through request code 3.
                    Intent intent = new Intent(AssetTracking.this, AssetFailureReason.class);
                    intent.putExtra("AssetId", selectedAssetId);
                    intent.putExtra("ProcessIdentifier", (getScreenName(AssetTracking.this).equalsIgnoreCase("OPERATIONMENU")) ? 1 : 0);
                    startActivityForResult(intent, 3);
                }
                // Dismisses the options dialog after any choice.
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public boolean isSurveyCompleted(int assetId) {
        try {
            // Any failure counts as not surveyed, so the survey opens as new.
            AssetResponseStore assetResponseAdapter = new AssetResponseStore(this);
            return assetResponseAdapter.hasAssetResponse(assetId);
        } catch (Exception ex) {
            FileLogger.logException("checkAssetSurveyStatus", ex, AssetTracking.class.getSimpleName());
            return false;
        }
    }

    //region Done Pressed
    public void onDonePressed() {
        try {
            boolean boolCheck = false;
            String CheckMessage = "";

            // OPERATIONMENU only needs reason codes in pricing mode 1 and then finishes without a
            // result; any other screen name except FROMASSET finishes at once.
            if (screenName.equalsIgnoreCase("OPERATIONMENU")) {
                if (RouteSettings.getPricingMode() == 1) {
                    boolean boolCheckAll = areAllReasonCodesEntered();
                    if (!boolCheckAll) {
                        CheckMessage = getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode);
                        showPrompt(CheckMessage, getString(R.string.Msg_Ok), 0);
                        return;
                    }
                }
                // No setResult here, so the caller sees a cancelled result on this path.
                finish();
            } else if (screenName.equalsIgnoreCase("FROMASSET")) {
                // Flag 1: every asset must be verified.
                if (CustomerSalesInfo.getScanAllCabinetFlag() == 1) // Scan all cabinets
                {
                    if (countScannedAssets() < assets.size()) {
                        CheckMessage = getString(R.string.Msg_All_Asset_Scanned);
                        boolCheck = true;
                    }
                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 0) // Scan any cabinet
                {
                    // Flag 0: at least one verified asset; countScannedAssets stops at one under
                    // this flag.
                    if (countScannedAssets() <= 0) {
                        CheckMessage = getString(R.string.Msg_AtLeastOne_Asset_Scanned);
                        boolCheck = true;
                    }
                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 2) // Ignore
                {

                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 3) // Scan at least once
                {
                    // Flag 3: one scan press, even a cancelled one, or one asset already verified
                    // on entry is enough.
                    if ((scanAttempts + scannedAssetCount) <= 0) {
                        CheckMessage = getString(R.string.Msg_AtLeast_One_Scan_Attempt);
                        boolCheck = true;
                    }
                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 4) // Scan all cabinets at least once
                {
                    // Flag 4: attempts plus the entry snapshot must reach the asset count, e.g. 3
                    // assets, 1 verified on entry and 2 presses pass.
                    if ((scanAttempts + scannedAssetCount) < assets.size()) {
                        CheckMessage = getString(R.string.Msg_All_Scan_Attempt);
                        boolCheck = true;
                    }
                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 5) // Scan or photograph any cabinet
                {
                    // Flag 5: at least one asset must be verified or have a stored photo.
                    int intCountEntered = (scanAttempts + scannedAssetCount);
                    boolean isFound = false;
                    for (int i = 0; i < assets.size(); i++) {
                        if (assets.get(i).getIsVerified() == 1
                                || (assets.get(i).getPhotoPath() != null
                                && assets.get(i).getPhotoPath().length() > 0)) {

                            isFound = true;
                            break;
                        }
                    }

                    if (!(intCountEntered >= 0 && isFound)) {
                        CheckMessage = getString(R.string.Msg_Any_Scan_Attempt_Mismatch);
                        boolCheck = true;
                    }
                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 6) // Scan or photograph all cabinets
                {
                    // Flag 6: every asset must be verified or photographed; 3 qualifying of 4
                    // shows the prompt.
                    int intCountEntered = (scanAttempts + scannedAssetCount);
                    int intOriginalCount = 0;
                    for (int i = 0; i < assets.size(); i++) {
                        if (assets.get(i).getIsVerified() == 1
                                || (assets.get(i).getPhotoPath() != null
                                && assets.get(i).getPhotoPath().length() > 0)) {

                            intOriginalCount++;
                            continue;
                        }
                    }
                    if (!(intCountEntered >= 0 && intOriginalCount == assets.size())) {
                        CheckMessage = getString(R.string.Msg_All_Scan_Attempt_Mismatch);
                        boolCheck = true;
                    }
                } else if (CustomerSalesInfo.getScanAllCabinetFlag() == 7) // Scan all cabinets or enter reason codes
                {
                    // Flag 7 passes when every asset is verified, or when attempts plus snapshot
                    // reach the asset count and every unverified asset has a reason; e.g. 3
                    // assets, 1 verified on entry, 2 presses and reasons on the other two pass.
                    if (countScannedAssets() != assets.size()
                            // Both are not same but the remark entered count is equal or above the asset count
                            && !((scanAttempts + scannedAssetCount) >= assets.size() && areAllReasonCodesEntered())) {
                        CheckMessage = getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode);
                        boolCheck = true;
                    }
                } else {
                    // An unrecognized flag leaves the screen open with no prompt.
                    return;
                }

                // A failed rule shows an OK-only prompt; otherwise the survey rule decides whether
                // to finish.
                if (boolCheck)
                    showPrompt(CheckMessage, getString(R.string.Msg_Ok), 0);
                else
                    finishIfSurveyComplete();
            } else {
                finish();
            }
        } catch (Exception ex) {
            FileLogger.logException("onBtnDone", ex, AssetTracking.class.getSimpleName());
            ex.printStackTrace();
        }
    }
    //endregion

    //region Getters, Setters and Static Methods

    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Sample size is the smaller of the rounded height and width ratios: a 4000x3000 photo on
        // a 1080x1920 display gives round(3000/1920)=2 and round(4000/1080)=4, so 2 is used. A
        // ratio that rounds to 0 is treated as 1 by BitmapFactory.
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit on both sides keep sample size 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    /**
     * Returns the activity's live list, not a copy.
     */
    public static ArrayList getAssetList(AssetTracking assetTracking) {
        return assetTracking.assets;
    }

    /**
     * Static setters in this region write the field and return the value passed in.
     */
    public static ArrayList setAssetAdapterList(AssetTracking assetTracking, ArrayList assetItemArrayList) {
        assetTracking.assetAdapterList = assetItemArrayList;
        return assetItemArrayList;
    }

    public static ArrayList getAssetAdapterList(AssetTracking assetTracking) {
        return assetTracking.assetAdapterList;
    }

    public static void openAssetSurveyFor(AssetTracking assetTracking, AssetItem selection) {
        assetTracking.openAssetSurvey(selection);
    }

    public static void showPromptFor(AssetTracking assetTracking, String strMessage, String yes, int state) {
        assetTracking.showPrompt(strMessage, yes, state);
    }

    public static void showAssetOptionsFor(AssetTracking assetTracking, CharSequence[] options, int position) {
        assetTracking.showAssetOptions(options, position);
    }

    /**
     * Changing this between a camera launch and its result changes the file name the result looks
     * for.
     */
    public static int setCaptureIndex(AssetTracking assetTracking, int captureIndex) {
        assetTracking.captureIndex = captureIndex;
        return captureIndex;
    }

    public static int setCaptureCategory(AssetTracking assetTracking, int captureCategory) {
        assetTracking.captureCategory = captureCategory;
        return captureCategory;
    }

    /**
     * The camera launch and result both read the asset set here.
     */
    public static AssetItem setSelectedAsset(AssetTracking assetTracking, AssetItem assetItem) {
        assetTracking.selectedAsset = assetItem;
        return assetItem;
    }

    public static AssetItem getSelectedAsset(AssetTracking assetTracking) {
        return assetTracking.selectedAsset;
    }

    public static String getScreenName(AssetTracking assetTracking) {
        return assetTracking.screenName;
    }

    public static int getSelectedAssetId(AssetTracking assetTracking) {
        return assetTracking.selectedAssetId;
    }

    public static int setSelectedAssetId(AssetTracking assetTracking, int selectedAssetId) {
        assetTracking.selectedAssetId = selectedAssetId;
        return assetTracking.selectedAssetId;
    }

    /**
     * Holds the last bitmap decoded by the background loader.
     */
    public static Bitmap getCapturedBitmap(AssetTracking assetTracking) {
        return assetTracking.capturedBitmap;
    }

    public static Bitmap setCapturedBitmap(AssetTracking assetTracking, Bitmap capturedBitmap) {
        assetTracking.capturedBitmap = capturedBitmap;
        return assetTracking.capturedBitmap;
    }

    /**
     * Runs the decode on the calling thread; the display size comes from the activity's window
     * manager.
     */
    public static Bitmap loadCapturedBitmap(AssetTracking assetTracking) {
        return assetTracking.loadCapturedBitmap();
    }

    public static RelativeLayout getCapturePhotoLayout(AssetTracking assetTracking) {
        return assetTracking.capturePhotoLayout;
    }

    //endregion

}
