/*
 * Shows a numeric token and accepts a password computed from that token, a mode digit and the
 * current UTC date. setPasswordLabel creates the token and maps the caller's password type to a
 * label and a mode. comparePassword rebuilds the expected password with generatePassword. On a
 * match it sets RESULT_OK and finishes; otherwise it shows an error dialog. The static
 * passwordMode and passwordResult are shared across instances: initialize resets passwordResult,
 * and only certain matches set it to 2 or 3. Backing out or swiping right resets the
 * RouteDeviation preference to 0 before the screen closes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import app.data.PricingSettings;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.Calendar;
import java.util.Random;

/**
 * DynamicPassword
 * Shows a token and checks the password derived from the token and the current date.
 */

public class DynamicPassword extends XnappBaseActivity {

    /**
     * Intent extra key read in initialize; when the extra is missing, the type stays -1.
     */
    public static String EXTRA_PASSWORD_TYPE = "PasswordType";

    public TextView labelView;
    public EditText passwordInput;
    public TextView tokenView;

    public int passwordType = -1;
    public String token = "";
    public static int passwordMode = -1;
    public static int passwordResult = 0;

    /**
     * Appends the mode digit to the token, sums each prefix multiplied by its length, adds the
     * yyMMdd UTC date as a number, and reverses the digits of the result. For token "12" and mode
     * 0, "120" gives 1*1 + 2*12 + 3*120 = 385, and for a date number D the password is the digits
     * of 385 + D reversed. Because of the UTC date, the expected password changes at UTC midnight.
     * A sum ending in zero, such as 1230, reverses to "0321", so the leading zero must be typed.
     */
    public final String generatePassword(int passwordMode) {
        try {
            String tokenNo = token;
            String password = "";
            int sum = 0;

            tokenNo += String.valueOf(passwordMode);

            for (int i = 1; i <= tokenNo.length(); i++) {
                int no = AppUtils.parseIntSafe(tokenNo.substring(0, i));
                sum = sum + (i * no);
            }
            sum += AppUtils.parseIntSafe(AppUtils.formatUtcDate("yyMMdd"));

            password = new StringBuffer(String.valueOf(sum)).reverse().toString();

            return password;
        } catch (Exception ex) {
            FileLogger.logException("generatePassword", ex, DynamicPassword.class.getSimpleName());
            return "";
        }
    }

    /**
     * Builds a single-button alert whose message depends on matched. Its OK handler logs the tap,
     * disables the button and dismisses the dialog.
     */
    public final void showMessageDialog(boolean matched) {

        try {
            String pwdNotMatchMesg = getString(R.string.Msg_IncorrectPWD);
            String titleText = getString(R.string.TitleText_AppName);
            String passwordMatchMessage = getString(R.string.Msg_PasswordMatch);
            String confirmMessage = "";

            if (matched) {
                confirmMessage = passwordMatchMessage;
            } else {
                confirmMessage = pwdNotMatchMesg;
            }

            new AlertDialog.Builder(DynamicPassword.this)
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle(titleText)
                    .setMessage(confirmMessage)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            FileLogger.writeTaggedLog("password - Ok clicked", getClass().getSimpleName(), 3, "NAV");

                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).show();

        } catch (Exception ex) {
            FileLogger.logException("showMessageDialog", ex, DynamicPassword.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case R.id.item_done:
                    submit();
                    break;
                default:
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, DynamicPassword.class.getSimpleName());
        }
        return true;
    }

    @Override
    public void onSwipeLeft() {
        submit();
    }

    @Override
    public void onSwipeRight() {
        // Like the back key, swiping right clears the RouteDeviation preference and then closes
        // without setting a result.
        AppUtils.saveIntPref("RouteDeviation", 0, DynamicPassword.this);
        finish();
    }

    public void submit() {
        comparePassword();
    }

    public final void comparePassword() {

        try {
            String inputText = passwordInput.getText().toString();

            // Type -1, meaning no extra was passed, accepts either of two passwords and ignores
            // passwordMode. Mode 0 sets the result to 2. Mode 1 sets it to 3 and also stores the
            // force-GPS-off setting as 2.
            if (passwordType == -1) {
                String nextPlanPasswordStr = generatePassword(0);
                String defaultPasswordStr = generatePassword(1);

                if (inputText.equals(nextPlanPasswordStr)) {
                    passwordResult = 2;
                } else if (inputText.equals(defaultPasswordStr)) {
                    passwordResult = 3;
                    PricingSettings.setForceGpsOff(this, (byte) 2);
                } else {
                    showMessageDialog(false);
                }

                // passwordResult is reset to 0 in initialize, so after a failed attempt it is
                // still 0 and the screen stays open.
                if (passwordResult == 2 || passwordResult == 3) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

            } else if (passwordMode >= 0 && passwordMode <= 7) {

                String Password = generatePassword(passwordMode);
                if (inputText.equals(Password)) {

                    // Only types 6 and 7 record a result code. Other types still finish with
                    // RESULT_OK, while passwordResult stays 0.
                    if (passwordType == 6 && passwordMode == 1) {
                        passwordResult = 3;
                    } else if (passwordType == 7 && passwordMode == 0) {
                        passwordResult = 2;
                    }

                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    showMessageDialog(false);
                }
            } else {
                showMessageDialog(false);
            }
        } catch (Exception ex) {
            FileLogger.logException("comparepassword", ex, DynamicPassword.class.getSimpleName());
        }
    }

    public final void initialize() {
        try {
            labelView = (TextView) findViewById(R.id.txtLabel);
            tokenView = (TextView) findViewById(R.id.txtPassword);
            passwordInput = (EditText) findViewById(R.id.edtPassword);

            passwordType = getIntent().getIntExtra(EXTRA_PASSWORD_TYPE, -1);
            passwordResult = 0;
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, DynamicPassword.class.getSimpleName());
        }
    }

    public final void setPasswordLabel() {
        try {
            // nextInt(8999) + 1000 gives 1000 to 9998, and the clock part adds at most 23 + 59 +
            // 59 + 999 = 1140, so the token lies between 1000 and 10138.
            int randomNumber = new Random().nextInt(8999) + 1000;
            Calendar cal = Calendar.getInstance();
            long current = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND);
            token = String.valueOf(current + randomNumber);

            tokenView.setText(getString(R.string.LblText_PwdTokenNo) + " : " + token);
            // Types 6 and 7 map to modes 1 and 0, the same two modes that the default check uses.
            // Any type outside 0 to 7, including -1, falls to the default label and mode 0.
            switch (passwordType) {
                default:
                    labelView.setText(getString(R.string.LblText_CustGPSPwd));
                    passwordMode = 0;
                    break;
                case 0:
                    labelView.setText(getString(R.string.LblText_BS));
                    passwordMode = 2;
                    break;
                case 1:
                    labelView.setText(getString(R.string.LblText_RD));
                    passwordMode = 3;
                    break;
                case 2:
                    labelView.setText(getString(R.string.LblText_JP));
                    passwordMode = 4;
                    break;
                case 3:
                    labelView.setText(getString(R.string.LblText_VOID));
                    passwordMode = 5;
                    break;
                case 4:
                    labelView.setText(getString(R.string.LblText_RETURNPWD));
                    passwordMode = 6;
                    break;
                case 5:
                    labelView.setText(getString(R.string.LblText_CC));
                    passwordMode = 7;
                    break;
                case 6:
                    labelView.setText(getString(R.string.LblText_R));
                    passwordMode = 1;
                    break;
                case 7:
                    labelView.setText(getString(R.string.LblText_C));
                    passwordMode = 0;
                    break;
            }
        } catch (Exception ex) {
            FileLogger.logException("setPasswordLabel", ex, DynamicPassword.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.dynamicpassword_layout);

        setupToolbars(true, true, true, false, false, new int[]{R.id.item_done}, new int[]{}, getString(R.string.TitleText_GetPassword));

        // Must run before setPasswordLabel, which switches on the passwordType read here.
        initialize();

        setPasswordLabel();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "DynamicPassword - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppUtils.saveIntPref("RouteDeviation", 0, DynamicPassword.this);
            finish();
            return true;
        }
        return false;
    }

}
