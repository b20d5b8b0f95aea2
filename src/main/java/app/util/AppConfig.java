/*
 * Keeps the app's settings in static fields that every caller shares, and mirrors part of them in
 * the private "AppConfig" SharedPreferences file. loadApplicationSettings is the startup path. It
 * first loads device keys and Bluetooth addresses from preferences. It then either imports an
 * external XML config file through updateXmlValues or writes default values through
 * setDefaultXmlValues. Finally it copies the stored values back into the fields with
 * readSharedPreferences and picks deviceId. saveSettingsFromEntries and saveBluetoothAddress take
 * values from the screens and write each one to both the field and the preferences. All of these
 * methods use the same preference file, so a value saved by one is the value the next
 * readSharedPreferences call returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.adapter.ResponseXmlHandler;
import app.model.KeyValue;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Has only static members, so there is no instance to create, and a change to any field is seen at
 * once by all code in the process.
 */
public class AppConfig {
    public static String webServiceUrlDefault="http://rt6.vendor.example/";
    public static String btPrinterAddress="",btScannerAddress="";
    public static String syncServiceUrl="http://Smart.SyncService.com/";
    public static String syncServiceOfflineBaseUrl = "http://Smart.SyncServiceOffline.com/";
    public static String syncServiceBaseUrl = "http://Smart.SyncService.com/";
    public static String offlineSyncServiceUrl="http://Smart.SyncServiceOffline.com/ISmartSyncServiceOffline/";
    public static String webServiceUrlBase="http://rt6.vendor.example/";
    /**
     * These start empty. saveSettingsFromEntries can set all five, and readSharedPreferences
     * restores webServiceUrl, sqlConnectionName and language from storage.
     */
    public static String webServiceUrl="", sqlConnectionName="",reportEmailId="", defaultUom="", language="";
    public static String downloadUrl="http://www.vendor.example/downloads/XnappPresales";
    /**
     * loadApplicationSettings replaces both defaults at startup. appConfigVersion comes from the
     * stored or XML value, and deviceId is chosen at the end of loading, so it stays "emulator"
     * only if loading fails before that step.
     */
    public static String appConfigVersion="1.0.0.9",deviceId="emulator";
    /**
     * The "0" default lasts only until loadApplicationSettings runs. It reads TRANSACTIONKEY with
     * a default of "", so a fresh install ends up with an empty key, not "0".
     */
    public static String transactionKey="0", deviceTimeSyncKey="", encryptedAuthenticationKey="";
    public static int pingInterval,connectTimeout, maxRetryCount=5, retryDelay,totalRetries,
            defaultPrecision=1,installVersion=1,resetSupportAppDb=0;
    /**
     * webServiceCallTimeout starts at 5, but when the XML config is not used, setDefaultXmlValues
     * stores 10 and readSharedPreferences then loads it, so the value in effect is 10.
     */
    public static int defaultQuantity=1,webServiceCallTimeout=5,isMultiDistributor, autoEmail,registerLogoInPd24Printer=0,appTheme;
    /**
     * Loaded from EXISTINGCUSTOMERLIMIT, and 0 when that key was never stored.
     */
    public static int existingCustomerLimit;
    public static int warningLevel, gridColumns;
    public static String loadSheetTransactionKey="";
    /**
     * enableMultiLocation decides where deviceId comes from at the end of loadApplicationSettings.
     * A value of 1 takes the stored DEVICEID config value, and any other value takes
     * AppUtils.getDeviceId2.
     */
    public static int loadSheetMode=2,enableMultiLocation;
    public static String defaultFlags="11111111";
    public static int appState;

    public static int itemCacheCount;
    public static int routeCacheCount;
    public static int binaryCacheCount;
    public static int syncIntervalMinutes;
    public static int visibleRowCount,dayOffset,tickCount,spareCount;
    public static int backupCount,cacheCount,rowHeight,numberOfRows,groupCount,jobCount,forceScreenSize,equiCacheCount;
    public static int pageCount,nodeCount,keyLength,updateCount,frameCount,xCoordinate,scaleFactor,
            headerHeight,optionCount;
    public static String unusedLabel="", unusedText="", autoUploadTransactionKey="";

    public static int defaultTransactionId=1;

    public static int printCopies, labelWidth, lineCount, pageSize,uploadBatchSize,maxItemCount,maxLength;

    // Log tag of the general entries and the highest level written (1 errors ... 5 repair detail).
    public static String logTag = "XnappPresales";
    public static int zoomLevel = 5;
    // The app's folder on external storage (Logs, Backup, Repair, Common ...).
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XnappPresales";
    // Route parameters 279-325, read by RouteSettings from the parameter tables.
    public static int parameter279, parameter280, parameter282, parameter283, parameter284, parameter285, parameter286, parameter288, parameter289, parameter290, parameter291, parameter293, parameter294, parameter301, parameter302, parameter303, parameter304, parameter305, parameter306, parameter307, parameter308, parameter309, parameter310, parameter311, parameter312, parameter313, parameter314, parameter315, parameter316, parameter317, parameter318, parameter319, parameter320, parameter321, parameter322, parameter323, parameter324, parameter325;
    // Screen and feature switches read by the screens (0 = off unless noted).
    public static int exchangeRateScale = 1, yieldThreshold, photoMode, stockTakeMode, historyMode, signatureMode,
            fulfillmentMode, configVersionCode, autoEmailFlag, stockTakeOrderMode, soqMode, showVanSpoils, routeType,
            receiptEntryMode, partialInvoiceCollection, maxFilterCount, mailMode, layoutType, highlightMode, footerMode,
            defaultTheme, cashCollectionFlag;
    public static double taxPercentage;
    // Advanced SFA flags, one character per screen step ('1' on).
    public static String paramADVSFA = "11111111";
    public static String orderCategoryKey = "", cultureId = "", baseUom = "", reportEmailID = "", mailAddress = "",
            scannerMacAddress = "";
    // Server addresses and the sync account; the settings point them at the sync server.
    public static String serverUrl = "", syncUser = "", syncPassword = "", transactionServiceUrl = "",
            transactionServiceBaseUrl = "", smartSyncUrlDefault = "", smartSyncUrlBase = "";
    // S3 log upload credentials (none are configured).
    public static String awsAccessKey = "", awsSecretKey = "";

    /**
     * Order matters here: the direct reads come first, then the XML import or the defaults (both
     * write to preferences), and then readSharedPreferences pulls those stored values into the
     * fields. The XML step casts the application context to the app's main Application class, so
     * that precondition must hold.
     */
    public static void loadApplicationSettings(Context context) {
        try {
            //Create an instance of sharedPreferences to read config values
            SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
            btPrinterAddress = preferences.getString("BTPRINTERADDR", "");
            btScannerAddress = preferences.getString("BTSCANNERADDR", "");
            registerLogoInPd24Printer=preferences.getInt("REGISTERLOGOINPD24PRINTER",0);
            // LAST_MODIFIED holds the modification time of the XML file as of its last import, and
            // is 0 if it was never imported. For example, stored 0 and file time 5000 lead to an
            // import, and 5000 is then saved, so the next launch skips the file until it changes.
            long lastModifierValue = preferences.getLong("LAST_MODIFIED", 0);
            btPrinterAddress=preferences.getString("BTPRINTERADDRESS","");
            existingCustomerLimit=preferences.getInt("EXISTINGCUSTOMERLIMIT",0);
            // The default "" applies when the key is absent, which overrides the field's initial
            // "0".
            transactionKey= preferences.getString("TRANSACTIONKEY","");
            deviceTimeSyncKey= preferences.getString("DEVICETIMESYNCKEY","");
            encryptedAuthenticationKey=preferences.getString("ENCRYPTEDAUTHENTICATIONKEY","");
            loadSheetTransactionKey= preferences.getString("LOADSHEETTRANSACTIONKEY","");
            appTheme=preferences.getInt("APPTHEME",1);
            autoUploadTransactionKey= preferences.getString("AUTOUPLOADTRANSACTIONKEY","");
            resetSupportAppDb=preferences.getInt("RESETSUPPORTAPPDB",0);

            // A localConfig string resource equal to "1" selects the external XML file. Any other
            // value skips the file and applies the defaults.
            if (context.getString(R.string.localConfig).equals("1")) {
                // The file is read from the root of external storage, not from basePath.
                File file = new File(Environment.getExternalStorageDirectory().getPath()+"/xnapppresales_appconfig.xml");
                if (file.exists()) {
                    long lastModifierFileValue = file.lastModified();
                    // The file is parsed only when its time differs from the stored one, so an
                    // unchanged file costs no parsing on later launches.
                    if (lastModifierFileValue != lastModifierValue) {
                        InputStream xmlInputStream = new FileInputStream(file);
                        try {
                        // These five names are exactly the keys that updateXmlValues acts on. A
                        // name added here also needs a case there to have any effect.
                        String[] columns = {"WEBSERVICEURL", "SQLCONNECTIONNAME", "APPCONFIGVERSION", "WEBSERVICECALLTIMEOUT", "ENABLEMULTILOCATION"};
                        ResponseXmlHandler xmlHandler = new ResponseXmlHandler(context, columns, "XNAPPPRESALES_CONFIG");
                        SAXParserFactory saxPF = SAXParserFactory.newInstance();
                        SAXParser saxP = saxPF.newSAXParser();
                        XMLReader xmlR = saxP.getXMLReader();
                        xmlR.setContentHandler(xmlHandler);
                        xmlR.parse(new InputSource(xmlInputStream));
                        // After parsing, the first entry of the application's itemBatches supplies
                        // the values.
                        XnappPreSalesMain mainApplication = (XnappPreSalesMain) context.getApplicationContext();
                        // If itemBatches is null or empty, no settings change, but LAST_MODIFIED
                        // is still saved below, so that file version will not be read again until
                        // it is modified.
                        if (mainApplication.itemBatches != null && mainApplication.itemBatches.size() != 0)
                            updateXmlValues(mainApplication.itemBatches.get(0), context);
                        // lastModified is read again so that the saved time matches the file that
                        // was just parsed.
                        lastModifierValue = file.lastModified();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("LAST_MODIFIED", lastModifierValue);
                        editor.apply();
                        } catch (Exception parseEx) {
                            // A parse failure throws before LAST_MODIFIED is saved, so the next
                            // call tries the same file again.
                            AppLogger.logWithTag("Exception in loadApplicationSettings :" + parseEx,"AppConfig");
                        } finally {
                            // The stream is closed after both success and failure. An error from
                            // close reaches the outer catch and skips the remaining steps.
                            xmlInputStream.close();
                        }
                    }
                }
            }
            else{
                // On this path WEBSERVICECALLTIMEOUT is forced to 10 and ENABLEMULTILOCATION to 0
                // on every call.
                setDefaultXmlValues(context);
            }
            // This runs after either branch, so values saved by updateXmlValues or
            // setDefaultXmlValues reach the fields here.
            readSharedPreferences(context);
            if(enableMultiLocation==1)
                deviceId=AppUtils.getConfigValue("DEVICEID",context);
            else
                deviceId= AppUtils.getDeviceId2();
        } catch (Exception ex) {
            // Any exception ends loading at the point it occurs. Fields assigned before it keep
            // their new values, and the later ones, deviceId included, keep their previous values.
            AppLogger.logWithTag("Exception in loadApplicationSettings :" + ex,"AppConfig");
        }
    }

    /**
     * Stores one int asynchronously through apply and leaves every field as it is. The matching
     * field changes only when the key is read again, for example APPTHEME or RESETSUPPORTAPPDB in
     * loadApplicationSettings.
     */
    public static void putIntSetting(String key, int value, Context context){
        SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * forPrinting true stores the address under BTPRINTERADDRESS, and false stores it under
     * BTSCANNERADDR. The field is updated only after the edit has been applied.
     */
    public static void saveBluetoothAddress(String bluetoothAddress, Context context, boolean forPrinting) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
            SharedPreferences.Editor editor = preferences.edit();
            if(forPrinting) {
                editor.putString("BTPRINTERADDRESS", bluetoothAddress);
            } else {
                editor.putString("BTSCANNERADDR", bluetoothAddress);
            }
            editor.apply();
            if(forPrinting) {
                btPrinterAddress = bluetoothAddress;
            } else{
                btScannerAddress = bluetoothAddress;
            }
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in UpdateSharedPreferences :" + ex.getMessage(), "AppConfig");
        }
    }

    /**
     * Known keys update their fields, and every other key is stored at once as a string under its
     * own name. When a key appears twice, the last value wins. A non-numeric value for an int key
     * throws, returns false and skips the final write. For example, [WEBSERVICEURL="x",
     * AUTOEMAIL="yes"] sets webServiceUrl to "x" in memory, but the stored WEBSERVICEURL keeps its
     * old value.
     */
    public static boolean saveSettingsFromEntries(KeyValue[] entries, Context context) {
        boolean isSaved = false;
        try {
            for (KeyValue pair : entries) {
                switch (pair.key){
                    case "WEBSERVICEURL":
                        webServiceUrl=pair.value;
                        break;
                    case "SQLCONNECTIONNAME":
                        sqlConnectionName=pair.value;
                        break;
                    case "REPORTEMAILID":
                        reportEmailId=pair.value;
                        break;
                    case "LANGUAGE":
                        language=pair.value;
                        break;
                    case "ISMULTIDISTRIBUTOR":
                        isMultiDistributor=Integer.parseInt(pair.value);
                        break;
                    case "AUTOEMAIL":
                        autoEmail=Integer.parseInt(pair.value);
                        break;
                    case "BTPRINTERADDRESS":
                        btPrinterAddress=pair.value;
                        break;
                    case "BTSCANNERADDR":
                        btScannerAddress=pair.value;
                        break;
                    case "DEFAULTUOM":
                        defaultUom=pair.value;
                        break;
                    case "FORCESCREENSIZE":
                        forceScreenSize= Integer.parseInt(pair.value);
                        break;
                    default: // settings with no field here (MoreSettings' sync addresses) are kept under their own key
                        // Each unknown key gets its own edit and apply, so these are stored even
                        // if a later entry fails to parse.
                        context.getSharedPreferences("AppConfig", 0).edit().putString(pair.key, pair.value).apply();
                        break;
                }
            }
            // All ten field-backed keys and APPTHEME are written from the current fields, so a key
            // missing from entries is stored again with the value the field already had.
            SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("WEBSERVICEURL", webServiceUrl);
            editor.putString("SQLCONNECTIONNAME", sqlConnectionName);
            editor.putString("REPORTEMAILID", reportEmailId);
            editor.putString("LANGUAGE", language);
            editor.putInt("ISMULTIDISTRIBUTOR", isMultiDistributor);
            editor.putInt("AUTOEMAIL", autoEmail);
            editor.putString("BTPRINTERADDRESS", btPrinterAddress);
            editor.putString("BTSCANNERADDR", btScannerAddress);
            editor.putString("DEFAULTUOM", defaultUom);
            editor.putInt("FORCESCREENSIZE", forceScreenSize);
            // No entry sets appTheme. It is saved again as it stands so the write covers the full
            // set.
            editor.putInt("APPTHEME", appTheme);
            editor.apply();
            isSaved=true;
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in UpdateSharedPreferences :" + ex.getMessage(), "AppConfig");
        }
        return isSaved;
    }
    public static void readSharedPreferences(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
            // Reading the whole map once lets storedValue fall back to the current field value for
            // each absent key without a typed getter. Ints stored with putInt come back as Integer
            // and are converted through toString.
            Map<String, ?> valueMap = preferences.getAll();
            webServiceUrl=storedValue(valueMap, "WEBSERVICEURL", webServiceUrl);
            sqlConnectionName=storedValue(valueMap, "SQLCONNECTIONNAME", sqlConnectionName);
            appConfigVersion=storedValue(valueMap, "APPCONFIGVERSION", appConfigVersion);
            // An empty stored value becomes 0. For example, "" becomes "0" and then 0, while an
            // int 2 becomes "2" and then 2.
            forceScreenSize=Integer.valueOf((storedValue(valueMap, "FORCESCREENSIZE", forceScreenSize).isEmpty()? String.valueOf(0) :storedValue(valueMap, "FORCESCREENSIZE", forceScreenSize)));
            // A stored value that is not a number throws here, and the lines after it are not
            // assigned. In that case btPrinterAddress, enableMultiLocation and language keep their
            // previous values.
            webServiceCallTimeout=Integer.valueOf(storedValue(valueMap, "WEBSERVICECALLTIMEOUT", webServiceCallTimeout));
            btPrinterAddress=storedValue(valueMap, "BTPRINTERADDRESS", btPrinterAddress);
            enableMultiLocation=Integer.valueOf(storedValue(valueMap, "ENABLEMULTILOCATION", enableMultiLocation));
            language=storedValue(valueMap, "LANGUAGE", language);
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in readSharedPreferences :" + ex.getMessage(), "AppConfig");
        }

    }

    /**
     * Returns the stored value as text, or currentValue as text when the key is absent. For
     * example, a missing WEBSERVICECALLTIMEOUT with a field value of 5 gives "5".
     */
    private static String storedValue(Map<String, ?> valueMap, String key, Object currentValue) {
        Object value = valueMap.get(key);
        return value == null ? String.valueOf(currentValue) : value.toString();
    }

    /**
     * Only the five XML keys are handled, and any other key in entries is ignored. All five are
     * then saved from the fields, the two numeric ones as ints. A number that fails to parse
     * returns false, and nothing is saved.
     */
    public static boolean updateXmlValues(KeyValue[] entries, Context context) {
        boolean isSucceeded=true;
        try {
            for (KeyValue pair : entries) {
                switch (pair.key){
                    case "WEBSERVICEURL":
                        webServiceUrl=pair.value;
                        break;
                    case "SQLCONNECTIONNAME":
                        sqlConnectionName=pair.value;
                        break;
                    case "APPCONFIGVERSION":
                        appConfigVersion=pair.value;
                        break;
                    case "WEBSERVICECALLTIMEOUT":
                        webServiceCallTimeout=Integer.parseInt(pair.value);
                        break;
                    case "ENABLEMULTILOCATION":
                        enableMultiLocation=Integer.parseInt(pair.value);
                        break;
                }
            }
            SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("WEBSERVICEURL", webServiceUrl);
            editor.putString("SQLCONNECTIONNAME", sqlConnectionName);
            editor.putString("APPCONFIGVERSION", appConfigVersion);
            editor.putInt("WEBSERVICECALLTIMEOUT", webServiceCallTimeout);
            editor.putInt("ENABLEMULTILOCATION", enableMultiLocation);
            editor.apply();
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in updateXMLValuesSharedPreferences :" + ex.getMessage(), "AppConfig");
            isSucceeded=false;
        }
        return isSucceeded;
    }

    /**
     * Each call forces the timeout to 10 and multi-location to 0. The other keys keep what is
     * stored, or take the current fields on a fresh install. If a stored value has a different
     * type than the typed getter expects, a ClassCastException is thrown, nothing is applied and
     * the method returns false.
     */
    public static boolean setDefaultXmlValues( Context context) {
        boolean isSucceeded=false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("AppConfig", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("WEBSERVICECALLTIMEOUT", 10);
            editor.putInt("ENABLEMULTILOCATION", 0);
            // The other keys readSharedPreferences, the settings screen and setLanguage read keep what is stored
            // and start from the current values on a fresh install.
            editor.putString("WEBSERVICEURL", preferences.getString("WEBSERVICEURL", webServiceUrl));
            editor.putString("SQLCONNECTIONNAME", preferences.getString("SQLCONNECTIONNAME", sqlConnectionName));
            editor.putString("APPCONFIGVERSION", preferences.getString("APPCONFIGVERSION", appConfigVersion));
            editor.putInt("FORCESCREENSIZE", preferences.getInt("FORCESCREENSIZE", forceScreenSize));
            editor.putString("BTPRINTERADDRESS", preferences.getString("BTPRINTERADDRESS", btPrinterAddress));
            editor.putString("BTSCANNERADDR", preferences.getString("BTSCANNERADDR", btScannerAddress));
            editor.putString("LANGUAGE", preferences.getString("LANGUAGE", language));
            editor.apply();
            isSucceeded=true;
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in updateXMLValuesSharedPreferences :" + ex.getMessage(), "AppConfig");
        }
        return isSucceeded;
    }
}
