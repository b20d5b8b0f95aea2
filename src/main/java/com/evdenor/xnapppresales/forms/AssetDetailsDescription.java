/*
 * Shows the stored description of one asset, looked up by the integer extra ASSETID. onCreate
 * finds the views first, and loadAssetDetails then fills them from the first row that
 * AssetRepository.getAssetDescription returns. If there is no row, the views keep whatever the
 * layout defines. A right swipe closes the screen and a left swipe does nothing.
 */
package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import app.data.AssetRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Description:
 * Shows the Details of Assets
 */
public class AssetDetailsDescription extends XnappBaseActivity {

    public int assetId;

    public TextView deploymentDateView, sizeView, capacityView, brandView, barcodeView, serialNoView, assetCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (AppUtils.checkActivityLoaded(this)) {
                this.finish();
                return;
            }

            setContentView(R.layout.assetdetails_description);
            setupToolbars(true, false, true, false,false, null, null, getString(R.string.TitleText_Asset));

            // Falls back to 0 when the extra is absent; a null extras bundle throws instead, which
            // is logged and leaves the screen unfilled.
            this.assetId = getIntent().getExtras().getInt("ASSETID", 0);

            this.initViews();
            this.loadAssetDetails();
        } catch (Exception exception) {
            FileLogger.logException("onCreate", exception, AssetDetailsDescription.class.getSimpleName());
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
     * Gives the access to go to the previous screen
     */
    @Override
    public void onSwipeRight() {
        this.finish();
    }

    /**
     * Description:
     * Swiping left has no action on this screen
     */
    @Override
    public void onSwipeLeft() {
    }

    /**
     * Description:
     * Initialize & Set the Layout view to respective controls
     */
    public final void initViews() {
        try {
            this.assetCodeView = findViewById(R.id.txtAssestcode);
            this.barcodeView = findViewById(R.id.txtBarcode);
            this.serialNoView = findViewById(R.id.txtSrNo);
            this.brandView = findViewById(R.id.txtBrand);
            this.capacityView = findViewById(R.id.txtCapacity);
            this.sizeView = findViewById(R.id.txtsize);
            this.deploymentDateView = findViewById(R.id.txtDeploymentDate);
        } catch (Exception exception) {
            FileLogger.logException("initialize", exception, AssetDetailsDescription.class.getSimpleName());
        }
    }

    /**
     * Description:
     * Set the respective data to views
     */
    public final void loadAssetDetails() {
        try {
            AssetRepository assetRepository = new AssetRepository(this);
            Cursor cursor = assetRepository.getAssetDescription(this.assetId);

            if (cursor != null) {
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    this.assetCodeView.setText(cursor.getString(cursor.getColumnIndex("AssetCode")));
                    this.barcodeView.setText(cursor.getString(cursor.getColumnIndex("EANNo")));
                    this.serialNoView.setText(cursor.getString(cursor.getColumnIndex("SerialNo")));
                    this.brandView.setText(cursor.getString(cursor.getColumnIndex("Branding")));
                    this.capacityView.setText(cursor.getString(cursor.getColumnIndex("Capacity")));
                    // The size field shows the AdditionalInfo column.
                    this.sizeView.setText(cursor.getString(cursor.getColumnIndex("AdditionalInfo")));

                    // The deployment date field shows the MaintenanceExpiryDate column, formatted
                    // as day/month/year.
                    this.deploymentDateView.setText(AppUtils.formatSimpleDate(cursor.getString(cursor.getColumnIndex("MaintenanceExpiryDate")), new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
                }

                // Closed whether or not a row was found.
                cursor.close();
            }
        } catch (Exception exception) {
            FileLogger.logException("setAssetDetails", exception, AssetDetailsDescription.class.getSimpleName());
        }
    }
}
