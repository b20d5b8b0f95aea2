/*
 * Shows the last start-of-day download, end-of-day upload and midday upload times. It reads them
 * as stored config strings under the keys XnappSync defines and puts each one into its label.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

public class SyncStatus extends XnappBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncstatus);
        setupToolbars(false, false,
                true, false,
                false,new int[0],null,
                getString(R.string.LblText_SyncStatus));

        loadSyncTimes();
    }

    public final void loadSyncTimes(){

        try {
            // Each value is shown exactly as stored, with no parsing or formatting. If reading a
            // value or finding a label throws, the exception is logged and the remaining labels
            // are left unset.
            String sodSyncTime = AppUtils.getConfigValue(XnappSync.sodDownloadTimeKey, this);
            String eodSyncTime = AppUtils.getConfigValue(XnappSync.eodUploadTimeKey, this);
            String middaySyncTime = AppUtils.getConfigValue(XnappSync.middayUploadTimeKey, this);

            TextView tvdownloadtime = findViewById(R.id.tvLastDownloadtime);
            tvdownloadtime.setText(sodSyncTime);

            TextView tvuploadtime = findViewById(R.id.tvLastUploadtime);
            tvuploadtime.setText(eodSyncTime);

            TextView tvmiddaytime = findViewById(R.id.tvMiddaySynctime);
            tvmiddaytime.setText(middaySyncTime);

        } catch (Exception ex) {
            AppLogger.logException("loadData",ex,SyncStatus.class.getSimpleName());
        }
    }

}
