package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppLogger;

import com.evdenor.xnappsales.ulca.R;

/**
 * Shows the application name, its version and build (the version name reads "version.Bbuild", as
 * the sync screen splits it) and the device id the sync uses.
 */
public class About extends XnappBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.about);
            setupToolbars(false, false, true, false, false, null, null, getString(R.string.MsgTitle_About));

            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String versionNo = versionName;
            String buildNo = "";
            int buildAt = versionName.indexOf(".B");
            if (buildAt >= 0) {
                versionNo = versionName.substring(0, buildAt);
                buildNo = versionName.substring(buildAt + 2);
            }
            ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.app_name));
            ((TextView) findViewById(R.id.tvVersionNo)).setText(getString(R.string.LblText_Version) + " : " + versionNo);
            ((TextView) findViewById(R.id.tvBuildNo)).setText(getString(R.string.LblText_Build) + " : " + buildNo);
            ((TextView) findViewById(R.id.tvDeviceId)).setText(AppConfig.deviceId == null ? "" : AppConfig.deviceId);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, About.class.getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
