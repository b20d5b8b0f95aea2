/*
 * Displays one asset received as a Parcelable extra and records its verification together with the
 * route remark the user types. onCreate reads the asset before initViews and bindAssetDetails,
 * which need both the asset and the views they find. The done menu item and a left swipe both call
 * updateVerification, which saves the asset's id, customer, verified flag and the typed remark
 * through AssetRepository and then closes the screen. Menu item 111 opens the fault screen for the
 * same asset, and a right swipe closes without saving.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import app.data.AssetRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Description:
 * Shows the Details of Assets
 */
public class AssetDetails extends XnappBaseActivity {

    /**
     * Intent extra key under which callers place the asset; onCreate reads it back with
     * getParcelable.
     */
    public static String ASSET_DETAILS_KEY = "assetdetails";

    public EditText routeRemarkInput;

    public AssetMain.AssetsDetailsClass asset;
    public TextView codeView;
    public TextView brandingView;
    public TextView depthView;
    public TextView heightView;
    public TextView widthView;
    public TextView capacityView;
    public TextView serialNoView;
    public TextView modelView;
    public TextView makeView;
    public TextView issueDateView;
    public TextView valueView;
    public TextView serviceDateView;
    public TextView typeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (AppUtils.checkActivityLoaded(this)) {
                this.finish();
                return;
            }

            setContentView(R.layout.assetdetails_layout);
            // 111 and R.id.item_done are the menu ids that handleCustomMenuItem answers.
            setupToolbars(true, false, true, false,false, new int[]{111,R.id.item_done}, null, getString(R.string.TitleText_Asset));

            // A missing extras bundle throws here; the catch logs it and the views stay unbound.
            this.asset = getIntent().getExtras().getParcelable(ASSET_DETAILS_KEY);

            this.initViews();
            this.bindAssetDetails();
        } catch (Exception exception) {
            FileLogger.logException("onCreate", exception, AssetDetails.class.getSimpleName());
        }
    }

    /**
     * Description:
     * Called when the activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "AssetDetails - onDestroy");
        super.onDestroy();
    }

    /**
     * Description:
     * Called when the activity has become visible. (the user "can interact" with the activity)
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    /**
     * Description:
     * Called when the user presses action bar button or hard menu key
     * @param item Selected menu item
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Returns true for the two ids it handles and false for any other id. A failure inside
        // either action is logged and still reported as handled.
        try {
            switch (item.getItemId()) {
                case 111:
                    this.openFaultMain();
                    return true;
                case R.id.item_done:
                    this.updateVerification();
                    return true;
                default:
                    return false;
            }
        } catch (Exception exception) {
            FileLogger.logException("onOptionsItemSelected2", exception, AssetDetails.class.getSimpleName());
            return true;
        }
    }

    /**
     * Description:
     * Gives the access to go to the previous screen
     */
    @Override
    public void onSwipeRight() {
        this.finish();
    }

    /**
     * Description:
     * Gives access to go to the next screen
     */
    @Override
    public void onSwipeLeft() {
        this.updateVerification();
    }

    /**
     * Description:
     * Initialize & Set the Layout view to respective controls
     */
    public final void initViews() {
        try {
            this.codeView = findViewById(R.id.tVCode);
            this.typeView = findViewById(R.id.tVType);
            this.serialNoView = findViewById(R.id.tVSerialNo);
            this.modelView = findViewById(R.id.tVModel);
            this.makeView = findViewById(R.id.tVMake);
            this.issueDateView = findViewById(R.id.tVIssueDt);
            this.valueView = findViewById(R.id.tVValue);
            this.serviceDateView = findViewById(R.id.tVServiceDt);
            this.capacityView = findViewById(R.id.tVCapacity);
            this.widthView = findViewById(R.id.tVW);
            this.heightView = findViewById(R.id.tVH);
            this.depthView = findViewById(R.id.tVD);
            this.brandingView = findViewById(R.id.tVBranding);
            this.routeRemarkInput = findViewById(R.id.etRouteRemark);
        } catch (Exception exception) {
            FileLogger.logException("initialize", exception, AssetDetails.class.getSimpleName());
        }
    }

    /**
     * Description:
     * Set the respective data to views
     */
    public final void bindAssetDetails() {
        try {
            this.codeView.setText(this.asset.getAssetCode());
            this.typeView.setText(String.valueOf(this.asset.getType()));
            this.serialNoView.setText(this.asset.getSerialNo());
            this.modelView.setText(String.valueOf(this.asset.getModel()));
            this.makeView.setText(String.valueOf(this.asset.getMake()));
            // The date is shown as day/month/year with an English locale.
            this.issueDateView.setText(AppUtils.formatSimpleDate(this.asset.getIssueDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
            this.valueView.setText(String.valueOf(this.asset.getValue()));
            // The literal text Null marks an absent service date, which shows as an empty field.
            if (!this.asset.getServiceDate().equals("Null")) {
                this.serviceDateView.setText(AppUtils.formatSimpleDate(this.asset.getServiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
            }else
            {
                this.serviceDateView.setText("");
            }
            this.capacityView.setText(String.valueOf(this.asset.getCapacity()));
            this.widthView.setText(String.valueOf(this.asset.getWidth()));
            this.heightView.setText(String.valueOf(this.asset.getHeight()));
            this.depthView.setText(String.valueOf(this.asset.getDepth()));
            this.brandingView.setText(this.asset.getBranding());
            // The field starts out holding the saved remark; updateVerification reads the user's
            // edited text back from it.
            this.routeRemarkInput.setText(this.asset.getRouteRemark());
        } catch (Exception exception) {
            FileLogger.logException("setAssetDetails", exception, AssetDetails.class.getSimpleName());
        }
    }

    /**
     * Description:
     * Opens the fault screen of the asset
     */
    public void openFaultMain() {
        Intent intent = new Intent(this, AssetFaultMain.class);
        // Only the asset id is passed on, under the key AssetFaultMain reads.
        intent.putExtra(AssetFaultMain.ASSET_ID_KEY, this.asset.getAssetId());
        startActivity(intent);
    }

    /**
     * Description:
     * Saves the verification of the asset in the database
     */
    public void updateVerification() {
        try {
            Map<String, Map<String, String>> asset = new HashMap<String, Map<String, String>>();
            Map<String, String> assetVerification = new HashMap<String, String>();
            assetVerification.put("AssetID", String.valueOf(this.asset.getAssetId()));
            assetVerification.put("CustomerID", String.valueOf(this.asset.getCustomerId()));
            // IsVerified is copied from the asset as it was received, so the remark is the only
            // value here that the user can change.
            assetVerification.put("IsVerified", String.valueOf(this.asset.getIsVerified()));
            assetVerification.put("RouteRemark", this.routeRemarkInput.getText().toString());
            asset.put("Asset", assetVerification);

            AssetRepository assetRepository = new AssetRepository(this);
            // finish runs only after the save returns; if the save throws, the error is logged and
            // the screen stays open with the typed remark.
            assetRepository.saveAssetVerification(asset, 3);

            this.finish();
        } catch (Exception exception) {
            FileLogger.logException("updateAssetVerification", exception, AssetDetails.class.getSimpleName());
        }
    }
}
