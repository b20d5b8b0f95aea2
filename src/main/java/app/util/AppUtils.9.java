package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteSettings;
import com.evdenor.xnappsales.ulca.R;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class AppUtils {

    public static Context appContext;
    public static SharedPreferences prefs;
    public static AlertDialog alertDialog;
    public static boolean flag;

    // Keeps the current battery level up to date
    public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the raw "level" extra, 0 when it is absent, without scaling it by "scale".
            AppUtils.batteryLevel = intent.getIntExtra("level", 0);
        }
    };

    // Logs changes of the device date
    public static BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // appDate is the previously recorded date, logged next to the new device date.
            FileLogger.log("Date Changed From -> " + AppConstants.appDate + ", To -> " + AppUtils.getCurrentDate("dd/MM/yyyy"));
        }
    };

    // Rejects input made of characters that are not allowed in text fields
    public static InputFilter specialCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text is looked up inside the character list, so a single typed
            // character from the list is dropped by returning "". Pasted text passes unless it
            // occurs as an unbroken run within the list. Returning null keeps the input as typed.
            if (source != null && "&<>':[]\\\"%".contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    /**
     * Must be set before the other helpers run, since many of them, including their catch blocks,
     * call appContext.getClass().
     */
    public static void setAppContext(Context appContext) {

        AppUtils.appContext = appContext;
    }

    @SuppressLint("NewApi")
    public static double getTotalRamGb(Context context) {

        double totalM = 0.0;
        try {

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // totalMem is in bytes and is divided by 1024 three times, so 4294967296 gives 4.0.
            // Returns 0.0 on failure.
            double availableMegs = mi.totalMem;
            availableMegs = (availableMegs / 1024) / 1024;
            totalM = availableMegs / 1024;

            FileLogger.logWithTag("Total Ram Size in GB  " + totalM, appContext.getClass().getName());
        } catch (Exception e) {
            FileLogger.logException("getDeviceRAMMemory - Error", e, appContext.getClass().getSimpleName());

        }
        return totalM;
    }

    public static String generateUuid() {

        // Gives the 36-character hyphenated form in upper case.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Formats the given value with the number of decimal places configured in AppStartup.
     */
    public static String formatDecimal2(double value) {

        String result = "";

        DecimalFormat df3 = new DecimalFormat("0.000");
        DecimalFormat df2 = new DecimalFormat("0.00");
        DecimalFormat df1 = new DecimalFormat("0.0");

        try {

            // Patterns for 1-3 places use the default locale and HALF_EVEN rounding, for example
            // 3.14159 at 2 places gives "3.14". Any other count goes through roundDecimal and
            // formatDecimal. A failure returns "".
            if (AppStartup.getDecimalPlaces() == 1) {
                result = String.valueOf(df1.format(value));
            } else if (AppStartup.getDecimalPlaces() == 2) {
                result = String.valueOf(df2.format(value));
            } else if (AppStartup.getDecimalPlaces() == 3)
                result = String.valueOf(df3.format(value));
            else {
                result = formatDecimal(roundDecimal(value, AppStartup.getDecimalPlaces()));
            }

        } catch (Exception e) {
            FileLogger.logException("getFormattedDecimalValue", e, appContext.getClass().getName());
        }

        return result;
    }

    public static String getDayName(int no) {

        String result = "";

        try {

            String date = LocationConfig.getMinDate();
            // The min date is stored as MM/dd/yyyy and is converted to yyyy-MM-dd before
            // getCalendar reads it.
            String strTempDate = convertDateString(date, "MM/dd/yyyy", "yyyy-MM-dd");
            Calendar c1 = getCalendar(strTempDate);

            String[] days = new String[]{
                    appContext.getString(R.string.LblText_Sunday),
                    appContext.getString(R.string.LblText_Monday),
                    appContext.getString(R.string.LblText_Tuesday),
                    appContext.getString(R.string.LblText_Wednesday),
                    appContext.getString(R.string.LblText_Thursday),
                    appContext.getString(R.string.LblText_Friday),
                    appContext.getString(R.string.LblText_Saturday)
            };

            int dayOfWeek = c1.get(Calendar.DAY_OF_WEEK);
            // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one. Case n gives the weekday
            // n-1 days after the minimum date, wrapping past Saturday. Example: a Friday min date
            // (6) with no = 3 gives 5 + 2 = 7, above 6, so index 0 is Sunday. Values outside 1-7
            // return "".
            switch (no) {
                case 1:
                    result = days[dayOfWeek - 1];

                    break;

                case 2:
                    if (dayOfWeek - 1 + 1 <= 6)
                        result = days[dayOfWeek - 1 + 1];
                    else
                        result = days[(dayOfWeek - 1 + 1) - 7];

                    break;

                case 3:
                    if (dayOfWeek - 1 + 2 <= 6)
                        result = days[dayOfWeek - 1 + 2];
                    else
                        result = days[(dayOfWeek - 1 + 2) - 7];

                    break;

                case 4:
                    if (dayOfWeek - 1 + 3 <= 6)
                        result = days[dayOfWeek - 1 + 3];
                    else
                        result = days[(dayOfWeek - 1 + 3) - 7];

                    break;

                case 5:
                    if (dayOfWeek - 1 + 4 <= 6)
                        result = days[dayOfWeek - 1 + 4];
                    else
                        result = days[(dayOfWeek - 1 + 4) - 7];

                    break;

                case 6:
                    if (dayOfWeek - 1 + 5 <= 6)
                        result = days[dayOfWeek - 1 + 5];
                    else
                        result = days[(dayOfWeek - 1 + 5) - 7];

                    break;

                case 7:
                    if (dayOfWeek - 1 + 6 <= 6)
                        result = days[dayOfWeek - 1 + 6];
                    else
                        result = days[(dayOfWeek - 1 + 6) - 7];

                    break;
            }


        } catch (Exception e) {
            FileLogger.logException("convertDayToName", e, AppConstants.logTag);
        }

        return result;
    }

    public static String escapeSingleQuotes(String refval) {

        String result = null;

        try {

            // A null or empty value becomes the bare text Null. Otherwise single quotes are
            // doubled for use inside a quoted literal. Trimming happens after escaping, so a blank
            // string yields "" rather than Null.
            if (refval == null || refval.equals("")) {
                result = "Null";
            } else {
                result = refval.replace("'", "''").trim();
            }
        } catch (Exception e) {
            FileLogger.logException("checkForNullStringsWithoutSingleQuote", e, AppConstants.logTag);
        }

        return result;
    }

    public static String wrapLines(String source, int width) {

        String result = "";

        while (true) {

            // The first chunk is always cut, so source needs at least width characters. Example:
            // "abcdefg" with width 3 gives "abc\r\ndef\r\ng". The last piece holds up to width
            // characters and has no trailing line break.
            result += source.substring(0, width) + "\r\n";
            source = source.substring(width);
            if (source.length() <= width)
                break;
        }
        result += source;

        return result;
    }

    /**
     * Splits the given character sequence at the given separator.
     */
    public static String[] splitString(String data, String separator) {

        java.util.ArrayList<String> list = new java.util.ArrayList<String>();
        int index = 0;
        // The separator must not be empty, or indexOf keeps returning 0 and the loop never ends.
        // Empty fields are kept: "a,,b" gives ["a", "", "b"], and input without a separator gives
        // a one-element array.
        while ((index = data.indexOf(separator)) >= 0) {
            list.add(data.substring(0, index));
            data = data.substring(index + separator.length());
        }
        list.add(data);
        String[] resultList = new String[list.size()];
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                resultList[i] = list.get(i);
            }
        }
        return resultList;
    }

    /**
     * Rounds the given value up to the nearest multiple of 50. Eg: 1021.00 becomes 1050.00.
     */
    public static double roundUpToNearest50(double value) {

        double result = 0.0;

        try {

            // ceil rounds toward positive infinity, so -1021 becomes -1000, not -1050.
            result = (double) (Math.ceil(value / 50) * 50);
        } catch (Exception e) {
            FileLogger.logException("getNearest50RoundedValue", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    @SuppressLint("NewApi")
    public static long getAvailableInternalMemoryMb() {

        long result = 0;

        try {

            long blockSize, availableBlocks;
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // The long getters exist only from API 18. Older devices use the int getters, and the
            // product is still taken in long. Example: 1000000 blocks of 4096 bytes gives 3906 MB.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();

            } else {

                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }
            result = availableBlocks * blockSize;
            // mb
            result = result / (1024 * 1024);

            FileLogger.logWithTag("Total Available  Size in MB  " + result, appContext.getClass().getName());
        } catch (Exception e) {
            FileLogger.logException("getAvailableInternalMemorySize - Error", e, appContext.getClass().getName());
        }

        return result;
    }

    public static ArrayAdapter<String> createHistoryAdapter(Context context) {

        // default adapter with dummy list
        ArrayAdapter<String> result = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new String[]{" "});

        try {

            if (AppConfig.historyMode == 1) {
                if (AppConstants.historyList.size() > 0) {
                    result = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, AppConstants.historyList);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setHistoryText", e, context.getClass().getSimpleName());
        }

        return result;
    }

    public static long getTotalInternalStorageMb() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are widened to long before multiplying so the byte count cannot overflow
        // int.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();

        long megAvailable = bytesAvailable / 1024 / 1024;
        long totalTopMemory = 0 + megAvailable;
        return totalTopMemory;
    }

    public static Boolean convertIntToBoolean(int value) {

        Boolean result = false;

        try {

            result = (value != 0);
        } catch (Exception ex) {
            FileLogger.logException("convertStringToFloat", ex, AppConstants.logTag);
        }

        return result;
    }

    /**
     * Round Decimal Up to given number of decimals
     */
    public static String roundDecimalUp(double num, int decimals) {

        String result = "";
        try {

            // new BigDecimal(double) takes the exact binary value, so a value stored just above a
            // decimal step can round up one more step. For example 2.1 to one decimal gives 2.2.
            BigDecimal bDValue = new BigDecimal(num);
            // UP rounds away from zero, so -1.21 at one decimal becomes -1.3. The result is then
            // formatted with the configured decimal places, not with the decimals argument.
            BigDecimal round = bDValue.setScale(decimals, RoundingMode.UP);
            result = formatDoubleLocalized(round.doubleValue(), AppStartup.getDecimalPlaces());
        } catch (Exception e) {
            FileLogger.logException("roundDecimalUp", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    public static String trimNonNull(String refval) {

        String result = "";

        try {

            // Null, empty and blank input all give "".
            if (refval != null && !refval.equals("")) {
                result = refval.trim();
            }
        } catch (Exception e) {
            FileLogger.logException("checkNullString", e, AppConstants.logTag);
            result = null;
        }

        return result;
    }

    /**
     * Replicates the given String for no. of times given.  Eg: repeatString("data", 3) = "datadatadata".
     */
    public static String repeatString(String value, int length) {

        String result = "";

        try {

            // A length of zero or less returns "". A null value is appended as the text "null".
            for (int i = 0; i < length; i++) {

                result += value;
            }
        } catch (Exception e) {
            FileLogger.logException("replicateString", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    public static String[] splitTrimmed(String cs, String separator) {

        String[] result = null;

        try {

            int index = 0;
            String str = cs;
            // The first pass only counts separators to size the array. The second pass cuts and
            // trims, so "a , b" with "," gives ["a", "b"]. A null argument is caught and returns
            // null.
            while (str.contains(separator)) {

                int IndServer = str.indexOf(separator) + separator.length();
                str = str.substring(IndServer);
                index += 1;
            }

            result = new String[index + 1];

            if (index > 0) {
                for (int j = 0; j <= index; j++) {

                    if (cs.contains(separator)) {

                        result[j] = cs.substring(0, cs.indexOf(separator)).trim();

                        String data = cs.substring(cs.indexOf(separator) + separator.length());
                        cs = data;

                    } else {

                        result[j] = cs.trim();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("splitData", e, AppConstants.logTag);
            result = null;
        }

        return result;
    }

    public static int getDialogThemeResId(int themeId) {

        // Theme 4 is the default, and it is also returned for any id outside 1-12.
        int result = R.style.theme_dlg_xnapp_4;

        switch (themeId) {

            case 1:
                result = R.style.theme_dlg_xnapp_1;
                break;

            case 2:
                result = R.style.theme_dlg_xnapp_2;
                break;

            case 3:
                result = R.style.theme_dlg_xnapp_3;
                break;

            case 5:
                result = R.style.theme_dlg_xnapp_5;
                break;

            case 6:
                result = R.style.theme_dlg_xnapp_6;
                break;

            case 7:
                result = R.style.theme_dlg_xnapp_7;
                break;

            case 8:
                result = R.style.theme_dlg_xnapp_8;
                break;

            case 9:
                result = R.style.theme_dlg_xnapp_9;
                break;

            case 10:
                result = R.style.theme_dlg_xnapp_10;
                break;

            case 11:
                result = R.style.theme_dlg_xnapp_11;
                break;

            case 12:
                result = R.style.theme_dlg_xnapp_12;
                break;
        }

        return result;
    }

    public static String getDeviceId2() {

        String result = "";
        try {

            // A localConfig of "1" selects the legacy id. Otherwise a DEVICEID stored in
            // preferences wins over a freshly computed one, and the computed value is not stored
            // here.
            if (appContext.getString(R.string.localConfig).equals("1"))
                result = getLegacyDeviceId();
            else {

                SharedPreferences sp = appContext.getSharedPreferences("AppConfig", 0);
                String authDeviceId = sp.getString("DEVICEID", "");
                if (authDeviceId == null || authDeviceId.isEmpty())
                    authDeviceId = getDeviceIdForAuth();

                result = authDeviceId;
            }

        } catch (Exception e) {
            FileLogger.logException("getDeviceDetails", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    public static String roundDownToScale(double num) {

        String result = "";

        try {

            BigDecimal bDValue = new BigDecimal(num);
            // DOWN truncates toward zero, so -1.239 at two places becomes -1.23. The exact binary
            // value of the double is truncated.
            BigDecimal round = bDValue.setScale(AppStartup.getDecimalPlaces(), RoundingMode.DOWN);
            result = formatDoubleLocalized(round.doubleValue(), AppStartup.getDecimalPlaces());

        } catch (Exception e) {
            FileLogger.logException("roundDecimalDown", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    public static String nullToEmpty(String input) {

        if (input == null || input.length() == 0)
            return "";

        return input;
    }

    /**
     * Restores the history list from the file
     */
    public static void loadHistoryFromFile(Context context) {

        try {

            if (AppConfig.historyMode == 1) {

                FileInputStream fIn = context.openFileInput("history.txt");
                DataInputStream sr = new DataInputStream(fIn);
                // The file layout is an int count followed by that many writeUTF strings, written
                // by saveHistoryToFile. Entries are appended to the list without clearing it, so
                // loading twice duplicates them. A missing file is logged and leaves the list
                // unchanged.
                int count = sr.readInt();
                for (int i = 0; i < count; i++) {
                    String data = sr.readUTF();
                    AppConstants.historyList.add(data);
                }
                sr.close();
            }
        } catch (Exception e) {

            FileLogger.logException("getHistoryFromFile", e, context.getClass().getSimpleName());
        }
    }


    public static void writeTextFile(String heading_Data, String TextFileName) {
        String path = AppConstants.storagePath + "/" + TextFileName;
        FileOutputStream fop = null;
        File file = new File(path);
        try {
            // An existing file is appended to, and a new one is created first. Text is written in
            // the platform default charset. The storage directory must already exist, or
            // createNewFile fails and the error is logged.
            if (file.exists()) {

                fop = new FileOutputStream(file, true);
                fop.write(heading_Data.getBytes());
            } else {

                file.createNewFile();
                fop = new FileOutputStream(file);

                fop.write(heading_Data.getBytes(), 0, heading_Data.getBytes().length);
            }
            fop.flush();

        } catch (Exception e) {
            FileLogger.logException("writeToFile", e, AppConstants.logTag);
        } finally {
            if (fop != null) {
                try {
                    fop.flush();
                    fop.close();
                } catch (Exception e) {
                    FileLogger.logException("writeToFile", e, AppConstants.logTag);
                }
            }
        }
    }

    public static double convertStringToDouble(String value) {
        double result = 0;

        try {
            // "", "''", "'null'" and "null" are read as 0, and unparsable text is logged and also
            // gives 0.
            if (value != null && !value.equals("")
                    && !value.equals("''") && !value.equals("'null'") && !value.equals("null")) {
                result = Double.valueOf(value);

            }
        } catch (Exception ex) {
            FileLogger.logException(
                    "convertStringToDouble - " + value, ex, AppConstants.logTag);
        }

        return result;
    }

    public static int getThemeResId(int themeId) {

        // Theme 4 is the default, and it is also returned for any id outside 1-12.
        int result = R.style.theme_xnapp_4;

        switch (themeId) {

            case 1:
                result = R.style.theme_xnapp_1;
                break;

            case 2:
                result = R.style.theme_xnapp_2;
                break;

            case 3:
                result = R.style.theme_xnapp_3;
                break;

            case 5:
                result = R.style.theme_xnapp_5;
                break;

            case 6:
                result = R.style.theme_xnapp_6;
                break;

            case 7:
                result = R.style.theme_xnapp_7;
                break;

            case 8:
                result = R.style.theme_xnapp_8;
                break;

            case 9:
                result = R.style.theme_xnapp_9;
                break;

            case 10:
                result = R.style.theme_xnapp_10;
                break;

            case 11:
                result = R.style.theme_xnapp_11;
                break;

            case 12:
                result = R.style.theme_xnapp_12;
                break;
        }

        return result;
    }

    /**
     * Builds the deviceId for auth from the telephony device id, falling back to the Android id.
     * Returns an empty string without the phone state permission.
     */
    public static String getDeviceIdForAuth() {

        String deviceId = "";

        try {

            TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));

            // getDeviceId needs READ_PHONE_STATE, so this returns early with "" and does not fall
            // back to the Android id when the permission is missing.
            if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                return "";
            }

            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null || deviceId.isEmpty())
                deviceId = Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            return deviceId;

        } catch (Exception e) {
            // On any failure the Android id is returned alone. If that lookup also fails, the
            // result stays "".
            deviceId = "";
            try {
                deviceId = Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
            }
            FileLogger.logException("getDeviceDetailsForAuth", e, appContext.getClass().getSimpleName());
        }

        return deviceId;
    }

    /**
     * Round given number to nearest int using normal rounding rules.
     */
    public static String roundToNearest(double num) {

        String result = "";

        try {

            BigDecimal bDValue = new BigDecimal(num);
            // Math.round breaks ties toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
            long round = Math.round(bDValue.doubleValue());

            result = formatDoubleLocalized(round, AppStartup.getDecimalPlaces());
        } catch (Exception e) {
            FileLogger.logException("roundNormal", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    /**
     * Returns true if LoadSheet already downloaded otherwise false.
     */
    public static boolean isLoadSheetDownloaded(Context context) {

        // This also replaces the shared static prefs. Reads false when the flag was never written.
        prefs = context.getSharedPreferences("AppConfig", 0);
        return (prefs.getBoolean("LOADSHEET_DOWNLOADED",
                false));
    }

    public static float convertStringToFloat(String value) {
        float result = 0;

        try {
            // Same placeholder values as convertStringToDouble; each of them gives 0.
            if (value != null && !value.equals("")
                    && !value.equals("''") && !value.equals("'null'") && !value.equals("null")) {
                result = Float.valueOf(value);

            }
        } catch (Exception ex) {
            FileLogger.logException(
                    "convertStringToFloat - " + value, ex, AppConstants.logTag);
        }

        return result;
    }

    /**
     * Build the deviceId using the old concept: telephony device id and Android id joined by "~".
     */
    public static String getLegacyDeviceId() {

        String result="";

        try {

            // The result reads "<device id>~<android id>". A null device id is appended as the
            // text "null". After an exception only the Android id is kept, with no "~".
            result += ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            result += "~" + Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            try {
                result = Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
            }
            FileLogger.logException("getDeviceIdOldConcept", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    public static int convertStringToInteger(String value) {

        int result = 0;
        double doubleData = 0;

        try {
            if (value != null && !value.equals("")
                    && !value.equals("''") && !value.equals("'null'") && !value.equals("null")) {
                // The text is parsed as a double and rounded, so "2.5" gives 3 and "-2.5" gives
                // -2.
                doubleData = Double.valueOf(value);
                result = (int) Math.round(doubleData);
            }
        } catch (Exception ex) {
            FileLogger.logException(
                    "convertStringToInteger - " + value, ex, AppConstants.logTag);
        }

        return result;
    }

    public static String getSyncTypeName(int syncType) {
        // Unknown sync types return "Not Found".
        String result = "Not Found";

        switch (syncType) {
            case 1:
                result = "SyncType - End of Day - Upload";
                break;

            case 2:
                result = "SyncType - MidDayUpload";
                break;

            case 3:
                result = "SyncType - Start Of Day - Download";
                break;

            case 4:
                result = "SyncType - Auto MidDayUpload";
                break;

            case 5:
                result = "SyncType - EOD";
                break;
        }
        return result;
    }

    /**
     * Stores the history list into a file
     */
    public static void saveHistoryToFile(Context context) {

        try {

            if (AppConfig.historyMode == 1) {

                File file = new File("history.txt");

                if (file.exists() && !file.isDirectory())
                    file.delete();

                // MODE_PRIVATE replaces any existing content of the file.
                FileOutputStream fOut = context.openFileOutput("history.txt", Context.MODE_PRIVATE);
                DataOutputStream sw = new DataOutputStream(fOut);
                // The count goes first so the reader knows how many strings follow. writeUTF
                // throws for an entry longer than 65535 encoded bytes, which stops the save
                // partway.
                sw.writeInt(AppConstants.historyList.size());

                for (String str : AppConstants.historyList) {
                    sw.writeUTF(str);
                }
                sw.flush();
                sw.close();
            }
        } catch (Exception e) {
            FileLogger.logException("saveHistoryToFile", e, context.getClass().getSimpleName());
        }
    }

    public static String getReportEmail() {

        String result = "";

        try {

            // A non-blank admin email wins and is returned untrimmed. Otherwise the location email
            // is returned.
            if (RouteSettings.getAdminEmail() != null && RouteSettings.getAdminEmail().trim().length() != 0) {
                result = RouteSettings.getAdminEmail();
            } else {

                result = LocationConfig.getEmail();
            }
        } catch (Exception e) {
            FileLogger.logException("getReportEmailId", e, appContext.getClass().getName());
        }

        return result;
    }

    /**
     * Converts dateformat from *yyyy-mm-dd* -> *dd-mm-yyyy*.
     */
    public static String formatDateDdMmYyyy(String currDate) {

        String result = null;

        try {

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            // Only ParseException is caught, so a null argument throws to the caller. Unparsable
            // text returns null.
            Date date = fmt.parse(currDate);

            fmt = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = fmt.format(date);
            result = formattedDate;

        } catch (ParseException e) {
            FileLogger.logException("dateFormatDDMMYYY", e, appContext.getClass().getName());
        }

        return result;
    }

}
