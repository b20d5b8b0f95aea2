package app.util;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import app.data.LocationConfig;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class AppUtils {


    /**
     * This must be set before isNetworkConnected, updateAuthenticationKey or the date helpers that
     * log. Otherwise their calls throw.
     */
    public static Context appContext;

    // Rejects typed input that is exactly one of the blocked special characters
    public static InputFilter specialCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any run of the listed characters matches, not just one, e.g. "<>" or "[]". An empty
            // source also matches and returns "", which leaves deletions unchanged. Returning null
            // keeps the input as typed.
            if (source != null && "&<>':[]\\\"%".contains("" + source)) {
                return "";
            }
            return null;
        }
    };


    public static void setLanguage(Context mContext) {

        try {
            SharedPreferences prefs = mContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            Map<String, ?> prefsMap = prefs.getAll();
            // If no LANGUAGE key is stored, get returns null and toString throws. The catch below
            // then skips both the locale and the forced screen size.
            String cultureCode = prefsMap.get("LANGUAGE").toString();


            if (cultureCode == null || cultureCode.length() == 0)
                cultureCode = "";

            // An empty code and both these labels all select English.
            if (cultureCode.equals(mContext.getString(R.string.LblText_English)) || cultureCode.length() == 0 || cultureCode.equals(mContext.getString(R.string.LblText_Mymanmar))){
                Locale locale = new Locale("en", "EN");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Thai))){
                Locale locale = new Locale("th", "TH");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Vietnamese))){
                Locale locale = new Locale("vi", "VI");//for vietnamnese langauage
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Indonesia))){
                // This label selects one of two locales depending on the licence note.
                if (LocationConfig.getLicenseNote() != null && LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LOCATION_IS)) {
                    Locale locale = new Locale("is", "IS");//for iceland
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
                } else {
                    // Java uses "in" as the language code for Indonesian.
                    Locale locale = new Locale("in", "ID");//for indonesian langauage
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
                }
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_French))){
                Locale locale = new Locale("fr", "FR");//for French langauage
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Cambodia))) {
                Locale locale = new Locale("km", "KM");//for Khmer langauage
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Laos))) {
                Locale locale = new Locale("lo", "LO");//for Lao langauage
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Portuguese))) {
                Locale locale = new Locale("pt", "PT");//for Portuguese langauage
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
            if (cultureCode.equals(mContext.getString(R.string.LblText_Arabic))) {
                Locale locale = new Locale("ar", "AR");//for Arabic langauage
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }

            // Forced screen size: 1 reports a large screen as normal, 2 reports any other screen as large
            if (AppConfig.forceScreenSize != 0) {
                Configuration configuration = ((ContextWrapper) mContext).getBaseContext().getResources().getConfiguration();

                if (AppConfig.forceScreenSize == 1) {
                    if ((((ContextWrapper) mContext).getBaseContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        // This assignment replaces every screenLayout bit, not just the size bits,
                        // and always sets LONG_YES.
                        configuration.screenLayout = Configuration.SCREENLAYOUT_LONG_YES | Configuration.SCREENLAYOUT_SIZE_NORMAL;
                    }
                } else if (AppConfig.forceScreenSize == 2 && (((ContextWrapper) mContext).getBaseContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    configuration.screenLayout = Configuration.SCREENLAYOUT_LONG_YES | Configuration.SCREENLAYOUT_SIZE_LARGE;
                }
                ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(configuration, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            AppLogger.logException("setLanguage", e, mContext.getClass().getSimpleName());
        }
    }


    public static void deleteFile(String filePath) {
        try {
            File childFile = new File(filePath);
            if (childFile.exists()) {
                // The result of delete is ignored, so a failed delete goes unnoticed.
                childFile.delete();
            }
        } catch (Exception e) {
            AppLogger.logException("deleteFile", e, AppConstants.LOG_TAG);
        }
    }


    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = null;
            NetworkInfo wifi = null;

            if (cm != null) {
                mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }

            // Only mobile and Wi-Fi are checked, so other connection types report false. Any
            // exception, including an unset appContext, also reports false.
            return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String stripSeparators(String input) {
        try {
            if (input == null) return "";
            // A separator at index 0 disables removal, e.g. "-2024-01" is returned unchanged.
            if (input.indexOf("-") > 0) input = input.replaceAll("-", "");
            if (input.indexOf("/") > 0) input = input.replaceAll("/", "");
        } catch (Exception e) {
            AppLogger.logException("formatDate", e, AppConstants.LOG_TAG);
        }
        return input;
    }


    public static String insertColons(String datetime) {

        if (datetime.contains(":"))
            return datetime;

        String str = "";
        for (int i = 0; i < datetime.length(); i++) {
            // A colon goes before every second character, e.g. "103045" gives "10:30:45" and
            // "10304" gives "10:30:4". Input that already has any colon is returned as is.
            if (i != 0 && i % 2 == 0)
                str += ":";

            str += datetime.charAt(i);
        }
        return str;
    }


    /**
     * Expects yyyyMMdd, optional separators, then a time from index 9, e.g. "2024-01-05 10:30:45"
     * strips to "20240105 10:30:45". The length check runs before stripping, so "2024-1-5" becomes
     * "202415", substring throws, and the current time is returned.
     */
    public static Calendar getCalendar(String datetime) {

        Calendar cal = null;

        try {
            // The locale only picks the week conventions; the time zone stays the default one.
            cal = Calendar.getInstance(LocationConfig.getCountryCode().equalsIgnoreCase("US") ? Locale.US : Locale.UK);
            if (datetime != null && datetime.length() >= 8) {
                datetime = stripSeparators(datetime).trim();
                String date = datetime.substring(0, 8);
                int year = Integer.parseInt(date.substring(0, 4));
                // The month is 1-based here and shifted to Calendar's 0-based month in each set
                // call.
                int month = Integer.parseInt(date.substring(4, 6));
                int day = Integer.parseInt(datetime.length() > 8 ? date.substring(6, 8) : date.substring(6));

                if (datetime.length() > 9) {
                    String time = datetime.substring(9).trim();
                    String[] components = time.split(":");
                    if (components.length == 3) {
                        int hour = Integer.parseInt(components[0]), minute = Integer.parseInt(components[1]);
                        // Only the first two characters count, so "45.123" gives 45. A one-digit
                        // second throws and leaves the calendar at the current time.
                        int second = Integer.parseInt(components[2].substring(0, 2));
                        cal.set(year, month - 1, day, hour, minute, second);
                    } else if (components.length >= 2) {
                        int hour = Integer.parseInt(components[0]), minute = Integer.parseInt(components[1]);
                        cal.set(year, month - 1, day, hour, minute, 0);
                    } else cal.set(year, month - 1, day);
                } else cal.set(year, month - 1, day);
            }

        } catch (Exception e) {
            AppLogger.logException("getCalendar", e, AppConstants.LOG_TAG);
        }

        return cal;
    }



    /**
     * A null input gives 0.
     */
    public static int countUppercase(String inputString) {
        int charCount = 0;
        try {
            for (int i = 0; i < inputString.length(); i++) {
                if (Character.isUpperCase(inputString.charAt(i))) {
                    charCount++;
                }
            }
        } catch (Exception lException) {
            lException.printStackTrace();
        }
        return charCount;
    }



    public static String formatCurrentDate(String formatToUse) {
        // The fixed English locale keeps digits and month names the same whatever setLanguage made
        // the default. It uses the device clock and default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(formatToUse, new Locale("en"));
        return formatter.format(new Date(System.currentTimeMillis()));
    }


    /**
     * This is a blocking network call. On the main thread Android throws
     * NetworkOnMainThreadException, which this catch does not handle. Any IOException, including
     * an unknown host, returns "".
     */
    public static String formatNtpTime(String formatToUse) {
        try {
            String TIME_SERVER = "time-a.nist.gov";
            NTPUDPClient timeClient = new NTPUDPClient();
            InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
            TimeInfo timeInfo = timeClient.getTime(inetAddress);
            // This is the server's transmit time, with no correction for network delay.
            long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
            SimpleDateFormat formatter = new SimpleDateFormat(formatToUse, new Locale("en"));
            return formatter.format(new Date(returnTime));
        } catch (IOException ex) {
            ex.getStackTrace();
        }
        return "";
    }


    public static long getDateDifference(String dateFrom) {
        long diff = 0;
        try {
            dateFrom = stripSeparators(dateFrom);
            Calendar calFrom = getCalendar(dateFrom);
            Calendar calTo = Calendar.getInstance(LocationConfig.getCountryCode().equalsIgnoreCase("US") ? Locale.US : Locale.UK);

            // calFrom can be null only if getCalendar failed before creating its calendar.
            if (calFrom == null) return 0;
            if (calTo == null) return 0;
            diff = daysBetween(calFrom, calTo);

        } catch (Exception e) {
            AppLogger.logException("getDateDifference", e, appContext.getClass().getSimpleName());
        }
        return diff;
    }



    public static String getFormattedMonthDate(String fromDate) {
        String formattedDate = "";
        if (fromDate != null && !fromDate.equals("")) {
            // There is no explicit locale, so the month name follows the default locale that
            // setLanguage sets, e.g. "20240105" gives "Jan 05" in English.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
            try {
                if (fromDate.indexOf("-") > 0) fromDate = fromDate.replaceAll("-", "");
                if (fromDate.indexOf("/") > 0) fromDate = fromDate.replaceAll("/", "");
                Date date = null;
                // Up to 8 characters, the day is everything after index 6, so "2024015" gives day
                // 5. Longer input uses only characters 6 to 8. The Date constructor takes year
                // minus 1900 and a 0-based month.
                if (fromDate.length() < 9)
                    date = new Date(Integer.valueOf(fromDate.substring(0, 4)) - 1900, Integer.valueOf(fromDate.substring(4, 6)) - 1, Integer.valueOf(fromDate.substring(6)));
                else
                    date = new Date(Integer.valueOf(fromDate.substring(0, 4)) - 1900, Integer.valueOf(fromDate.substring(4, 6)) - 1, Integer.valueOf(fromDate.substring(6, 8)));
                formattedDate = formatter.format(date);
            } catch (Exception e) {
                AppLogger.logException("getFormattedMonthDate", e, appContext.getClass().getSimpleName());
            }
        }
        return formattedDate;
    }



    public static String formatUtcDate(String formatToUse) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatToUse, new Locale("en"));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static boolean isReservedCode(String code)
    {
        // Only the exact strings "26", "27" and "31" match. A null code throws.
        if (code.equals(String.valueOf(27)) || code.equals(String.valueOf(26)) || code.equals(String.valueOf(31))) {
            return  true;
        }
        return  false;
    }


    public static boolean isAlphanumeric(String inputString) {
        // Surrounding whitespace is ignored. Empty or blank input gives false, and only ASCII
        // letters and digits pass.
        return inputString.trim().matches("[A-Za-z0-9]+");
    }


    public static String removeDelimiters(String text) {

        String output = "", tempText = "";
        boolean carryForward = true;

        if (text != null) {
            String[] delimiters = AppConstants.DELIMITERS;
            for (String delimiter : delimiters) {

                // Each later delimiter works on the text left by the earlier ones, so the order of
                // DELIMITERS matters. A later " " delimiter would also drop the spaces that
                // newlines became. A null text returns "".
                if (tempText.length() != 0) // eliminate any previous removals
                    text = tempText;

                if (text.contains(delimiter)) {
                    if (delimiter.equals("\n"))
                        output = text.replace(delimiter, " ");
                    else output = text.replace(delimiter, "");
                    tempText = output;
                    carryForward = false;

                } else if (carryForward)
                    output = text;
            }
        }

        return output;
    }


    public static String toTitleCase(final String input) {

        if (input == null)
            return null;

        final StringBuilder titleCase = new StringBuilder(input.length());

        for (final String word : input.split(" ")) {

            if (!word.isEmpty()) {
                titleCase.append(word.substring(0, 1).toUpperCase());
                titleCase.append(word.substring(1).toLowerCase());
            }

            // Spaces go back in until the output reaches the input's length. Runs of spaces are
            // kept and no trailing space is added, e.g. "  hello WORLD" gives "  Hello World".
            if (!(titleCase.length() == input.length())) {
                titleCase.append(" ");
            }
        }

        return titleCase.toString();
    }



    public static void updateAuthenticationKey(String deviceId) {

        try {
            SharedPreferences prefs = appContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The stored value comes from AppConfig, not from the argument. apply updates memory
            // at once and writes to disk later.
            editor.putString("ENCRYPTEDAUTHENTICATIONKEY", AppConfig.encryptedAuthenticationKey);
            editor.apply();

            ((XnappPreSalesMain) appContext.getApplicationContext()).deviceId = deviceId;

        } catch (Exception e) {
            AppLogger.logException("updateAuthenticationKey", e, appContext.getClass().getName());
        }

    }


}
