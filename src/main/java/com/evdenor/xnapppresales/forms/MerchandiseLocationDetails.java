/*
 * Shows the fields of one merchandise location, taken from a StockDetails parceled into the
 * launching intent under MerchandiseStockCheck.locationDetailKey. onCreate sets the layout, then
 * initViews finds the seven text views and populateDetails fills them; the order matters because
 * populateDetails writes into the views that initViews assigns. A swipe in either direction closes
 * the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

public class MerchandiseLocationDetails extends XnappBaseActivity {
    public TextView type, name, locInStore, width, height, depth, description;

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onSwipeLeft() {
        closeScreen();
    }

    public void closeScreen() {
        MerchandiseLocationDetails.this.finish();
    }

    public final void initViews() {
        try {
            type = (TextView) findViewById(R.id.tvType);
            name = (TextView) findViewById(R.id.tvName);
            locInStore = (TextView) findViewById(R.id.tvLocInStore);
            width = (TextView) findViewById(R.id.tvwidth);
            height = (TextView) findViewById(R.id.tvheight);
            depth = (TextView) findViewById(R.id.tvDepth);
            description = (TextView) findViewById(R.id.tvDescription);
        } catch (Exception e) {
            AppLogger.logException("initialize", e, MerchandiseLocationDetails.class.getSimpleName());
        }
    }

    /**
     * Has no catch of its own. Missing extras or a missing StockDetails make b or stk null, and
     * the resulting exception propagates to onCreate, which logs it and leaves the views as
     * inflated. Width, height and depth are shown as the raw strings.
     */
    public final void populateDetails() {
        Bundle b = getIntent().getExtras();
        MerchandiseLocation.StockDetails stk = b.getParcelable(MerchandiseStockCheck.locationDetailKey);

        type.setText(stk.getLocationType());
        name.setText(stk.getLocationName());
        locInStore.setText(stk.getStoreLocation());
        width.setText(stk.getWidth());
        height.setText(stk.getHeight());
        depth.setText(stk.getDepth());
        description.setText(stk.getNotes());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sits inside the try, so any failure during setup, including one in
        // populateDetails, is logged rather than rethrown.
        try {
            super.onCreate(savedInstanceState);

            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.locationdetails_layout);
            setupToolbars(true, false, true, false, false,
                    new int[]{},
                    new int[]{},
                    getString(R.string.TitleText_LocationDetails));
            initViews();
            populateDetails();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, MerchandiseLocationDetails.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "MerchandiseLocationDetails - onDestroy");
        super.onDestroy();
    }
}
