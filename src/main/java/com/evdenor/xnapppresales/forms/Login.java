/*
 * Presents the sign-in screen, prefilled with the stored salesman id, and accepts the user only
 * when both fields equal the values held by SalesmanRepository. A login attempt, from the
 * debounced button or from Enter in the password field, goes through checkLegacyApp first. That
 * gate may stop on low storage or open a store listing before processLogin compares the
 * credentials. On a match with route type 4 it also records the start of day and the call summary,
 * then finishes with RESULT_OK, either directly or, when consent was never accepted, after the
 * consent dialog. Back asks for confirmation and finishes with RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.DebouncedClickListener;
import app.data.CallSummaryDao;
import app.data.LocationConfig;
import app.data.RouteSession;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.StartDayManager;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

/**
 * Implements OnKeyListener so that initialize can register this activity on the password field.
 */
public class Login extends XnappBaseActivity implements View.OnKeyListener {
    public EditText usernameField;
    public EditText passwordField;
    /**
     * Flips on each Enter event from the password field, so only the first event of each pair runs
     * processLogin; it starts as false.
     */
    public boolean keyHandled;

    /**
     * Gate that runs before every login attempt. The storage check comes first: when free internal
     * memory in MB is positive but below the value from LocationConfig.getSyncInterval(), it shows
     * the low-memory alert and returns without logging in, and a reading of 0 or less skips the
     * check. The appPSMode string and the authorized flag then pick one of three paths. Mode "0"
     * with flag 1 opens a store page and never calls processLogin. Mode "1" with flag 0 shows a
     * notice whose OK button logs in. Every other combination logs in at once.
     */
    public final void checkLegacyApp() {
        try {
            //check storage space first.
            long storageSpace = AppUtils.getAvailableInternalMemoryMb();

            if (storageSpace > 0 && LocationConfig.getSyncInterval() > storageSpace) {
                AppLogger.writeTaggedLog("DeviceMinimumStorage: " + LocationConfig.getSyncInterval() + ":: Available Storage : " + storageSpace, getClass().getSimpleName(), Log.VERBOSE, "NAV");
                AppUtils.showAlertDialog(Login.this, Login.this.getString(R.string.Msg_LowMemory), Login.this.getString(R.string.Msg_Disp_AlertLowMemory));

                return;
            }

            if (getString(R.string.appPSMode).equals("0") && RouteSettings.getAuthorizedFlag() == 1) {
                try {
                    // The market: scheme is tried first; when no activity handles it, the
                    // ActivityNotFoundException leads to the web URL with the same id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LocationConfig.getPosServerUrl())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                            LocationConfig.getPosServerUrl())));
                }
            } else if (getString(R.string.appPSMode).equals("1") && RouteSettings.getAuthorizedFlag() == 0) {
                AlertDialog.Builder obB = new AlertDialog.Builder(this);

                obB.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_NonAuthorized_Version))
                        .setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int webSettings) {
                                processLogin();
                            }
                        }).show();
            } else {
                processLogin();
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by the fallback startActivity, is only logged
            // and the user stays on this screen.
            AppLogger.logException("checkLegacyApp", ex, Login.class.getSimpleName());
        }
    }

    /**
     * Must run after setContentView, because every view is looked up by id. The steps run in
     * sequence inside one try, so an exception at any step is logged and all later steps are
     * skipped.
     */
    public final void initialize() {
        try {
            usernameField = findViewById(R.id.txtUserName);
            usernameField.setText(SalesmanRepository.getSalesmanId());

            passwordField = findViewById(R.id.txtPassword);
            // The username is already filled in, so focus goes straight to the password.
            passwordField.requestFocus();

            Button loginBtn = findViewById(R.id.btnLogin);
            // DebouncedClickListener forwards the click to onSafeClick. The log line is written
            // after checkLegacyApp returns, which may already have called finish.
            loginBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View view) {
                    checkLegacyApp();
                    AppLogger.writeTaggedLog("Login - ButtonClick", getClass().getSimpleName(), Log.DEBUG, "NAV");
                }
            });

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String appFullVersion = pInfo.versionName;
            // versionName is split around ".B": for "3.2.1.B45" the name is "3.2.1". If ".B" is
            // absent, indexOf returns -1 and substring throws, so the labels, key listener and
            // logos below are left unset.
            String appVersionName = appFullVersion.substring(0, appFullVersion.indexOf(".B"));
            // Takes the text after the first "B" anywhere in the string; for "3.2.1.B45" the build
            // is "45".
            String appVersionBuild = appFullVersion.substring(appFullVersion.indexOf("B") + 1, appFullVersion.length());

            ((TextView) findViewById(R.id.tvVersionNo)).setText(getString(R.string.LblText_Version) + " : " + appVersionName);
            ((TextView) findViewById(R.id.tvBuildNo)).setText(getString(R.string.LblText_Build) + " : " + appVersionBuild);

            // Only the password field gets this listener, so Enter there is what reaches onKey.
            passwordField.setOnKeyListener(this);

            ImageView imgBanner = findViewById(R.id.imgLogo);
            // Route type 4 shows the presales banner; any other value shows the van sales banner.
            if(RouteSession.getRouteType() == 4){
                imgBanner.setImageResource(R.drawable.logo_xnapp_presales);
            } else {
                imgBanner.setImageResource(R.drawable.logo_xnapp_vansales);
            }

            // The logo is made visible first, then either given a background for one of the two
            // license-note cases or hidden again.
            findViewById(R.id.imgCompanyLogo).setVisibility(View.VISIBLE);

            // The exact match with AppConstants.phLicensePrefix is checked before the "UL_"
            // prefix, so it wins even when that value also starts with "UL_".
            if (LocationConfig.getLicenseNote().equals(AppConstants.phLicensePrefix)) {
                findViewById(R.id.imgCompanyLogo).setBackgroundResource(R.drawable.logo_ph_le);
            } else if (LocationConfig.getLicenseNote().startsWith("UL_")) {
                findViewById(R.id.imgCompanyLogo).setBackgroundResource(R.drawable.logo_le);
            } else {
                findViewById(R.id.imgCompanyLogo).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, Login.class.getSimpleName());
        }
    }

    /**
     * Has three outcomes. An empty username shows an alert and refocuses that field. A username
     * and password matching the stored salesman id and password log the user in. Any other pair
     * shows an alert and refocuses the password, leaving the typed username as it is.
     */
    public final void processLogin() {
        try {
            if (this.usernameField.getText().toString().equals("")) {
                AppUtils.showAlertDialog(this, getString(R.string.Msg_InvalidEntry), getString(R.string.Msg_EnterUserNamePwd));

                this.usernameField.requestFocus();

                return;
            } else if (this.usernameField.getText().toString().equals(String.valueOf(SalesmanRepository.getSalesmanId())) && this.passwordField.getText().toString().equals(SalesmanRepository.getPassword())) {
                // For route type 4, the start-of-day and call summary records are saved as soon as
                // the credentials match and before the consent check, so they are written even
                // when the consent dialog appears next.
                if(RouteSession.getRouteType() == 4){
                    StartDayManager startDayManager = new StartDayManager(this);
                    startDayManager.saveStartDay();

                    //Pre-Sales
                    CallSummaryDao callSummaryDao = new CallSummaryDao(this);
                    callSummaryDao.setCallSummaryDetails();
                }

                // While the ConsentAcceptance preference is false, the login completes through the
                // consent dialog's Accept button, which sets the result, logs and finishes by
                // itself.
                if (!AppUtils.getConfigBoolean("ConsentAcceptance", this)) {
                    showConsentDialog();
                    return;
                }
                // RESULT_OK tells the caller the user signed in; showConsentDialog repeats this
                // result and the same route and tenant log line.
                setResult(RESULT_OK);

                AppLogger.writeLevelLog("Login - RouteKey:" + RouteSession.getRouteKey() + ",RouteCode:" + RouteSettings.getRouteCode() + ",TenantCode:" + LocationConfig.getTenantCode(),
                        getClass().getSimpleName(), 1);

                finish();

                return;
            } else {
                AppUtils.showAlertDialog(this, getString(R.string.Msg_InvalidEntry), getString(R.string.Msg_IncorrectUserNamePWD));

                passwordField.requestFocus();

                return;
            }
        } catch (Exception ex) {
            AppLogger.logException("processLogin", ex, Login.class.getSimpleName());
        }
    }

    /**
     * Yes disables its own button, sets RESULT_CANCELED and finishes. No has no listener, so it
     * only closes the dialog and leaves the login screen open.
     */
    public final void confirmExit() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_ExitQues)).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                AppLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                //Prevent duplicate clicks
                Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setEnabled(false);

                setResult(RESULT_CANCELED);

                finish();
            }
        }).setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    /**
     * The dialog cannot be closed with Back or by tapping outside, so Accept is the only way on.
     * Accept stores ConsentAcceptance as true, which makes later logins skip this dialog, then
     * completes the login the same way processLogin does.
     */
    public final void showConsentDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog_consent_page);
            final Button btnAccept = ((Button) dialog.findViewById(R.id.btn_Accept));
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.saveBooleanPref("ConsentAcceptance", true, Login.this);

                    setResult(RESULT_OK);

                    AppLogger.writeLevelLog("Login - RouteKey:" + RouteSession.getRouteKey() + ",RouteCode:" + RouteSettings.getRouteCode() + ",TenantCode:" + LocationConfig.getTenantCode(),
                            getClass().getSimpleName(), 1);

                    finish();

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            AppLogger.logException("showConsentDialog", ex, Login.class.getSimpleName());
        }
    }

    /**
     * Runs the same gate as the debounced listener when given the login button; any other view is
     * ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            checkLegacyApp();
            AppLogger.writeTaggedLog("Login - ButtonClick", Login.class.getSimpleName(), Log.DEBUG, "NAV");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // When AppUtils.checkActivityLoaded reports true, the activity finishes before any
            // layout is set, so initialize never runs.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();

                return;
            }

            setContentView(R.layout.login);

            initialize();

            AppLogger.writeTaggedLog("Login - onCreate", getClass().getSimpleName(), Log.VERBOSE, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, Login.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "Login - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKey(View aView, int keyCode, KeyEvent anEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (aView.getId() == R.id.txtPassword) {
                if (!keyHandled) {
                    processLogin();
                    keyHandled = true;
                    return true;
                } else {
                    keyHandled = false;
                    return true;
                }
            } else {
                keyHandled = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
