package app.util;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import app.data.AppStartup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * Shared helpers for media downloads, dates, bitmaps and number formatting
 *
 *
 */
public class AppUtils {

    public static Context appContext;
    // This method downloads the network file saved in sourceURL to a target folder chosen by its extension.
    // Returns -1 if the download failed or the downloaded file was empty, otherwise returns the content length
    public static long downloadMediaFile(String sourceURL, String targetPath, boolean isFileForInbound) {
        URL url;
        HttpURLConnection connection = null;
        byte data[];
        long contentLength = -2;
        InputStream in = null;
        FileOutputStream out = null;
        File mediaFileFolder = null;
        String fileExtension = "";
        try {
            // Dropbox share links serve a preview page unless dl=1 is set, so dl=0 is swapped and
            // any other link gets "?dl=1" appended.
            if(sourceURL.contains("www.dropbox.com")) {
                if (sourceURL.contains("?dl=0"))
                    sourceURL = sourceURL.replace("?dl=0", "?dl=1");
                else
                    sourceURL = sourceURL + "?dl=1";
            }
            String dirPath = AppConstants.appDir;
            if(isFileForInbound)
                mediaFileFolder = new File(dirPath + "/Images/Merchandising_Inbound");
            else
            {
                if(targetPath.contains("."))
                    fileExtension = targetPath.substring(targetPath.lastIndexOf("."));

                if(fileExtension.equalsIgnoreCase(".3gp") ||
                        fileExtension.equalsIgnoreCase(".mkv") ||
                        fileExtension.equalsIgnoreCase(".mp4") ||
                        fileExtension.equalsIgnoreCase(".avi") ||
                        fileExtension.equalsIgnoreCase(".flv") ||
                        fileExtension.equalsIgnoreCase(".webm") ||
                        fileExtension.equalsIgnoreCase(".ts"))
                     mediaFileFolder = new File(dirPath + "/Product Profile");
                else if(fileExtension.equalsIgnoreCase(".pdf") ||
                        fileExtension.equalsIgnoreCase(".doc") ||
                        fileExtension.equalsIgnoreCase(".docx") ||
                        fileExtension.equalsIgnoreCase(".xls") ||
                        fileExtension.equalsIgnoreCase(".xlsx") ||
                        fileExtension.equalsIgnoreCase(".txt"))
                    mediaFileFolder = new File(dirPath + "/Product Docs");
                else if(fileExtension.equalsIgnoreCase(".jpg") ||
                        fileExtension.equalsIgnoreCase(".jpeg") ||
                        fileExtension.equalsIgnoreCase(".png") ||
                        fileExtension.equalsIgnoreCase(".gif"))
                    mediaFileFolder = new File(dirPath + "/Product Images");
            }
            // With isFileForInbound false, an extension outside the three lists leaves
            // mediaFileFolder null. The exception thrown here is caught by the generic handler and
            // the call returns -1.
            if (!mediaFileFolder.isDirectory() || !mediaFileFolder.exists())
                mediaFileFolder.mkdirs();
            // This rejects a targetPath such as "../x.pdf" that would resolve outside the media
            // folder. The IOException is caught below, so the call returns -1.
            if (!isInsideFolder(mediaFileFolder, new File(mediaFileFolder, targetPath)))
                throw new IOException("Target path outside media folder: " + targetPath);

            boolean isEmulator;
            try {
                // A "generic" brand counts as an emulator, so the download is attempted even when
                // no network type reports as connected.
                isEmulator = Build.BRAND.toLowerCase().equals("generic");
            } catch (Exception ex) {
                FileLogger.logWithTag("downloadMediaFile: isEmulator is null ", AppConstants.logTag);
                isEmulator = false;
            }
            // appContext must be assigned before this is called.
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean is3g;
            try {
                // A device without this network type gives a null NetworkInfo. That is treated as
                // not connected.
                is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } catch (Exception ex) {
                FileLogger.logWithTag("downloadMediaFile: is3g is null ", AppConstants.logTag);
                is3g = false;
            }
            boolean isWifi;
            try {
                isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            } catch (Exception ex) {
                FileLogger.logWithTag("downloadMediaFile: isWifi is null ", AppConstants.logTag);
                isWifi = false;
            }

            // Mobile data takes priority even when Wi-Fi is also up. Only the HttpURLConnection
            // branch sets a connect timeout (30 s).
            if(is3g) {
                data = new byte[1024];
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                URI uri = new URI(sourceURL);
                httpGet.setURI(uri);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity sourceEntity = response.getEntity();
                contentLength = sourceEntity.getContentLength();
                in = new BufferedInputStream(sourceEntity.getContent());
            } else {
                // When the device is neither connected nor an emulator, in stays null and the
                // method returns -1 without touching the target file.
                if(isWifi || isEmulator) {
                    url = new URL(sourceURL);
                    connection = (HttpURLConnection) url.openConnection();
                    ((HttpURLConnection) connection).setRequestMethod("GET");
                    data = new byte[1024];
                    ((HttpURLConnection) connection).setConnectTimeout(30000);
                    ((HttpURLConnection) connection).connect();
                    contentLength = ((HttpURLConnection) connection).getContentLength();
                    in = ((HttpURLConnection) connection).getInputStream();
                } else {
                    contentLength = -2;
                    data = null;
                }
            }

            if (in != null) {
                File targetMediaFile = new File(mediaFileFolder, targetPath);
                if (!targetMediaFile.exists())
                    targetMediaFile.createNewFile();
                // An existing file with the same name is truncated and overwritten.
                out = new FileOutputStream(targetMediaFile);

                int count;
                while ((count = in.read(data)) != -1)
                    out.write(data, 0, count);
            }
            else
            {
                FileLogger.logWithTag("downloadMediaFile: inputStream is null ", AppConstants.logTag);
                contentLength = -1;
            }
        } catch (UnknownHostException ex) {
            FileLogger.logException("UnknownHostException downloadMediaFile", ex, AppConstants.logTag);
            contentLength = -1;
        }
        catch(ConnectException ex)
        {
            FileLogger.logException("ConnectException downloadMediaFile", ex, AppConstants.logTag);
            contentLength = -1;
        }
        catch (MalformedURLException ex) {
            FileLogger.logException("MalformedURLException downloadMediaFile", ex, AppConstants.logTag);
            contentLength = -1;
        } catch (ConnectTimeoutException ex) {
            FileLogger.logException("ConnectTimeoutException downloadMediaFile", ex, AppConstants.logTag);
            contentLength = -1;
        } catch (Exception ex) {
            FileLogger.logException("downloadMediaFile", ex, AppConstants.logTag);
            contentLength = -1;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ex) {
                FileLogger.logWithTag("Exception in Closing FileOutputsream ", AppConstants.logTag);
            }
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
                FileLogger.logWithTag("Exception in Closing inputStream ", AppConstants.logTag);
            }
            if (connection != null)
                ((HttpURLConnection) connection).disconnect();
        }

        // A reported length of 0 is treated as a failed download.
        if (contentLength == 0) {
            FileLogger.logWithTag("downloadMediaFile: empty file downloaded ", AppConstants.logTag);
            contentLength = -1;
        }
        return contentLength;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        // The trailing separator stops a sibling from passing as a child. Without it, "/x/Product
        // Docs2/a.pdf" would start with "/x/Product Docs".
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The result is negative when startDate is before endDate. For example, Jan 1 to Jan 4 gives
     * -3, and equal days give 0. Days are stepped one at a time, so a day with a daylight-saving
     * shift still counts as one.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long daysBetween = 0;
        startDate = (Calendar) startDate.clone();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.HOUR, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        // endDate is not cloned, so the caller's calendar loses its time of day.
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.HOUR, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        try {
            if (startDate.before(endDate)) {
                while (startDate.before(endDate)) {
                    startDate.add(Calendar.DATE, 1);
                    daysBetween--;
                }
            } else if (startDate.after(endDate)) {
                while (startDate.after(endDate)) {
                    startDate.add(Calendar.DATE, -1);
                    daysBetween++;
                }
            } else {
                startDate.equals(endDate);
            }
        } catch (Exception ex) {
            FileLogger.logException("daysBetween", ex, appContext.getClass().getSimpleName());
        }
        return daysBetween;
    }

    public static Bitmap loadScaledBitmap(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap image = null;
        // This first pass only fills outWidth/outHeight and returns no bitmap, so image is null
        // here.
        options.inJustDecodeBounds = true;
        image = BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The result is null if the file is missing or cannot be decoded.
        image = BitmapFactory.decodeFile(imagePath, options);
        return image;
    }


    public static String getEodStateText(byte eodStateValue) {
        // Values outside 0..10 fall through and return "Not Found".
        String eodStateText = "Not Found";
        switch(eodStateValue)
        {
            case 0:
                eodStateText = "EODState - DB Not Found";
                break;
            case 1:
                eodStateText = "EODState - EOD Planned";
                break;
            case 2:
                eodStateText = "EODState - Upload Started";
                break;
            case 3:
                eodStateText = "EODState - Upload Completed";
                break;
            case 4:
                eodStateText = "EODState - Download Started";
                break;
            case 5:
                eodStateText = "EODState - Download Completed";
                break;
            case 6:
                eodStateText = "EODState - Midday Upload Started";
                break;
            case 7:
                eodStateText = "EODState - Midday Upload Completed";
                break;
            case 8:
                eodStateText = "EODState - Upload Failed";
                break;
            case 9:
                eodStateText = "EODState - Auto Upload Started";
                break;
            case 10:
                eodStateText = "EODState - Auto Upload Completed";
                break;
        }
        return eodStateText;
    }

    // to truncate decimals from value according to the configured number of decimal places
    public static String truncateDecimals(double value) {
        int numberOfDecimalsToTrunc = AppStartup.getDecimalPlaces();
        String convertedValue = Double.toString(value);
        String value1 = "";
        int decimalPoint = convertedValue.lastIndexOf('.');
        if (decimalPoint != -1) {
            value1 = convertedValue.substring(decimalPoint + 1);
            if (value1.length() > numberOfDecimalsToTrunc) {
                value1 = value1.substring(0, numberOfDecimalsToTrunc);
                convertedValue = convertedValue.substring(0, decimalPoint + 1) + value1;
            }
        }
        return convertedValue;
    }

    // to truncate decimals from value according to number of decimal places
    public static String truncateToPrecision(double value, int precision) {
        String convertedValue = Double.toString(value);
        String value1 = "";
        int decimalPoint = convertedValue.lastIndexOf('.');
        if (decimalPoint != -1) {
            value1 = convertedValue.substring(decimalPoint + 1);
            if (value1.length() > precision) {
                value1 = value1.substring(0, precision);
                convertedValue = convertedValue.substring(0, decimalPoint + 1) + value1;
            }
        }
        return convertedValue;
    }

    public static String formatNumber(double value, Locale resourcesLocale) {
        String formattedValue = "";
        try {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(resourcesLocale);
            // The output always has two decimals, rounded half-even. Group and decimal separators
            // come from the locale. For example, 1234.5 gives "1,234.50" in Locale.US and
            // "1.234,50" in Locale.GERMANY. Because the integer part has no "0", 0.5 gives ".50".
            formatter.applyPattern("###,###.00");
            formattedValue = formatter.format(value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // On any failure the result is an empty string.
        return formattedValue;
    }
}
