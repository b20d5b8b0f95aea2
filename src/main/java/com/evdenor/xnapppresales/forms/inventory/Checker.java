/*
 * Shows a login dialog that checks the entered user name and password with UserAuthenticator and
 * returns RESULT_OK to the caller on success, or RESULT_CANCELED on Cancel or Back. onCreate
 * applies the theme and calls initialize, which takes the role from the launching intent and sets
 * the title. The OK button runs processLogin. For roles 1 and 2 with tax mode 1, it also refuses
 * an account whose expiry date has passed.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.sales.report.UserAuthenticator;
import app.data.AppSettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.Calendar;

public class Checker extends Activity {
	/**
	 * Role passed to UserAuthenticator; initialize overwrites it from the intent extra.
	 */
	public byte userType = 0;
	public static String userTypeExtra = "UserType";

	public final void initialize() {
		try {
			// Falls back to 1 when the extra is absent, so the first title branch is taken.
			userType = getIntent().getByteExtra(userTypeExtra, (byte) 1);

			findViewById(R.id.linHeader).setVisibility(View.VISIBLE);
			TextView title = (TextView) findViewById(R.id.textView1);
			EditText et = (EditText) findViewById(R.id.etUserName);
			String titleText = "";
			// Any role other than 1 or 2 keeps the title text from the layout.
			if (userType == 1) {
				titleText = getString(R.string.TitleText_Checker);
				title.setText(titleText);
			} else if (userType == 2) {
				titleText = getString(R.string.TitleText_Supervisor);
				title.setText(titleText);
			}
			et.requestFocus();
		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, Checker.class.getSimpleName());
		}
	}

	public void setUserType(byte userType) {
		this.userType = userType;
	}

	public final void processLogin() {
		try {
			EditText etUserName = (EditText) findViewById(R.id.etUserName);
			EditText etPassword = (EditText) findViewById(R.id.etPassword);
			UserAuthenticator userObj = new UserAuthenticator(this);
			// Both fields are trimmed, so surrounding spaces never reach the check.
			userObj.setUserName(etUserName.getText().toString().trim());
			userObj.setPassword(etPassword.getText().toString().trim());
			userObj.setUserType(userType);
			if (userObj.checkUser()) {
				if ((userType == 1 || userType == 2)
						&& (AppSettings.getTaxMode() == 1)) {

					String nowC = AppUtils.formatCalendar(Calendar.getInstance(), true);
					// A negative day count counts as expired: the toast shows and the return skips
					// finish, so the dialog stays open.
					long days = AppUtils.calculateDaysDifference(userObj.getExpireDate(), nowC);
					if (days < 0) {
						Toast.makeText(this, R.string.Msg_password_Expired, Toast.LENGTH_SHORT).show();
						return;
					} else {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
					}
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				finish();
			} else {
				// On failed credentials the dialog stays open for another try.
				AppUtils.showAlertDialog(this, getString(R.string.LblText_Password), getString(R.string.Msg_IncorrectUserNamePWD));
			}
		} catch (Exception ex) {
			FileLogger.logException("processLogin", ex, Checker.class.getSimpleName());
		}
	}

	public void onToggleStatusbar(View view) {

	}

	public void btnCancel(View view) {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public void btnOk(View view) {
		processLogin();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView for the dialog styling to
		// apply.
		setTheme(AppUtils.getDialogThemeResId(AppConfig.defaultTheme));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checker);

		try {
			initialize();
		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, Checker.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeat, cancels; other keys return false as
		// unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return false;
	}
}
