package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.reports.order.CapQuotaTabFragment;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

/**
 * Details of one cap quota: its totals (total, utilised, balance) above the items it covers, both
 * shown by CapQuotaTabFragment (mode 1 and mode 0). The starter sets selectedCapQuota and
 * callingScreen before starting this screen; the fragments read them.
 */
public class CapQuotaDetailsMainV1 extends XnappBaseFragmentActivity {

    public static SelectedCapQuota selectedCapQuota;
    public static String callingScreen = "";

    /** The quota shown: its key, its total quota and the part already used. */
    public static class SelectedCapQuota {
        public String quotaKey;
        public double totalQuota;
        public double utilizedQuota;

        public SelectedCapQuota(String quotaKey, double totalQuota, double utilizedQuota) {
            this.quotaKey = quotaKey;
            this.totalQuota = totalQuota;
            this.utilizedQuota = utilizedQuota;
        }

        public String getQuotaKey() {
            return quotaKey;
        }

        public double getTotalQuota() {
            return totalQuota;
        }

        public double getUtilizedQuota() {
            return utilizedQuota;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cap_quota_details_main);
        try {
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            if (selectedCapQuota == null) {
                finish();
                return;
            }
            ((TextView) findViewById(R.id.txtCapQuotaTitle)).setText(getString(R.string.TitleText_CapQuota) + ": " + selectedCapQuota.getQuotaKey());
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frameCapQuotaSummary, CapQuotaTabFragment.newInstance(1, ""))
                        .add(R.id.frameCapQuotaItems, CapQuotaTabFragment.newInstance(0, ""))
                        .commit();
            }
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CapQuotaDetailsMainV1.class.getSimpleName());
        }
    }
}
