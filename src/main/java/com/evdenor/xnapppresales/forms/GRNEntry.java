package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;
import com.evdenor.xnappsales.ulca.R;

/**
 * GRN summary of a transfer order that InvoiceSalesV2 opens after the invoice summary finalised
 * it: shows the PO reference and the comments that InvoiceSummaryV2 returned in its result
 * extras. Done closes it.
 */
public class GRNEntry extends XnappBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");

            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.grn_entry);
            setupToolbars(false, false, true, false, false, new int[]{}, new int[]{}, getString(R.string.TitleText_GRN_Entry));

            String poReference = getIntent().getStringExtra(InvoiceSummaryV2.poReferenceExtra);
            String comments = getIntent().getStringExtra(InvoiceSummaryV2.commentsExtra);

            ((TextView) findViewById(R.id.tvGrnPoReference)).setText(getString(R.string.LblText_GRN_PoReference) + ": " + (poReference == null ? "" : poReference));
            ((TextView) findViewById(R.id.tvGrnComments)).setText(getString(R.string.LblText_GRN_Comments) + ": " + (comments == null ? "" : comments));

            findViewById(R.id.btnGrnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.writeTaggedLog("GRNEntry - Done clicked", GRNEntry.class.getSimpleName(), 3, "NAV");
                    finish();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, GRNEntry.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "GRNEntry - onDestroy");
        super.onDestroy();
    }
}
