package app.util;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import com.evdenor.xnapppresales.forms.MainMenu;
import com.evdenor.xnapppresales.forms.XnappSync;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUtils {

    public static Context appContext;

    public static InputFilter specialCharFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            if (source != null && "&<>':[]\\\"%".contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    public static long downloadAndWriteToFile(String URL, String fileName, String callerClass) {
        long totalFileSize;
        long size = -1;
        File file;
        FileOutputStream output = null;
        HttpGet get;
        HttpClient client = null;
        boolean is3g = false;
        boolean isWifi = false;
        boolean isEmulator = false;
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
            String filePath = AppConstants.storagePath;

            if (URL.contains(".apk")) {
                filePath = Environment.getExternalStorageDirectory().toString();
            }

            file = new File(filePath + "/");

            if (!(file.isDirectory() && file.exists())) {
                file.mkdirs();
            }

            try {
                isEmulator = "generic".equals(Build.BRAND.toLowerCase());
            } catch (Exception isEmulatorException) {
                FileLogger.logWithTag("downloadAndWriteToFile: isEmulator is null ", AppConstants.logTag);
            }

            ConnectivityManager connManager =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            try {
                is3g = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } catch (Exception is3gexception) {
                FileLogger.logWithTag("downloadAndWriteToFile: is3g is null ", AppConstants.logTag);
            }

            try {
                isWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            } catch (Exception isWifiException) {
                FileLogger.logWithTag("downloadAndWriteToFile: isWifi is null ", AppConstants.logTag);
            }

            if (is3g) {
                FileLogger.logWithTag("downloadAndWriteToFile with is3g - " + is3g, "" + appContext.getClass().getName());
                client = new DefaultHttpClient();
                get = new HttpGet();
                get.setURI(new URI(URL));
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                size = entity.getContentLength();
                is = new BufferedInputStream(entity.getContent());
                FileLogger.logWithTag("downloadAndWriteToFile with is3g contentLength - " + size, "" + appContext.getClass().getName());
            } else if (isWifi || isEmulator) {
                FileLogger.logWithTag("downloadAndWriteToFile with isWifi - isEmulator " + isWifi + "-" + isEmulator, "" + appContext.getClass().getName());
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(30000);
                urlConnection.connect();
                size = urlConnection.getContentLength();
                is = urlConnection.getInputStream();
                FileLogger.logWithTag("downloadAndWriteToFile with isWifi - isEmulator contentLength - " + size, "" + appContext.getClass().getName());
            } else {
                size = -2;
                FileLogger.logWithTag("downloadAndWriteToFile with is3g - isWifi - isEmulator " + is3g + "-" + isWifi + "-" + isEmulator, "" + appContext.getClass().getName());
            }

            float progress;
            totalFileSize = 0;
            int count;
            byte[] buffer = new byte[512];

            if (is != null) {
                File file1 = new File(filePath, fileName);
                if (!file1.exists()) {
                    file1.createNewFile();
                }

                output = new FileOutputStream(file1);
                FileLogger.logWithTag("downloadAndWriteToFile inputStream is not null", "" + appContext.getClass().getName());
                while ((count = is.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    totalFileSize += count;
                    if (size != -1 && callerClass != null) {
                        progress = ((float) totalFileSize / size) * 100;
                        if (callerClass.equals("MainMenu")) {
                            MainMenu.updateCheckTask.publishProgress((int) progress);
                        } else {
                            XnappSync.syncTask.publishProgress((int) progress);
                        }
                    }
                }
                if (size == -1)
                    size = totalFileSize;
            } else {
                FileLogger.logWithTag("downloadAndWriteToFile: inputStream is null ", AppConstants.logTag);
                size = -1;
            }
        } catch (UnknownHostException ue) {
            FileLogger.logException("UnknownHostException downloadAndWriteToFile", ue, AppConstants.logTag);
            size = -2;
        } catch (ConnectException ce) {
            FileLogger.logException("ConnectException downloadAndWriteToFile", ce, AppConstants.logTag);
            size = -2;
        } catch (MalformedURLException me) {
            FileLogger.logException("MalformedURLException downloadAndWriteToFile", me, AppConstants.logTag);
            size = -2;
        } catch (ConnectTimeoutException ce) {
            FileLogger.logException("ConnectTimeoutException downloadAndWriteToFile", ce, AppConstants.logTag);
            size = -2;
        } catch (Exception ex) {
            FileLogger.logException("downloadAndWriteToFile", ex, AppConstants.logTag);
            if (ex.toString().contains("FileNotFoundException")) {
                updateLoadSheetTransactionKey("");
                setDeviceTimeSyncKey("");
                size = -3;//code for no file exists
            } else {
                size = -1;
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e1) {
                    FileLogger.logWithTag("Exception in Closing FileOutputsream ", AppConstants.logTag);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    FileLogger.logWithTag("Exception in Closing inputStream ", AppConstants.logTag);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        if (size == 0) {
            FileLogger.logWithTag("downloadAndWriteToFile: empty file downloaded ", AppConstants.logTag);
            size = -1;
        }
        return size;
    }

}
