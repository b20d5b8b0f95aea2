package app.util;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.EditText;
import app.data.LocationConfig;
import app.data.AppStartup;
import app.model.FormField;
import app.model.ParsedResult;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnappsales.ulca.R;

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
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * These are static helpers for formatting, sync error text and file download.
 */
public class AppUtils {

    /**
     * This must be set before calling methods that log failures, read strings or query
     * connectivity through it.
     */
    public static Context appContext;
    public static SharedPreferences prefs;
    public static AlertDialog dialog;

    /**
     * This method will format the given double value.
     *
     * @param value The double value to format
     * @param isGroupSeparator If true, the grouping separators are kept
     * @return Returns the formatted value with at least two digits after the decimal point
     */
    public static String formatDoubleWithDots(double value,boolean isGroupSeparator) {

        String nosFormat ="";
        try {

            // The value returned here is used as the language for the Locale. The fraction digits
            // are capped by AppStartup.getDecimalPlaces().
            String country_name = LocationConfig.getMapDataUrl();
            NumberFormat nos= NumberFormat.getNumberInstance(new Locale(country_name));
            nos.setMaximumFractionDigits(AppStartup.getDecimalPlaces());
            nosFormat = nos.format(value);

            // This pads the part after the last "." to two digits, so it assumes "." is the
            // decimal separator for the chosen locale. For example, 1234.5 gives "1,234.50", or
            // "1234.50" without grouping.
            if(!nosFormat.contains(".")){
                if(isGroupSeparator){
                    nosFormat = nosFormat + ".00";
                }else {
                    nosFormat = nosFormat.replace(",","") + ".00";
                }
            }else{
                String afterDotValue = nosFormat.substring(nosFormat.lastIndexOf(".")+1);
                if(afterDotValue.length()>=2){
                    // Two or more fraction digits are returned as formatted, grouping commas
                    // included.
                    return nosFormat;
                }else{
                    afterDotValue = afterDotValue+"0";
                }

                if(isGroupSeparator){
                    nosFormat = nosFormat.substring(0, nosFormat.lastIndexOf(".")) + "." + afterDotValue;
                }else {
                    nosFormat = nosFormat.substring(0, nosFormat.lastIndexOf(".")).replace(",", "") + "." + afterDotValue;
                }

            }
        } catch (Exception e) {
            FileLogger.logWithTag("Exception in formatDoubleToStringWithDots "+e, AppConfig.logTag);
        }
        return nosFormat;
    }


    public static String syncErrorMessage(int code) {
        String errorMessage="";
        switch (code) {
            case -1:
                errorMessage = "(Code:-1) Sync File Download Error";
                break;
            case -2:
                errorMessage = "(Code:-2) Sync File Download Network Error";
                break;
            case 2:
                errorMessage = "Sync Error : Invalid DB Name";
                break;
            case 3:
                errorMessage = "Sync Error: Invalid Device Number";
                break;
            case 4:
                errorMessage = "Salesman on hold";
                break;
            case 5:
                errorMessage = "Unknown Sync Error ouccured";
                break;
            case 6:
                errorMessage = "Sync Error: Route not assigned";
                break;
            case 7:
                errorMessage = "Sync Error: Device Not active";
                break;
            case 8:
                errorMessage = "Sync Error: No Journey Plan";
                break;
            case 9:
                errorMessage = "Sync Error: No Authorized Product";
                break;
            case 10:
                errorMessage = "Sync Error: No Authorized Division";
                break;
            case 11:
                errorMessage = "Sync Error: No Data to Upload";
                break;
            case 12:
                errorMessage = "Sync Error: Authentication Failed";
                break;
            case 13:
                errorMessage = "Sync Error: Send Message Failed";
                break;
            case 14:
                errorMessage = "(Code:14) Sync Error: S3 Upload Failed";
                break;
            case 15:
                errorMessage = "Sync Error: Sync Key Not Found";
                break;
            case 16:
                errorMessage = "Sync Error: Server DB Error";
                break;
            case 19:
                errorMessage = "Sync Error: Load sheet not assigned";
                break;
            case 26:
                errorMessage = "(Code:26) Sync Error: Connection Error";
                break;
            case 25:
                errorMessage = "Sync Error: Invalid URL";
                break;
            case 27:
                errorMessage = "(Code:27) Sync Error: WebService Call Error";
                break;
            case 28:
                errorMessage = "Sync File Download Decompress Error";
                break;
            case 29:
                errorMessage = "(Code:29) Sync Error: File Size Error";
                break;
            case 30:
                errorMessage = "(Code:30) Sync Error: Get Status Timeout";
                break;
            case 31:
                errorMessage = "(Code:31) Sync Error: Network Error";
                break;
            case 32:
                errorMessage = "Sync Error: Authentication Key Request Failed";
                break;
        }
        // Codes not listed return just the code and a colon. For example, 4 gives "4:Salesman on
        // hold" and 99 gives "99:".
        String ret = code+":"+errorMessage;
        return ret;
    }


    public static String formatWithGrouping(int decimalPlaces, double valueToFormat){
        String nosFormat ="";
        try{
            double roundedVal = roundDecimal(valueToFormat, decimalPlaces);
            // The value is rounded first and then formatted in the default locale. For example,
            // (2, 1234.567) gives "1,234.57" where "," groups. Any exception yields "".
            String format = "%,."+decimalPlaces+"f";
            nosFormat = String.format(format,roundedVal);
        }catch (Exception ex){
        }
        return nosFormat;
    }

    /**
     * This method will trim the given string as per the given length & return last character sliced.
     *
     * @param stringLength The length
     * @param stringToTrim The string to trim
     * @return The result
     */
    public static String trimString(int stringLength, String stringToTrim){
        String strReturn = "";
        try {
            // At least one character is always dropped. For example, ("abcdef", 4) gives "abc" and
            // ("ab", 4) gives "a". Empty input, null input or a length of 0 throws inside the try,
            // and "" is returned.
            if (stringToTrim.length() >= stringLength) {
                strReturn = stringToTrim.substring(0, stringLength - 1);
            } else {
                strReturn = stringToTrim.substring(0, stringToTrim.length() - 1);
            }
        } catch (Exception e) {
            FileLogger.logException("trimString", e, appContext.getClass().getSimpleName());
        }
        return strReturn;
    }

    /**
     * This method will return the waiting seconds during sync.
     *
     * @param timeDifference The time value in milliseconds
     * @return This will return the time difference in seconds
     */
    public static String waitingTimeForSync(long timeDifference){
        String timeInSecs = "";
        try {
            long requestTimeout = LocationConfig.getRequestTimeoutMs();
            // This is the remaining time, wrapped to the seconds field. For example, a 90000 ms
            // timeout and 15000 ms elapsed gives 75 s, shown as " 15 Sec". Once elapsed passes the
            // timeout, the result is negative.
            timeInSecs = " " + ((requestTimeout - timeDifference) / 1000) % 60 + " Sec";
        } catch (Exception e) {

            FileLogger.logException("getWaitingTimeForSync", e, appContext.getClass().getName());
        }

        return timeInSecs;
    }

    /**
     * This will return the value entered in the given field
     * @param fieldView The form field
     * @return The field's text, or an empty string
     */
    public static String getFieldText(FormField fieldView){
        String strFiledValue = "";
        // type 2 holds an EditText; types 3, 4 and 5 keep their value in the view's tag
        if (fieldView.getType() == 2) {
            EditText txtVal = (EditText) fieldView.getView();
            strFiledValue =txtVal.getText().toString();
        } else if (fieldView.getType() == 4 ||
                fieldView.getType() == 3 || fieldView.getType() == 5) {
            // The tag must be a ParsedResult, or the cast throws; that exception is not caught
            // here. Other field types return "".
            String tagValue = ((ParsedResult) fieldView.getView().getTag()).getTitle();
            if (tagValue != null) {
                strFiledValue = tagValue;
            }
        }
        return strFiledValue;
    }



    /**
     * This method will take the error code and returns corresponding error message during sync.
     *
     * @param syncErCode Sync error code during network exception
     * @return errorMessage returns the error message
     */
    public static String syncErrorMessageFromCode(String syncErCode) {
        String errorMessage = "";


        // Empty input keeps this message. parseInt then throws, and the catch leaves the message
        // untouched. A null code throws before the try.
        if (syncErCode.equals("")) {
            errorMessage = appContext.getString(R.string.Msg_DownloadFailed) + " - " + appContext.getString(R.string.Msg_tryAgain);
        }

        try {
            int errloc = Integer.parseInt(syncErCode);
            // Codes 26 and 27 return an empty message.
            if (errloc == 26 || errloc == 27) {

            } else {
                errorMessage = getSyncErrorMessage(errloc);
                if (errorMessage.equals("")) {
                    // Here the code is appended without a space. For example, "7" gives "Sync
                    // Failed - Unknown Error Message7". Longer unknown codes return "".
                    if (syncErCode.length() <= 2) {
                        errorMessage = "Sync Failed - Unknown Error Message" + syncErCode;

                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return errorMessage;
    }

    public static String addDaysToDate(String frmDate,int daysToAdd){
        String dToDate = null;
        // Input and output both use yyyy-MM-dd. Month and year boundaries carry over, and a
        // negative daysToAdd moves back. Unparseable input returns null.
        SimpleDateFormat frmatToDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar if_c_dToDate;
            if (LocationConfig.getCurrencyName().equalsIgnoreCase("US")) {
                if_c_dToDate = Calendar.getInstance(Locale.US);
            } else {
                if_c_dToDate = Calendar.getInstance(Locale.UK);
            }
            if_c_dToDate.setTime(frmatToDate.parse(frmDate));
            if_c_dToDate.add(Calendar.DATE, daysToAdd);
            dToDate = frmatToDate.format(if_c_dToDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dToDate;
    }

    public static String padString(String stringToRender, int noOfChars, char justified) {
        String padding = "";
        if (stringToRender == null) {
            stringToRender = "";
        }
        try {
            // Longer input is cut to noOfChars. For example, ("ab", 5, 'L') gives "   ab", and any
            // other justified value gives "ab   ". A negative width throws inside the try, and the
            // input is returned unchanged.
            if (stringToRender.length() > noOfChars) {
                stringToRender = stringToRender.substring(0, noOfChars);
            } else {
                int remChars = noOfChars - stringToRender.length();
                for (int i = 0; i < remChars; i++) {
                    padding += " ";
                }
                if (justified == 'L') {
                    stringToRender = padding + stringToRender;
                } else {
                    stringToRender = stringToRender + padding;
                }
            }
        } catch (Exception e) {
            FileLogger.logException("addStringPadding", e, appContext.getClass().getSimpleName());
        }

        return stringToRender;
    }

    /**
     * This method will format the given date with the provided date format
     * @param strDateFormat The date format to use
     * @param lngDateInMilliSec The date (in milliseconds) to format.
     * @param isUTC if true, it will set the time zone as GMT
     * @return The converted date
     */
    public static String formatDate(String strDateFormat, long lngDateInMilliSec, boolean isUTC) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat);

        // Without isUTC, the device's default time zone is used.
        if (isUTC) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        return simpleDateFormat.format(new Date(lngDateInMilliSec));
    }

    public static String getConfigValue(String key, Context context){
        String mValue="";
        // This also replaces the shared static prefs. A missing key returns "".
        prefs = context.getSharedPreferences("AppConfig",Context.MODE_PRIVATE);
        mValue = prefs.getString(key,"");
        return mValue;
    }

    /**
     * Downloads fileURL into basePath/Common/strFileName and returns the lowercase or uppercase
     * hex MD5 produced by bytesToHex. Any failure, or having no usable network, returns "-1".
     */
    public static String downloadAndWriteToFile(String fileURL, String strFileName, XnappSync.ProgressListener progressListener) {
        long total = -1;
        // "-1" is the failure result. It is only replaced once a download completes.
        String hashKey = ""+-1;
        int count;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        FileOutputStream fileOutputStream = null;
        final int BUFFER = 512;
        byte data[] = new byte[BUFFER];
        File file;
        String directoryFile;
        try {

            directoryFile = AppConfig.basePath + "/Common";
            file = new File(directoryFile + "/");

            long downloadedBytes = 0 ;
            if(!file.isDirectory() || !file.exists()){
                file.mkdirs();
            }

            boolean needToModyfyConnection = Build.BRAND.equals("generic") || Build.BRAND.toLowerCase().equals("generic");
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean is3g = true;
            boolean isWifi = true;
            try {
                is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } catch (Exception ex) {
                FileLogger.logWithTag("downloadAndWriteToFile: is3g is null ", AppConfig.logTag);
                is3g = false;
            }

            try {
                isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            } catch (Exception ex) {
                FileLogger.logWithTag("downloadAndWriteToFile: isWifi is null ", AppConfig.logTag);
                isWifi = false;
            }
            // A connected or connecting mobile network takes precedence and uses HttpClient. The
            // HttpURLConnection path is used only for Wi-Fi or a device whose brand is "generic".
            if (is3g) {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(new URI(fileURL));
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                total = entity.getContentLength();
                inputStream = new BufferedInputStream(entity.getContent());
            }else if( isWifi || needToModyfyConnection){
                  URL url = new URL(fileURL);
              connection = (HttpURLConnection) url.openConnection();
              connection.setRequestMethod("GET");
              // Only the connect phase is limited to 30 s; reads have no timeout set here.
              connection.setConnectTimeout(30000);
              connection.connect();
              total = connection.getContentLength();
              inputStream = connection.getInputStream();
            } else {
                total = -2;
            }
            if (inputStream != null) {
                file = new File(directoryFile, strFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates any earlier content of the file, so a repeated
                // download replaces it.
                fileOutputStream = new FileOutputStream(file);
                MessageDigest md = MessageDigest.getInstance("MD5");



                DigestInputStream bis = null;
                bis = new DigestInputStream(inputStream, md);
                int percentageTemp = 0;

              // Bytes are read from the raw stream and hashed by the explicit md.update. Reading
              // through bis as well would feed every byte into md twice and change the hash.
              while ((count = inputStream.read(data)) != -1) {
                    fileOutputStream.write(data, 0, count);
                    downloadedBytes += count;
                    md.update(data, 0, count);
                    // A worked example: 256 bytes of a 1024-byte body report 25.
                    percentageTemp = (int)(((float)downloadedBytes / (float)total) * 100);
                    progressListener.reportProgress(percentageTemp);
                }
                byte[] digest1 = md.digest();
                bis.close();
                fileOutputStream.close();
                inputStream.close();

                hashKey = bytesToHex(digest1);


            } else {
                FileLogger.logWithTag("downloadAndWriteToFile: inputStream is null ", AppConfig.logTag);
                total = -2;
            }

            if (connection != null) {
                connection.disconnect();
            }
        } catch (UnknownHostException uhex) {
            FileLogger.logException("UnknownHostException downloadAndWriteToFile",uhex,AppConfig.logTag);
            if (connection != null) {
                connection.disconnect();
            }
            total = -2;
        } catch (ConnectException e) {
            FileLogger.logException("ConnectException downloadAndWriteToFile",e,AppConfig.logTag);
            if (connection != null) {
                connection.disconnect();
            }
            total = -2;
        } catch (MalformedURLException e) {
            FileLogger.logException("MalformedURLException downloadAndWriteToFile",e,AppConfig.logTag);
            if (connection != null) {
                connection.disconnect();
            }
            total = -2;
        } catch (ConnectTimeoutException e) {
            FileLogger.logException("ConnectTimeoutException downloadAndWriteToFile",e,AppConfig.logTag);
            if (connection != null) {
                connection.disconnect();
            }
            total = -2;
        } catch (Exception e) {
            FileLogger.logException("downloadAndWriteToFile", e, AppConfig.logTag);
            total = -1;
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Error err) {
            if (connection != null) {
                connection.disconnect();
            }
            throw err;
        }

        // This only logs a zero-length body. The hash of the empty content is still returned.
        if (total==0){
            FileLogger.logWithTag("downloadAndWriteToFile: empty file downloaded ", AppConfig.logTag);
        }
        return hashKey;
    }

}
