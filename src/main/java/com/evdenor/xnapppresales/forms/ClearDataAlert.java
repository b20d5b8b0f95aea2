/*
 * Shows a title-less, dialog-themed alert whose layout comes from clear_data_alert, and logs the
 * navigation; the OK button only finishes the activity.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

/**
 * ClearDataAlert: Shows the clear data alert, closed with its OK button.
 */
public class ClearDataAlert extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature must be called before setContentView. The theme is chosen from
			// the configured app theme.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(AppUtils.getDialogThemeResId(AppConfig.appTheme));
			setContentView(R.layout.clear_data_alert);
			AppLogger.writeTaggedLog("onCreate", getClass().getSimpleName(), 4, "NAV");
			findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			AppLogger.logException("onCreate", e,ClearDataAlert.class.getSimpleName());
		}
	}

}
