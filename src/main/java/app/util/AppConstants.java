package app.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's constants. It extends AppConfig, so the settings that callers read under this name
 * (language, defaultFlags, btPrinterAddress, loadApplicationSettings ...) are AppConfig's own.
 */
public class AppConstants extends AppConfig {

    // Log tags: the name under which logException looks for the caller's stack frame, and the
    // log tag of the entries.
    public static String LOG_TAG = logTag, errorTag = logTag, errorLogFlag = logTag;

    // The app's folder on external storage and the names its callers read it under. The device
    // database lives in Common/ (the full download unzips it there).
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String rootFolderPath = basePath;
    public static String storagePath = rootFolderPath, baseDir = rootFolderPath,
            storageRoot = rootFolderPath, storageDir = rootFolderPath, baseDirectory = rootFolderPath,
            appDir = rootFolderPath, appDirectory = rootFolderPath, appFolder = rootFolderPath, appPath = rootFolderPath,
            dataDirPath = rootFolderPath, APP_FOLDER = rootFolderPath, APP_ROOT_PATH = rootFolderPath,
            imageDirectory = rootFolderPath, documentFolderPath = rootFolderPath, documentDirectory = rootFolderPath,
            exportDir = rootFolderPath, exportDirectory = rootFolderPath, exportPath = rootFolderPath, FILE_PATH = rootFolderPath;
    public static String commonPath = rootFolderPath + "/Common";
    public static String dbPath = commonPath + "/XnappPresalesDB.s3db", dbFolder = dbPath;
    // Set by MainMenu.initPaths from the app's private files folder.
    public static String appDataDir = "", databasePath = "", backupConfigPath = "", backupDbPath = "";

    // One log file per day: XnappLogs_<ddMMyyyy>.txt; LogUploader picks today's by the same id.
    public static String logFileId = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
    public static String logFilter = logFileId;
    public static String currentDate = logFileId, appDate = "";

    // Intent extra: the dashboard was reached with the back key (or Next), so it skips its
    // end-of-day sync prompt.
    public static final String backKeyExtra = "isBackKey", EXTRA_FROM_NEXT = backKeyExtra, EXTRA_SKIP_EOD_CHECK = backKeyExtra;

    // Delays (ms) after which a screen hides the status bar again and returns to full screen.
    public static int statusBarDelay = 3000, statusBarDelayMs = 3000, statusBarHideDelay = 3000,
            statusBarRestoreDelayMs = 3000, statusBarTimeout = 3000, statusBarToggleDelay = 3000,
            STATUS_BAR_DELAY = 3000, STATUSBAR_DELAY = 3000, STATUS_BAR_DISPLAY_TIME = 3000,
            STATUS_BAR_HIDE_DELAY_MS = 3000, STATUS_BAR_TIMEOUT = 3000, TOGGLE_DELAY_MS = 3000,
            RESET_FULL_SCREEN_TIMEOUT = 3000;

    // Visit and task timing (System.currentTimeMillis(); 0 when none is running).
    public static long startTime, visitStartTime, taskStartTime, lastTaskOpenedAt;

    public static String selectedBeatName = "", selectedPreOrderKey = "", pendingFileName = "", csvFileName = "";
    public static String section = "";
    // Prefix of the saved pre-order files: <prefix><customer or route>.json
    public static String fileNamePrefix = "PreOrder_";
    public static final String ORDER_REPORT_XLSX = "OrderDocument.xlsx";
    public static ArrayList<String> pendingItems = new ArrayList<>();
    // Recent entries of the search boxes (at most 50), offered as completions.
    public static ArrayList<String> historyList = new ArrayList<>(), historyEntries = historyList;

    // Result of the update task when nothing else is set.
    public static Integer defaultResult = 0;

    // Counts and amounts a denomination grid starts with, one slot per denomination (at most 12).
    public static int[] defaultCounts = new int[12], defaultDenomCounts = defaultCounts, defaultDenominationCounts = defaultCounts;
    public static double[] defaultAmounts = new double[12], defaultDenomAmounts = defaultAmounts, defaultDenominationValues = defaultAmounts;

    // Characters stripped from entered text before it is stored and uploaded.
    public static final String[] DELIMITERS = {"\n", "\r", "\t", "|", "~", "^", "'", "\""};
    public static final String[] invalidChars = {"|", "~", "^", "'", "\"", "\\"};

    // Scanner prefixes and control characters stripped from a scanned barcode.
    public static final String[] forbiddenTokens = {"\r", "\n", "\t", "]C1", "]E0", "]d2", "]Q3"};

    // Default of the location setting read as the language of the number formats
    // (new Locale(LocationConfig.getMapDataUrl())).
    public static final String DEFAULT_MAP_DATA_URL = "en";

    // Licence-note values (LocationConfig/AppSettings.getLicenseNote()) that switch on a
    // customer's own print layouts and screen variants, and the modes compared with settings.
    public static final String ACME_COAST_LICENSE = "ACME_COAST_LICENSE";
    public static final String ACME_DELTA_LICENSE = "ACME_DELTA_LICENSE";
    public static final String ALT_PRINTER_LICENSE_NOTE = "ALT_PRINTER_LICENSE_NOTE";
    public static final String AMOUNT_IN_WORDS_NOTE = "AMOUNT_IN_WORDS_NOTE";
    public static final String BLUETOOTH2_ALT_PROFILE = "BLUETOOTH2_ALT_PROFILE";
    public static final String BLUETOOTH2_PROFILE = "BLUETOOTH2_PROFILE";
    public static final String CASH_PROFILE = "CASH_PROFILE";
    public static final String COMBINED_PRINT_PROFILE_A = "COMBINED_PRINT_PROFILE_A";
    public static final String COMBINED_PRINT_PROFILE_B = "COMBINED_PRINT_PROFILE_B";
    public static final String COPY_PRINTER_PROFILE = "COPY_PRINTER_PROFILE";
    public static final String CREDIT_LICENSE_CODE = "CREDIT_LICENSE_CODE";
    public static final String CUSTOM_PROFILE = "CUSTOM_PROFILE";
    public static final String DIRECT_PROFILE = "DIRECT_PROFILE";
    public static final String DITRA_CODE = "DITRA_CODE";
    public static final String DOCUMENT_SORT_LICENSE_KEY = "DOCUMENT_SORT_LICENSE_KEY";
    public static final String DOZEN_LICENSE_NOTE = "DOZEN_LICENSE_NOTE";
    public static final String DOZEN_LICENSE_NOTE_ALT = "DOZEN_LICENSE_NOTE_ALT";
    public static final String DOZEN_MODE = "DOZEN";
    public static final String DOZEN_MODE_ALT = "DZ";
    public static final String DOZEN_RESET = "RESET";
    public static final String EXCLUDED_A = "EXCLUDED_A";
    public static final String EXCLUDED_B = "EXCLUDED_B";
    public static final String EXCLUDED_C = "EXCLUDED_C";
    public static final String EXCLUDED_D = "EXCLUDED_D";
    public static final String EXCLUDED_E = "EXCLUDED_E";
    public static final String EXCLUDED_F = "EXCLUDED_F";
    public static final String EXCLUDED_FORMAT7_LICENSEE = "EXCLUDED_FORMAT7_LICENSEE";
    public static final String EXCLUDED_G = "EXCLUDED_G";
    public static final String EXCLUDED_H = "EXCLUDED_H";
    public static final String EXCLUDED_I = "EXCLUDED_I";
    public static final String EXCLUDED_J = "EXCLUDED_J";
    public static final String EXCLUDED_K = "EXCLUDED_K";
    public static final String FEATURE_PRINT = "FEATURE_PRINT";
    public static final String FISCAL_LINK_PROFILE = "FISCAL_LINK_PROFILE";
    public static final String FORMAT10_LICENSEE = "FORMAT10_LICENSEE";
    public static final String GROSS_AMOUNT_LICENSE = "GROSS_AMOUNT_LICENSE";
    public static final String GROSS_AMOUNT_LICENSE_2 = "GROSS_AMOUNT_LICENSE_2";
    public static final String INVOICE_NOTE_LICENSE = "INVOICE_NOTE_LICENSE";
    public static final String INVOICE_NOTE_LICENSE_2 = "INVOICE_NOTE_LICENSE_2";
    public static final String INVOICE_NOTE_LICENSE_3 = "INVOICE_NOTE_LICENSE_3";
    public static final String INVOICE_NOTE_LICENSE_4 = "INVOICE_NOTE_LICENSE_4";
    public static final String INVOICE_NOTE_LICENSE_5 = "INVOICE_NOTE_LICENSE_5";
    public static final String LABEL_PRINTER_LICENSE = "LABEL_PRINTER_LICENSE";
    public static final String LABEL_PROFILE = "LABEL_PROFILE";
    public static final String LARGE_DENOMINATION_CODE = "LARGE_DENOMINATION_CODE";
    public static final String LICENSE_A4_PRINT = "LICENSE_A4_PRINT";
    public static final String LICENSE_ALT_PRINTER = "LICENSE_ALT_PRINTER";
    public static final String LICENSE_COPY_PRINTER = "LICENSE_COPY_PRINTER";
    public static final String LICENSE_EXTRA_ATTACHMENT = "LICENSE_EXTRA_ATTACHMENT";
    public static final String LICENSE_EXTRA_MENU = "LICENSE_EXTRA_MENU";
    public static final String LICENSE_FEATURE = "LICENSE_FEATURE";
    public static final String LICENSE_GROSS_PRICE_1 = "LICENSE_GROSS_PRICE_1";
    public static final String LICENSE_GROSS_PRICE_2 = "LICENSE_GROSS_PRICE_2";
    public static final String LICENSE_GST = "LICENSE_GST";
    public static final String LICENSE_HIDE_INFO = "LICENSE_HIDE_INFO";
    public static final String LICENSE_INCLUSIVE_TAX = "LICENSE_INCLUSIVE_TAX";
    public static final String LICENSE_LOAD_OUT = "LICENSE_LOAD_OUT";
    public static final String LICENSE_LOAD_OUT_ALT = "LICENSE_LOAD_OUT_ALT";
    public static final String LICENSE_MARKER = "LICENSE_MARKER";
    public static final String LICENSE_NET_PRICE_1 = "LICENSE_NET_PRICE_1";
    public static final String LICENSE_NET_PRICE_2 = "LICENSE_NET_PRICE_2";
    public static final String LICENSE_NOTE_ALT = "LICENSE_NOTE_ALT";
    public static final String LICENSE_NOTE_GST = "LICENSE_NOTE_GST";
    public static final String LICENSE_NOTE_GST_BARCODE = "LICENSE_NOTE_GST_BARCODE";
    public static final String LICENSE_NOTE_REPORT = "LICENSE_NOTE_REPORT";
    public static final String LICENSE_NOTE_STANDARD = "LICENSE_NOTE_STANDARD";
    public static final String LICENSE_NOTE_SUBTOTAL = "LICENSE_NOTE_SUBTOTAL";
    public static final String LICENSE_NOTE_VALUE = "LICENSE_NOTE_VALUE";
    public static final String LICENSE_NO_TAX_COLUMN = "LICENSE_NO_TAX_COLUMN";
    public static final String LICENSE_ORDER_NOTE_1 = "LICENSE_ORDER_NOTE_1";
    public static final String LICENSE_ORDER_NOTE_2 = "LICENSE_ORDER_NOTE_2";
    public static final String LICENSE_ORDER_NOTE_3 = "LICENSE_ORDER_NOTE_3";
    public static final String LICENSE_ORDER_NOTE_4 = "LICENSE_ORDER_NOTE_4";
    public static final String LICENSE_ORDER_NOTE_5 = "LICENSE_ORDER_NOTE_5";
    public static final String LICENSE_ORDER_NOTE_6 = "LICENSE_ORDER_NOTE_6";
    public static final String LICENSE_OUTLET_TARGET = "LICENSE_OUTLET_TARGET";
    public static final String LICENSE_PDF = "LICENSE_PDF";
    public static final String LICENSE_PDF_REPORT = "LICENSE_PDF_REPORT";
    public static final String LICENSE_PO_NUMBER_1 = "LICENSE_PO_NUMBER_1";
    public static final String LICENSE_PO_NUMBER_2 = "LICENSE_PO_NUMBER_2";
    public static final String LICENSE_RECONNECT_PRINTER = "LICENSE_RECONNECT_PRINTER";
    public static final String LICENSE_SHARED_PRINTER = "LICENSE_SHARED_PRINTER";
    public static final String LICENSE_SUBTOTAL = "LICENSE_SUBTOTAL";
    public static final String LICENSE_TAG = "LICENSE_TAG";
    public static final String LICENSE_TOKEN_EXTRA = "LICENSE_TOKEN_EXTRA";
    public static final String LICENSE_TOKEN_FULL = "LICENSE_TOKEN_FULL";
    public static final String LICENSE_TOKEN_MAIN = "LICENSE_TOKEN_MAIN";
    public static final String LICENSE_VAT = "LICENSE_VAT";
    public static final String LOCATION_HEADER_VALUE = "LOCATION_HEADER_VALUE";
    public static final String LOCATION_IS = "LOCATION_IS";
    public static final String MI_LICENSE_NOTE = "MI_LICENSE_NOTE";
    public static final String MI_NUMBER_LICENSE = "MI_NUMBER_LICENSE";
    public static final String MODEL_A0 = "MODEL_A0";
    public static final String MODEL_C = "MODEL_C";
    public static final String MODEL_D = "MODEL_D";
    public static final String MODEL_E = "MODEL_E";
    public static final String MODEL_H = "MODEL_H";
    public static final String MODEL_I = "MODEL_I";
    public static final String MODEL_J = "MODEL_J";
    public static final String MODEL_L = "MODEL_L";
    public static final String MODEL_U = "MODEL_U";
    public static final String MODEL_W = "MODEL_W";
    public static final String MODEL_X = "MODEL_X";
    public static final String MODEL_Y = "MODEL_Y";
    public static final String MULTI_DOCUMENT_TAG = "MULTI_DOCUMENT_TAG";
    public static final String NAV_PROFILE = "NAV_PROFILE";
    public static final String NO_LINE_TAX_LICENSE = "NO_LINE_TAX_LICENSE";
    public static final String ORDER_PROFILE = "ORDER_PROFILE";
    public static final String PDF_RECEIPT_LICENSEE = "PDF_RECEIPT_LICENSEE";
    public static final String PHILIPPINES = "PHILIPPINES";
    public static final String PIN_PROFILE = "PIN_PROFILE";
    public static final String PO_NUMBER_LICENSE = "PO_NUMBER_LICENSE";
    public static final String PO_NUMBER_LICENSE_2 = "PO_NUMBER_LICENSE_2";
    public static final String PRE_ORDER_LICENSE = "PRE_ORDER_LICENSE";
    public static final String PRICE_TYPE_MRP = "MRP";
    public static final String PRINTER_TYPE_BLUETOOTH = "BLUETOOTH";
    public static final String PRINTER_TYPE_MOBILE = "MOBILE";
    public static final String PRINT_LICENSE_TAG = "PRINT_LICENSE_TAG";
    public static final String PRINT_MODE_XML = "PRINT_MODE_XML";
    public static final String QTY_MODE_DOZEN = "DOZEN";
    public static final String QTY_MODE_DOZEN_ALT = "DZ";
    public static final String RECEIPT_LICENSEE = "RECEIPT_LICENSEE";
    public static final String RECEIPT_PROFILE = "RECEIPT_PROFILE";
    public static final String ROUTE_CREDIT_FLAG = "ROUTE_CREDIT_FLAG";
    public static final String SECOND_RECEIPT_LICENSEE = "SECOND_RECEIPT_LICENSEE";
    public static final String SHARED_PRINTER_PROFILE = "SHARED_PRINTER_PROFILE";
    public static final String SHARED_PRINTER_PROFILE_B = "SHARED_PRINTER_PROFILE_B";
    public static final String SHARED_PRINTER_PROFILE_C = "SHARED_PRINTER_PROFILE_C";
    public static final String SIGNATURE_LICENSE_CODE = "SIGNATURE_LICENSE_CODE";
    public static final String SPECIAL_PROFILE = "SPECIAL_PROFILE";
    public static final String STOCK_TAKE_LICENSE_NOTE = "STOCK_TAKE_LICENSE_NOTE";
    public static final String SYSTEM_PRINT_PROFILE = "SYSTEM_PRINT_PROFILE";
    public static final String TAG_MAIN = "TAG_MAIN";
    public static final String TAG_MOBILE = "TAG_MOBILE";
    public static final String TAG_SALES = "TAG_SALES";
    public static final String TAG_SHORT = "TAG_SHORT";
    public static final String TAG_UPPER = "TAG_UPPER";
    public static final String TAG_VAN = "TAG_VAN";
    public static final String TAX_INCLUSIVE_LICENSE = "TAX_INCLUSIVE_LICENSE";
    public static final String THAI = "THAI";
    public static final String TRUNCATE_DECIMAL_KEY = "TRUNCATE_DECIMAL_KEY";
    public static final String TYPE_A = "TYPE_A";
    public static final String TYPE_F = "TYPE_F";
    public static final String TYPE_G = "TYPE_G";
    public static final String TYPE_K = "TYPE_K";
    public static final String TYPE_M = "TYPE_M";
    public static final String TYPE_O = "TYPE_O";
    public static final String TYPE_P = "TYPE_P";
    public static final String TYPE_Q = "TYPE_Q";
    public static final String TYPE_U = "TYPE_U";
    public static final String TYPE_V = "TYPE_V";
    public static final String TYPE_Y = "TYPE_Y";
    public static final String TYPE_Z = "TYPE_Z";
    public static final String UAE_REGION = "UAE";
    public static final String VN_HEADER_LICENSE = "VN_HEADER_LICENSE";
    public static final String VN_HEADER_LICENSE_2 = "VN_HEADER_LICENSE_2";
    public static final String WHOLE_QUANTITY_LICENSE = "WHOLE_QUANTITY_LICENSE";
    public static final String XML_LICENSE_CODE = "XML_LICENSE_CODE";
    public static final String ZWD_PROFILE = "ZWD_PROFILE";
    public static final String altLicenseMarker = "altLicenseMarker";
    public static final String appCode = "appCode";
    public static final String deviceFamily = "deviceFamily";
    public static final String dozenMode = "dozenMode";
    public static final String featureKey = "featureKey";
    public static final String licenseEnterprise = "licenseEnterprise";
    public static final String licenseFeature = "licenseFeature";
    public static final String licenseLoyalty = "licenseLoyalty";
    public static final String licenseLoyaltyPlus = "licenseLoyaltyPlus";
    public static final String licenseMarker = "licenseMarker";
    public static final String licenseNoteA = "licenseNoteA";
    public static final String licenseNoteB = "licenseNoteB";
    public static final String licenseNoteKeyword = "licenseNoteKeyword";
    public static final String licenseNoteValue1 = "licenseNoteValue1";
    public static final String licenseNoteValue2 = "licenseNoteValue2";
    public static final String modeA = "modeA";
    public static final String modeB = "modeB";
    public static final String outletBalanceLicense = "outletBalanceLicense";
    public static final String phLicensePrefix = "phLicensePrefix";
    public static final String preOrderKey = "preOrderKey";
    // Licence notes of the routes whose order summary works as a sales document (types 1..11),
    // the pre-order route (the pre-order key), the routes that ask for a PO number instead of a
    // PO reference, the route writing its own order document files, and label printing.
    public static final String PRE_ORDER_TYPE = preOrderKey;
    public static final String SALES_TYPE_1 = "SALES_TYPE_1";
    public static final String SALES_TYPE_2 = "SALES_TYPE_2";
    public static final String SALES_TYPE_3 = "SALES_TYPE_3";
    public static final String SALES_TYPE_4 = "SALES_TYPE_4";
    public static final String SALES_TYPE_5 = "SALES_TYPE_5";
    public static final String SALES_TYPE_6 = "SALES_TYPE_6";
    public static final String SALES_TYPE_7 = "SALES_TYPE_7";
    public static final String SALES_TYPE_8 = "SALES_TYPE_8";
    public static final String SALES_TYPE_9 = "SALES_TYPE_9";
    public static final String SALES_TYPE_10 = "SALES_TYPE_10";
    public static final String SALES_TYPE_11 = "SALES_TYPE_11";
    public static final String PO_NUMBER_TYPE_1 = "PO_NUMBER_TYPE_1";
    public static final String PO_NUMBER_TYPE_2 = "PO_NUMBER_TYPE_2";
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String LABEL_PRINT_TYPE = LABEL_PRINTER_LICENSE;
    public static final String primaryDeviceType = "primaryDeviceType";
    public static final String printerModelA = "printerModelA";
    public static final String printerModelB = "printerModelB";
    public static final String printerModelC = "printerModelC";
    public static final String printerModelD = "printerModelD";
    public static final String printerModelE = "printerModelE";
    public static final String printerModelF = "printerModelF";
    public static final String printerModelG = "printerModelG";
    public static final String printerModelH = "printerModelH";
    public static final String printerModelI = "printerModelI";
    public static final String printerModelJ = "printerModelJ";
    public static final String printerModelK = "printerModelK";
    public static final String printerModelL = "printerModelL";
    public static final String printerModelX = "printerModelX";
    public static final String printerModelY = "printerModelY";
    public static final String printerModelZ = "printerModelZ";
    public static final String roundingCountryCode = "roundingCountryCode";
    public static final String secondaryDeviceType = "secondaryDeviceType";
    public static final String tertiaryDeviceType = "tertiaryDeviceType";
    public static final String typeA = "typeA";
    public static final String typeF = "typeF";
    public static final String typeG = "typeG";
    public static final String typeH = "typeH";
    public static final String typeI = "typeI";
    public static final String typeK = "typeK";
    public static final String typeM = "typeM";
    public static final String typeO = "typeO";
    public static final String typeP = "typeP";
    public static final String typeQ = "typeQ";
    public static final String typeU = "typeU";
    public static final String typeV = "typeV";
    public static final String typeY = "typeY";
    public static final String typeZ = "typeZ";
    public static final String uaeLicenseNote = "uaeLicenseNote";
    public static final String unitMode = "unitMode";
    public static final String unitTypeA = "unitTypeA";
    public static final String unitTypeB = "unitTypeB";
}
