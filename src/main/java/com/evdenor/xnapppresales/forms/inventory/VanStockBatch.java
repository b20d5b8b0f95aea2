/*
 * Sets the van stock tab layout and reads the TabType intent extra into tabType, defaulting to 0
 * when it is absent.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.os.Bundle;
import android.widget.ListView;

import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

/**
 * VanStockBatch shows the van stock tab layout for batch details.
 * The TabType intent extra identifies the tab type.
 */
public class VanStockBatch extends XnappBaseActivity {

    /**
     * Tab type, 0 until initViews reads the TabType extra.
     */
    public int tabType;

    public VanStockBatch() {
        tabType = 0;
    }

    public final void initViews() {
        try {
            tabType = this.getIntent().getIntExtra("TabType", 0);
            ListView vanStockList = findViewById(R.id.listVanstock);
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, VanStockBatch.class.getSimpleName());
        }
    }

    public final void bindData() {
        try {
            if (tabType != 0) {
                int type = tabType;
            }
        } catch (Exception ex) {
            AppLogger.logException("setData", ex, VanStockBatch.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is set before initViews so that its views can be found.
            setContentView(R.layout.vanstock_tab_layout);

            initViews();
            bindData();
        } catch (Exception err) {
            AppLogger.logException("onCreate", err, VanStockBatch.class.getSimpleName());
        }
    }
}
