/*
 * Checks a server for a newer app package and app config file, and downloads them in the
 * background while the back key is held off. onCreate starts UpdateAppTask. Its background step
 * tries three version-list locations under AppConfig.downloadUrl in turn, route then location then
 * root, stopping at the first whose check returns true. Each matching line in the list is compared
 * with the installed version; when they differ, the file is fetched into the Downloads folder
 * under AppConstants.rootPath, and a fetched APK is handed to the package installer. Progress goes
 * through publishProgress: "-1" means show a spinner message, and any other value is a percentage
 * for the progress bar. onPostExecute closes the form with a result. The task and activity share
 * updateStarted, downloadSucceeded and apkFileName.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.Compressor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FrmUpdateApp extends Activity {

    public ProgressBar progressBar;
    public TextView statusText;
    public ProgressDialog progressDialog;
    /**
     * Reset at the start of ProcessUpdateApp and set true by applyUpdate once any listed version
     * differs; when it stays false, the up-to-date message is shown.
     */
    public boolean updateStarted = false;
    /**
     * Reflects only the last download applyUpdate attempted; here it is read only for logging.
     */
    public boolean downloadSucceeded = false;
    /**
     * Cleared each time a version list is read and set when an APK download succeeds; a non-empty
     * value triggers the install.
     */
    public String apkFileName = "";

    /**
     * Returns the given value under "LOGIN_SYNC_RESULT" with RESULT_OK whatever the value is, then
     * finishes.
     */
    public final void closeWithResult(Integer result) {
        try {
            AppLogger.logWithTag("Close form with result " + result, "UpdateApp");
            Intent intent = new Intent();
            intent.putExtra("LOGIN_SYNC_RESULT", result);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("Exception in CloseForm", ex, "UpdateApp");
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Sets the window type to a keyguard dialog before the window is attached by super.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces landscape again whenever the configuration changes, then reapplies the language.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // If checkActivityLoaded returns true, the activity finishes before the layout is set
            // or the task is started.
            if(AppUtils.checkActivityLoaded((Context)this)){finish();return;}

            setContentView(R.layout.updateapp);
            this.statusText = (TextView) this.findViewById(R.id.txtStatusUpdateApp);
            this.progressBar = (ProgressBar) this.findViewById(R.id.pBarDwnldLoginSync);
            new UpdateAppTask().execute();
        } catch (Exception ex) {
            AppLogger.logException("Exception in onCreate", ex, "UpdateApp");
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this,"FrmUpdateApp - onDestroy");
        super.onDestroy();
    }

    /**
     * Both keys return false without calling super, so the default back handling that would finish
     * the form never runs while the update is in progress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Checks for application updates and downloads them in the background.
    public class UpdateAppTask extends AsyncTask<Activity, String, Integer> {
        /**
         * Opens a spinner with the checking message and hides the bar and status text until the
         * first numeric progress value arrives.
         */
        @Override
        public void onPreExecute() {
            try {
                AppLogger.logWithTag("UpdateAppTask onPreExecute ", "UpdateApp");
                progressDialog = new ProgressDialog(FrmUpdateApp.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.Msg_status_chking_updates));
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(false);
                progressDialog.show();

                FrmUpdateApp.this.progressBar.setVisibility(View.INVISIBLE);
                FrmUpdateApp.this.statusText.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            } catch (Exception ex) {
                AppLogger.logException("Exception in onPreExecute", ex, "UpdateApp");
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            try {
                // values[0] "-1" replaces the dialog with a new spinner showing values[1]. Any
                // other value is parsed as a percentage: the dialog is dismissed and the bar shows
                // it, with values[1] as the status text. A non-numeric value other than "-1"
                // throws NumberFormatException, which is caught and logged.
                if (values[0].equals("-1")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new ProgressDialog(FrmUpdateApp.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(values[1]);
                    progressDialog.setCancelable(true);
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();

                    FrmUpdateApp.this.progressBar.setVisibility(View.INVISIBLE);
                    FrmUpdateApp.this.statusText.setVisibility(View.INVISIBLE);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    FrmUpdateApp.this.progressBar.setVisibility(View.VISIBLE);
                    FrmUpdateApp.this.statusText.setVisibility(View.VISIBLE);

                    FrmUpdateApp.this.progressBar.setProgress(Integer.parseInt(values[0]));
                    FrmUpdateApp.this.statusText.setText(values[1]);
                }

                super.onProgressUpdate(values);
            } catch (Exception ex) {
                AppLogger.logException("Exception in onProgressUpdate", ex, "UpdateApp");
            }
        }

        /**
         * Runs on the worker thread, so only publishProgress may touch the UI. The value passed to
         * onPostExecute is AppConstants.defaultResult both after ProcessUpdateApp returns and
         * after an exception.
         */
        @Override
        public Integer doInBackground(Activity... params) {
            //this method will be running on background thread so don't update UI from here
            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            AppLogger.logWithTag("UpdateAppTask doInBackground ", "UpdateApp");
            boolean _result;
            Integer iResult = AppConstants.defaultResult;
            try {
                _result = ProcessUpdateApp();
                iResult = AppConstants.defaultResult;
            } catch (Exception ex) {
                AppLogger.logException("Exception in doInBackground ", ex, "UpdateApp");
            }

            return iResult;
        }

        /**
         * Each fallback location is tried only when the previous checkVersionFile returned false.
         * When all three fail, the not-found message is published, and the 300 ms sleep keeps it
         * visible before onPostExecute closes the form.
         */
        public final boolean ProcessUpdateApp() {
            updateStarted = false;
            downloadSucceeded = false;
            try {
                // The installed versionName is later compared as text with the version parsed from
                // the list, ignoring case, so any difference triggers a download, including an
                // older version.
                String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                String requestUrl = AppConfig.downloadUrl + "/Route/" + RouteSettings.getRouteCode() + "/";
                AppLogger.logWithTag("processUpdateApp with requestUrl " + requestUrl, "UpdateApp");

                if (!checkVersionFile(requestUrl, appVersion))
                    if (!checkVersionFile(AppConfig.downloadUrl + "/Location/" + LocationConfig.getLocationCode() + "/", appVersion))
                        if (!checkVersionFile(AppConfig.downloadUrl + "/", appVersion)) {
                            publishProgress("-1", getResources().getString(R.string.Msg_status_update_not_found));

                            Thread.sleep(300L);
                        }
            } catch (Exception ex) {
                AppLogger.logException("Exception in ProcessUpdateApp ", ex, "UpdateApp");
                downloadSucceeded = false;
                return updateStarted;
            }
            return updateStarted;
        }

        /**
         * Downloads fileVersions.txt without progress into Downloads, then scans every line for
         * APK and config entries. Returns false when that download fails or no line names either
         * entry. Returns true otherwise, including when reading throws partway, since that
         * exception is swallowed.
         */
        public final boolean checkVersionFile(String requestUrl, String appVersion) {
            boolean bResult = false;
            boolean bDownloadSuccess = false;
            FileInputStream fis = null;
            try {
                bDownloadSuccess = downloadFile(requestUrl, "fileVersions.txt", false);
            } catch (Exception ex) {
                return false;
            }
            if (bDownloadSuccess) {
                try {
                    String filePath = AppConstants.rootPath + "/xnapppresales/Downloads/" + "fileVersions.txt";
                    bResult = false;
                    AppLogger.logWithTag("Reading fileversion " + filePath, "UpdateApp");
                    fis = new FileInputStream(filePath);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader br = new BufferedReader(isr);
                    String line = "";
                    String fileName = "";
                    String fileVersion = "";
                    apkFileName = "";
                    int lineStartIndex, lineEndIndex;
                    while ((line = br.readLine()) != null) {
                        String fileUrl = "";
                        AppLogger.logWithTag("Fileversion details " + line, "UpdateApp");
                        // Example: the line "XnappPreSales_2.3.1.apk" gives fileVersion "2.3.1",
                        // taken from after the 14-character prefix up to ".apk". fileUrl is
                        // requestUrl + "XnappPreSales_2.3.1.apk", and the file is saved locally as
                        // XnappPresales.apk. A line with the prefix but no ".apk" makes indexOf
                        // return -1, so substring throws and the scan ends.
                        if (line.contains("XnappPreSales_")) {
                            lineStartIndex = line.indexOf("XnappPreSales_");
                            lineEndIndex = line.indexOf(".apk");
                            fileVersion = line.substring(lineStartIndex + 14, lineEndIndex);
                            fileUrl = requestUrl + line.substring(lineStartIndex, lineEndIndex + 4);
                            fileName = "XnappPresales.apk";
                            if (!fileVersion.equals("")) {
                                applyUpdate(fileUrl, fileVersion, appVersion, fileName, null);
                            }
                            bResult = true;
                        }
                        // Same parsing with the 24-character config prefix:
                        // "xnapppresales_appconfig_7.xml" yields "7", which is compared with
                        // AppConfig.appConfigVersion. The file is saved as
                        // XnappPresales_appConfig.xml, and the external storage path is passed on
                        // as the extract destination.
                        if (line.contains("xnapppresales_appconfig_")) {
                            lineStartIndex = line.indexOf("xnapppresales_appconfig_");
                            lineEndIndex = line.indexOf(".xml");
                            String configVersion = AppConfig.appConfigVersion;
                            fileVersion = line.substring(lineStartIndex + 24, lineEndIndex);
                            fileUrl = requestUrl + line.substring(lineStartIndex, lineEndIndex + 4);
                            fileName = "XnappPresales_appConfig.xml";
                            if (!fileVersion.equals("")) {
                                applyUpdate(fileUrl, fileVersion, configVersion, fileName, Environment.getExternalStorageDirectory().getPath());
                            }
                            bResult = true;
                        }
                    }

                    AppLogger.logWithTag("mbDownloadSuccess,mstrApkFileName,mbResult " + downloadSucceeded + "," + apkFileName + "," + updateStarted, "UpdateApp");
                    // Installation waits until the whole list is read, so a config update in the
                    // same list is downloaded before the installer opens.
                    if (!apkFileName.equals("")) {
                        publishProgress("-1", getResources().getString(R.string.Msg_status_install_newversion) + apkFileName);
                        Thread.sleep(300L);
                        installApp(apkFileName, FrmUpdateApp.this);
                    }
                    // Returning false here lets ProcessUpdateApp try the next location. Otherwise
                    // the up-to-date message appears only when no listed version differed.
                    if (!bResult) return false;
                    if (!updateStarted) {
                        publishProgress("-1", getResources().getString(R.string.Msg_status_appversion_uptodate));
                        Thread.sleep(300L);
                    }
                } catch (Exception ex) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Downloads only when the versions differ, ignoring case. updateStarted is set before the
         * download, so even a failed download suppresses the up-to-date message. Publishing "0"
         * first switches the UI from the spinner to the progress bar.
         */
        public final void applyUpdate(String requestUrl, String fileVersion, String appVersion, String fileName, String filePath) {
            if (!fileVersion.equalsIgnoreCase(appVersion)) {
                AppLogger.logWithTag("updating app " + fileName + " to version " + fileVersion, "UpdateApp");
                updateStarted = true;
                downloadSucceeded = false;
                publishProgress("0", getResources().getString(R.string.Msg_status_dwnlding_file) + " " + fileName);
                AppLogger.logWithTag("request Url " + requestUrl, "UpdateApp");
                if (downloadFile(requestUrl, fileName, true)) {
                    // A ".zip" file is extracted to filePath. The config file, whose saved name
                    // matches here ignoring case, is moved from Downloads up to rootPath; renameTo
                    // reports failure by returning false, which is only logged.
                    if (fileName.endsWith(".zip")) {   //extract zip file
                        publishProgress("100", "Extracting File " + fileName);
                        unzipFile(fileName, filePath);
                    } else if (fileName.equalsIgnoreCase("xnapppresales_appconfig.xml")) {
                        File sdCard = new File(AppConstants.rootPath + "/xnapppresales/" + "Downloads" + "/" + fileName);
                        File dir = new File(AppConstants.rootPath);
                        boolean fileMoved = sdCard.renameTo(new File(dir, sdCard.getName()));
                        AppLogger.logWithTag("AppConfig file moved to root folder " + fileMoved, "UpdateApp");
                    }
                    // The APK is remembered only after a successful download; checkVersionFile
                    // performs the install.
                    if (fileName.endsWith(".apk")) {
                        apkFileName = fileName;
                    }

                    downloadSucceeded = true;
                } else {
                    AppLogger.logWithTag("Process update app download failed " + fileName, "UpdateApp");
                    downloadSucceeded = false;
                }
            } else {
                AppLogger.logWithTag("Fileversions equal " + fileVersion, "UpdateApp");
            }
        }

        /**
         * Builds a file URI for Downloads/apkFile and starts ACTION_VIEW with the APK MIME type.
         * If the file is absent, nothing is started, yet "App Installed" is still logged.
         */
        public void installApp(String apkFile, Context ctx) {
            try {
                String appName = apkFile;
                String rootDir =  AppConstants.rootPath + "/xnapppresales/" + "Downloads";
                AppLogger.logWithTag("Installing app " + rootDir, "UpdateApp");
                File file = new File(rootDir, appName);
                if (file.exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    ctx.startActivity(intent);
                }
                AppLogger.logWithTag("App Installed", "UpdateApp");
            } catch (Exception e) {
                AppLogger.logWithTag("IOException in installApp " + e, "UpdateApp");
            }
        }

        /**
         * GETs fileUrl and writes the body to Downloads/destination, creating the folder and file
         * when needed. Returns false on any exception and true otherwise.
         */
        public boolean downloadFile(String fileUrl, String destination, boolean showProgress) {
            boolean bResult = true;
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            try {
                AppLogger.logWithTag("downloading file " + fileUrl, "UpdateApp");
                URL url = new URL(fileUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                // Content length in KB; getContentLength gives -1 when unknown, so totalSize is
                // negative and progress is skipped. Example: 2048000 bytes is 2000 KB, and after
                // 1024000 bytes are read, (1000 / 2000) * 100 publishes "50".
                float totalSize = urlConnection.getContentLength() / 1024f;
                AppLogger.logWithTag("TotalSize " + totalSize, "UpdateApp");
                String rootDir = AppConstants.rootPath + "/xnapppresales/" + "Downloads";
                File dir = new File(rootDir + "/");
                if (!dir.isDirectory() || !dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(rootDir, destination);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opening the stream truncates any earlier copy, so a repeated download replaces
                // the old file.
                fileOutput = new FileOutputStream(file);
                inputStream = urlConnection.getInputStream();
                int downloadedSize = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0; //used to store a temporary size of the buffer
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    downloadedSize += bufferLength;
                    if (showProgress && totalSize > 0)
                        publishProgress("" + ((int) ((downloadedSize / 1024f / totalSize) * 100)), "Downloading " + destination + " " + (downloadedSize / 1024) + " KB of " + (int) totalSize + " KB");
                    fileOutput.write(buffer, 0, bufferLength);
                }
                //close the output stream when complete //
                fileOutput.close();
                inputStream.close();
            } catch (final IOException ioEx) {
                AppLogger.logWithTag("IOException in downloadAndWriteToFile " + ioEx, "UpdateApp");
                bResult = false;
            } catch (final Exception ex) {
                AppLogger.logWithTag("Exception in downloadAndWriteToFile " + ex, "UpdateApp");
                bResult = false;
            }
            finally {
                try {
                    if (fileOutput != null)
                        fileOutput.close();
                } catch (IOException e) {
                }
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return bResult;
        }

        /**
         * The dialog is dismissed before closeWithResult finishes the activity, so it does not
         * outlive its window.
         */
        @Override
        public void onPostExecute(Integer result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                closeWithResult(result);
                AppLogger.logWithTag("UpdateAppTask onPostExecute ", "UpdateApp");
                super.onPostExecute(result);
            } catch (Exception ex) {
                AppLogger.logException("UpdateAppTask", ex, "UpdateApp");
            }
        }

        /**
         * Opens the zip from the Downloads folder and extracts it to destination through
         * Compressor. An IOException is only logged, and applyUpdate still marks the download as
         * succeeded.
         */
        public final void unzipFile(String fileName, String destination) {
            String rootDir = AppConstants.rootPath + "/xnapppresales/" + "Downloads";
            String zipName = rootDir + "/" + fileName;
            Compressor zip = new Compressor(destination, null, zipName);
            try {
                zip.extract(true, fileName);
            } catch (IOException ioex) {
                AppLogger.logException("Error in unzip " + fileName, ioex, "UpdateApp");
            }
        }
    }
}
