/*
 * Lets the user choose which of three file groups to upload (index 0 database, 1 log, 2 image) and
 * a level for each, then checks the web service connection and uploads on a background thread.
 * Three switches mirror their state into checkedFlags and three spinners write uploadLevels, both
 * indexed the same way. The toolbar next item calls checkConnectivityAndUpload, which shows a
 * progress dialog, stores connectivityResult and uploadResult from a worker thread and posts
 * messages 0 and 1 to messageHandler. The handler updates or closes the dialog and shows an alert
 * whose OK button closes the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.LogUploader;
import app.background.HttpConnections;

import com.evdenor.xnappsales.ulca.R;

public class UploadLogsActivity extends XnappBaseActivity {

    //region FIELDS
    public boolean[] checkedFlags;
    /**
     * Level per group, in the same index order as checkedFlags: 1 to 3 from the spinner, or -1 for
     * the All entry; initViews starts each at 2 before the spinner listeners overwrite them.
     */
    public int[] uploadLevels;
    public Spinner dbSpinner, logSpinner,imageSpinner;
    /**
     * Written by the worker thread in checkConnectivityAndUpload and read by messageHandler after
     * the matching message is posted, so each is set before the handler looks at it.
     */
    public String uploadResult = "", connectivityResult = "";
    /**
     * Created in checkConnectivityAndUpload; message 0 on a passed check and message 2 call
     * setMessage on it without a null check, so they rely on it having been shown first.
     */
    public ProgressDialog progressDialog;
    //endregion

    //region METHODS

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        // Only the next toolbar item is handled; false for other ids leaves them to the caller. An
        // exception is logged and the method still returns true, reporting the item as handled.
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    checkConnectivityAndUpload();
                    return true;
                default:
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, UploadLogsActivity.class.getSimpleName());
        }
        return true;
    }

    /**
     * The Handler is built in a field initializer, so it is bound to the thread that creates the
     * activity, the main thread, and dialog work in it runs there. Message 0 follows the
     * connectivity check, 1 follows the upload, and 2 only changes the dialog text.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            int messageId = msg.what;
            try {
                switch (messageId) {
                    case 0:
                        // On a passed check the dialog stays open with new text, since the worker
                        // goes on to upload and will post message 1. Otherwise the dialog is
                        // closed and the connectivity text itself is shown, because no message 1
                        // follows.
                        if (UploadLogsActivity.this.connectivityResult.equals(getString(R.string.LblText_InternetPassed))) {
                            progressDialog.setMessage(getString(R.string.Msg_UploadingLogFile));
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            new AlertDialog.Builder(UploadLogsActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.upload_log))
                                    .setMessage(connectivityResult)
                                    .setNeutralButton(getString(R.string.Msg_Ok),
                                            new LogUploadOkListener()
                                    ).show();
                        }
                        break;
                    case 1:
                        String uploadStatus = "";
                        // SUCCESS is matched ignoring case; 25, 26, 27 and 31 are matched exactly
                        // as decimal strings and mapped to the names beside them, so uploadResult
                        // "26" shows SYNCERROR_CONNECTIONERROR. Anything else, an empty string
                        // included, shows the generic failed text.
                        if (uploadResult.equalsIgnoreCase("SUCCESS")) {
                            uploadStatus = getString(R.string.uploadLogPath_Success);
                        } else if (uploadResult.equals(String.valueOf(26))) {
                            uploadStatus = "SYNCERROR_CONNECTIONERROR";
                        } else if (uploadResult.equals(String.valueOf(25))) {
                            uploadStatus = "SYNCERROR_INVALIDURL";
                        } else if (uploadResult.equals(String.valueOf(27))) {
                            uploadStatus = "SYNCERROR_WEBSERVICECALLERROR";
                        } else if (uploadResult.equals(String.valueOf(31))) {
                            uploadStatus = "SYNCERROR_NETWORKERROR";
                        } else {
                            uploadStatus = getString(R.string.uploadLogPath_Failed);
                        }
                        // The progress dialog closes before the result alert opens; that alert is
                        // not cancelable, so its OK button, which finishes the activity, is the
                        // only way out.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        new AlertDialog.Builder(UploadLogsActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.upload_log))
                                .setMessage(uploadStatus)
                                .setNeutralButton(getString(R.string.Msg_Ok),
                                        new UploadStatusOkListener()
                                ).show();
                        break;
                    case 2:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingLogFilePath));
                        break;
                }
            } catch (Exception ex) {
                FileLogger.logException("messageHandler", ex, UploadLogsActivity.class.getSimpleName());
            }
        }
    };

    /**
     * When AppUtils.checkActivityLoaded returns true the activity finishes before any layout is
     * set. Otherwise the layout, then the toolbar with the next item, then initViews run in that
     * order, because initViews looks its views up in that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppUtils.checkActivityLoaded(this)){
            finish();
            return;
        }
        setContentView(R.layout.uploadlogs_layout);

        setupToolbars(true, false, true,
                false, false, new int[]{R.id.item_next},
                new int[]{}, getString(R.string.upload_log));

        initViews();
    }

    public final void initViews() {
        try {
            // Flags start false and levels at 2; the listeners registered below replace these
            // values once setSelection and setChecked at the end of this method take effect.
            checkedFlags = new boolean[]{false, false,false};
            uploadLevels = new int[]{2, 2,2};
            Switch swDBFiles = (Switch) findViewById(R.id.swDBfiles);
            Switch swLogFiles = (Switch) findViewById(R.id.swLogfiles);
            Switch swImgFiles = (Switch) findViewById(R.id.swImgFiles);
            dbSpinner = (Spinner) findViewById(R.id.spinnerDbUpload);
            logSpinner = (Spinner) findViewById(R.id.spinnerLogUpload);
            imageSpinner = (Spinner) findViewById(R.id.spinnerImageUpload);
            // Positions 0 to 2 hold the labels 1 to 3 and position 3 the localized All label; one
            // adapter is shared by all three spinners.
            String[] strlevels = new String[]{"1", "2", "3", getString(R.string.Msg_All)};
            ArrayAdapter<String> dbAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, strlevels);
            dbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dbSpinner.setAdapter(dbAdapter);
            logSpinner.setAdapter(dbAdapter);
            imageSpinner.setAdapter(dbAdapter);

            dbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Each spinner has a button beside it that shows the chosen label; the level
                    // is then taken from that button's text.
                    Button dbButton = (Button) findViewById(R.id.btnspinnerDbUpload);
                    dbButton.setText(dbSpinner.getItemAtPosition(position).toString());
                    String dbVal = dbButton.getText().toString();
                    // The level is read back from the button label. -1 is stored only when that
                    // label equals the localized "All" label ignoring case; any other label goes
                    // through parseIntSafe.
                    if (dbVal != null && dbVal.equalsIgnoreCase(getString(R.string.Msg_All))) {
                        uploadLevels[0] = -1;
                    } else {
                        uploadLevels[0] = AppUtils.parseIntSafe(dbVal);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                    Button myButton = (Button) findViewById(
                            R.id.btnspinnerDbUpload);

                    // With nothing selected the button shows the item at position 1, the label 2,
                    // while uploadLevels keeps its last value.
                    String removeMethod = dbSpinner.getItemAtPosition(1)
                            .toString();
                    myButton.setText(removeMethod);
                }

            });

            // Same scheme as the database spinner, writing uploadLevels[1].
            logSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    Button dbButton = (Button) findViewById(R.id.btnspinnerLogUpload);
                    dbButton.setText(logSpinner.getItemAtPosition(position).toString());
                    String logVal = dbButton.getText().toString();
                    if (logVal != null && logVal.equalsIgnoreCase(getString(R.string.Msg_All))) {
                        uploadLevels[1] = -1;
                    } else {
                        uploadLevels[1] = AppUtils.parseIntSafe(logVal);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                    Button myButton = (Button) findViewById(
                            R.id.btnspinnerLogUpload);

                    String removeMethod = logSpinner.getItemAtPosition(1)
                            .toString();
                    myButton.setText(removeMethod);
                }

            });


            // Same scheme again, writing uploadLevels[2].
            imageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    Button dbButton = (Button) findViewById(R.id.btnspinnerImageUpload);
                    dbButton.setText(imageSpinner.getItemAtPosition(position).toString());
                    String imageVal = dbButton.getText().toString();
                    if (imageVal != null && imageVal.equalsIgnoreCase(getString(R.string.Msg_All))) {
                        uploadLevels[2] = -1;
                    } else {
                        uploadLevels[2] = AppUtils.parseIntSafe(imageVal);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                    Button myButton = (Button) findViewById(
                            R.id.btnspinnerImageUpload);

                    String removeMethod = logSpinner.getItemAtPosition(1)
                            .toString();
                    myButton.setText(removeMethod);
                }

            });
            // Position 2 is the label 3, so when the listeners run each level becomes 3, replacing
            // the starting 2.
            dbSpinner.setSelection(2);
            logSpinner.setSelection(2);
            imageSpinner.setSelection(2);
            // Each switch copies its state into its own slot of checkedFlags.
            swDBFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    checkedFlags[0] = isChecked;
                }
            });
            swLogFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    checkedFlags[1] = isChecked;
                }
            });
            swImgFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    checkedFlags[2] = isChecked;
                }
            });
            // Called after the listeners are attached so that a state change here reaches
            // checkedFlags; a listener fires only when the state actually changes.
            swDBFiles.setChecked(true);
            swLogFiles.setChecked(true);
            swImgFiles.setChecked(true);
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, UploadLogsActivity.class.getSimpleName());
        }
    }

    /**
     * The progress dialog is indeterminate and cannot be cancelled. The worker checks the
     * connection against AppConfig.webServiceUrl, posts message 0, and uploads only when the
     * result equals the internet-passed label, posting message 1 afterwards. checkedFlags and
     * uploadLevels are read on the worker as they stand at that moment.
     */
    public void checkConnectivityAndUpload() {
        try {

            progressDialog = ProgressDialog
                    .show(this, "", getString(R.string.Msg_Checking_Connectivity), true, false);
            new Thread(new Runnable() {

                public void run() {
                    connectivityResult = HttpConnections
                            .checkConnection(AppConfig.webServiceUrl, UploadLogsActivity.this);
                    // Posted before the upload begins, so the handler switches the dialog text
                    // while the upload runs.
                    messageHandler.sendEmptyMessage(0);
                    if (connectivityResult.equals(getString(R.string.LblText_InternetPassed))) {
                        LogUploader uploader = new LogUploader(UploadLogsActivity.this);
                        // The upload blocks this worker thread; its result is stored in the field
                        // before message 1 is posted, so the handler reads the finished value.
                        uploadResult = uploader.uploadLogs(0, checkedFlags,uploadLevels);
                        messageHandler.sendEmptyMessage(1);
                    }
                }

            }).start();
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, UploadLogsActivity.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy(){
        AppUtils.clearDestroyedActivity(this, "UploadLogsActivity - onDestroy");
        super.onDestroy();
    }

    /**
     * Back without repeat finishes the screen; every other key returns false without calling the
     * base class handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Each of these three handlers opens its spinner's list when the button beside it is clicked;
     * an exception is only logged.
     */
    public void spinnerDbClick(View v) {
        try {
            dbSpinner.performClick();
        } catch (Exception ex) {
            FileLogger.logException("spinnerDbClick", ex, UploadLogsActivity.class.getSimpleName());
        }
    }

    public void spinnerImageClick(View v) {
        try {
            imageSpinner.performClick();
        } catch (Exception ex) {
            FileLogger.logException("spinnerImageClick", ex, UploadLogsActivity.class.getSimpleName());
        }
    }

    public void spinnerLogClick(View v) {
        try {
            logSpinner.performClick();
        } catch (Exception ex) {
            FileLogger.logException("spinnerLogClick", ex, UploadLogsActivity.class.getSimpleName());
        }
    }

    //endregion

    private class LogUploadOkListener implements DialogInterface.OnClickListener {

        /**
         * The OK button is disabled before finish so a second tap cannot run this again while the
         * activity closes.
         */
        public void onClick(DialogInterface dialog, int which) {
            FileLogger.writeTaggedLog("Upload log - Ok clicked", LogUploadOkListener.class.getSimpleName(), 3,
                    "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            UploadLogsActivity.this.finish();
        }
    }

    private class UploadStatusOkListener implements DialogInterface.OnClickListener {

        /**
         * Same as the connectivity alert listener: disable the button, then close the screen.
         */
        public void onClick(DialogInterface dialog, int which) {
            FileLogger.writeTaggedLog("Upload status - Ok clicked", UploadStatusOkListener.class.getSimpleName(),
                    3, "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            UploadLogsActivity.this.finish();
        }
    }



}
