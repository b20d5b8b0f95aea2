/*
 * Static helpers the rest of the app calls for promotion quota and cap checks, HTTP downloads into
 * app folders, date and number text, preference storage, sync error text, backups and device
 * facts. Nearly every helper that touches preferences, resources, system services or log tags goes
 * through appContext, so setAppContext must run before them. Shared state is static: each
 * preference helper reassigns prefs and editor, batteryReceiver fills batteryLevel, and
 * checkForQuotaBudget leaves its messages in fields of the application object and appends plan
 * codes to InvoiceWriter or OrderTransaction. Most failures are caught and logged, and the helper
 * then returns a default such as an empty string, 0, -1 or null.
 */
package app.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.text.InputFilter;
import android.text.Spanned;
import java.io.File;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.presales.finalise.InvoiceWriter;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import java.util.Calendar;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import app.data.AppStartup;
import java.io.BufferedInputStream;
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
import java.util.Locale;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import android.widget.EditText;
import app.model.FormField;
import app.model.ParsedResult;
import com.evdenor.xnapppresales.forms.XnappSync;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import app.data.RouteSettings;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import org.xmlpull.v1.XmlSerializer;
import android.os.Environment;
import com.evdenor.xnapppresales.forms.MainMenu;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;
import android.net.NetworkInfo;
import java.net.InetAddress;
import java.util.Map;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Holds the quota budget check. Its state lives in static fields and in the application object, so
 * every caller shares it.
 *
 * Shared helpers for media downloads, dates, bitmaps and number formatting
 *
 * These are static helpers for formatting, sync error text and file download.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class AppUtils {

	// Application context behind the preference, resource, system-service and log-tag calls in
	// this class. setAppContext assigns it, and helpers that dereference it fail until then.
	public static Context appContext;
	// Last raw EXTRA_LEVEL value delivered to batteryReceiver. It stays 0 until the first battery
	// broadcast arrives, so before that checkBatteryThreshold reports low battery unless its
	// threshold is 0 or less.
	public static int batteryLevel = 0;
	// Reassigned to the "AppConfig" file (and editor to a fresh Editor) at the start of every
	// preference helper, so the value only means something inside one call.
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	// Keeps the dialog that showDatabaseUpdateDialog opened, so it can be reached after that
	// method returns.
	public static AlertDialog dialog;
	public static boolean statusFlag = false;

	/**
	 * Receives the device battery level.
	 */
	public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The stored value is the raw EXTRA_LEVEL reading and is not divided by EXTRA_SCALE.
			// An intent without the extra stores 0. The receiver updates nothing until it is
			// registered for battery broadcasts.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		}
	};

	public static BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the change. AppConstants.appDate is read for the old value but left as it
			// was, and the new value is today's date as dd/MM/yyyy.
			FileLogger.logTrace("Date Changed From -> "
					+ AppConstants.appDate + ", To -> "
					+ AppUtils.formatCurrentDate("dd/MM/yyyy"));
		}

	};

	// Stores the auto-upload transaction key in memory and in preferences.
	public static void updateAutoUploadTransactionKey(String p_transactionKey) {
		try {
			// The in-memory key is set before the preference write, so AppConfig holds the new key
			// even if the write below throws.
			AppConfig.autoUploadTransactionKey = p_transactionKey;
			SharedPreferences sPrefs = appContext.getSharedPreferences(
					"AppConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sPrefs.edit();
			edit.putString("AUTOUPLOADTRANSACTIONKEY",
					AppConfig.autoUploadTransactionKey);
			// commit writes to disk on the calling thread before returning, unlike the apply calls
			// in the sibling key setters, which queue the write.
			edit.commit();
		} catch (Exception e) {
			FileLogger.logException("updateAutoUploadTransactionKey", e, appContext.getClass().getName());
		}
	}

	// Same storage pattern as the other key setters but with no try/catch, so a null appContext or
	// a failing preference call throws to the caller. apply queues the disk write and returns at
	// once.
	public static void setDeviceTimeSyncKey(String p_transactionKey) {
		AppConfig.deviceTimeSyncKey = p_transactionKey;
		SharedPreferences sPrefs = appContext.getSharedPreferences(
				"AppConfig", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sPrefs.edit();
		edit.putString("DEVICETIMESYNCKEY",
				AppConfig.deviceTimeSyncKey);
		edit.apply();
	}

	// Stores the load sheet transaction key in memory and in preferences.
	public static void updateLoadSheetTransactionKey(String p_transactionKey) {
		try {
			// The field is updated first, so a failure in the preference calls leaves the new key
			// in memory but possibly not on disk.
			AppConfig.loadSheetTransactionKey = p_transactionKey;
			SharedPreferences sPrefs = appContext.getSharedPreferences(
					"AppConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sPrefs.edit();
			edit.putString("LOADSHEETTRANSACTIONKEY",
					AppConfig.loadSheetTransactionKey);
			edit.apply();
		} catch (Exception e) {
			FileLogger.logException("updateLoadSheetTransactionKey", e, appContext.getClass().getName());
		}
	}

	// Stores the transaction key in memory and in preferences.
	public static void setTransactionKey(String p_transactionKey) {
		// Stores under TRANSACTIONKEY. No try/catch here either, so it needs appContext set.
		AppConfig.transactionKey = p_transactionKey;
		SharedPreferences sPrefs = appContext.getSharedPreferences(
				"AppConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sPrefs.edit();
		edit.putString("TRANSACTIONKEY",
				AppConfig.transactionKey);
		edit.apply();
	}

	// Rejects input that matches one of the restricted special characters.
	public static InputFilter specialCharFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The whole inserted text is tested as a substring of the forbidden list. A typed '&'
			// or a pasted "<>" is blocked, but a paste such as "a&b" is not a substring and goes
			// through. Returning "" drops the insertion; returning null keeps it as typed.
			if (source != null
					&& "&<>':[]\\\"%".contains("" + source)) {
				return "";
			}
			return null;
		}
	};

	// Trims the code, then removes every occurrence of each AppConstants.forbiddenTokens entry,
	// one entry at a time in list order. The contains test only skips a needless replace. A null
	// barcode throws NullPointerException to the caller.
	public static String stripForbiddenTokens(String barcode) {
		String frontBarcode = barcode.trim();
		for (String token : AppConstants.forbiddenTokens) {
			if (frontBarcode.contains(token)) {
				frontBarcode = frontBarcode.replace(token, "");
			}

		}
		return frontBarcode;
	}

	// Prepares the PDF file path, deleting any existing file with that name.
	public static File preparePdfFile(String p_filename) {
		// Returns the File for storagePath/p_filename even when no file existed or delete failed.
		// The folder is not created here, and null comes back only if building the path throws.
		File filePath = null;
		try {
			String fileName = AppConstants.storagePath + "/" + p_filename;
			filePath = new File(fileName);
			if (filePath.exists())
				filePath.delete();
		} catch (Exception e) {
			FileLogger.logException("writePDFDoc", e, appContext.getClass().getName());
		}
		return filePath;
	}

    // Written by sendMail's background thread with each send's outcome and read back by sendMail
    // itself.
    public static boolean busy;

    /**
     * Returns how much of targetAmt a promotion line may keep. The cap, route, customer and
     * location stages run in that order, and each one compares against the value the stage before
     * it left. Only budgetFlag 1 with orderMode 2 or FlagHolder.defaultMode runs any stage; every
     * other call returns targetAmt unchanged. As side effects it rewrites oApp.lastSearch and
     * oApp.region and appends to the promo plan lists. lineDiscountPercentage is used as an
     * amount: it is subtracted from each balance and added back when the budget is lowered.
     */
    public static double checkForQuotaBudget(Context context, int orderMode, int budgetFlag, int budgetType, double targetAmt, int lineCode, String lineDescription, int lineType, String linePlanNumber, String itemCode, double lineDiscountPercentage, String reference, int reverseOrder, String uom, int decimalPlaceDigits, int checkLocationQuota, int mustCheckForCap)
    {
        // Allowed value; also what is returned when an exception stops the check
        double budgetVal = targetAmt;
        // Both flags are derived from budgetType below. Any value other than 1, 2 or 3 leaves both
        // false, so only the cap and location stages can then run.
        boolean isPerCalendar = false, isPerCustomer = false;
        // Stays -1 unless the customer stage runs. The location gate reads it afterwards, and a
        // customer balance of -1 or less lets the location stage run.
        double remainingQuota = -1;

        try {

            // 1: route quota, 2: customer quota, 3: both
            if (budgetType == 0) {
                isPerCalendar = false;
                isPerCustomer = false;

            } else if (budgetType == 1) {
                isPerCalendar = true;
                isPerCustomer = false;

            } else if (budgetType == 2) {
                isPerCalendar = false;
                isPerCustomer = true;

            } else if (budgetType == 3) {
                isPerCalendar = true;
                isPerCustomer = true;
            }
            // The application object must be an XnappPreSalesMain. If the cast throws, the catch
            // logs it and the method returns targetAmt unchanged.
            XnappPreSalesMain oApp = (XnappPreSalesMain) context.getApplicationContext();
            // Cleared on every call so messages from an earlier line are not shown again.
            // lastSearch (the cap message) is appended to below, while region is overwritten by each stage that
            // reports.
            oApp.region = "";
            oApp.lastSearch = "";

            // orderMode 2 takes the other lines from InvoiceWriter.promotionLines and records
            // plans on InvoiceWriter. FlagHolder.defaultMode uses OrderTransaction.orderLines and
            // OrderTransaction's plan lists. Every stage below repeats this two-way choice.
            if (budgetFlag == 1 && (orderMode == 2 || orderMode == FlagHolder.defaultMode)) {

                // The cap stage only runs when mustCheckForCap is 1. Its messages accumulate in
                // oApp.lastSearch, which later stages leave alone except the zero-location case at
                // the end.
                if (mustCheckForCap == 1) {
                    // A returned -1 means no cap applies, and the stage is skipped. Any other
                    // value, 0 included, goes through the checks.
                    double capBudget = PromotionQueries.getCapQuotaValue(appContext, lineCode, linePlanNumber, reverseOrder);
                    AppLogger.logTrace("getCapQuota: " + capBudget);

                    if (capBudget != -1) {
                        double currentCap = capBudget;
                        // Lines already on the order that share the plan number use up the cap.
                        // Lines with this lineCode are skipped so the line under check is not
                        // subtracted from its own cap. In this mode a null linePlanNumber matches
                        // no line, since equals(null) is false.
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCap;
                                    // The measure follows this call's lineType, not the other
                                    // line's type. Types 4 and 7 count quantity, 1 to 3 value
                                    // times quantity, and any other type value alone. Example:
                                    // value 2.5 and quantity 4 with lineType 2 subtract 10.
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCap = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCap = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCap = line.getLineValue();

                                    currentCap -= previousTrnCap;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            // Same subtraction as above over the order lines of the other mode,
                            // with an explicit null check on linePlanNumber.
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCap;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCap = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCap = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCap = line.getLineValue();

                                    currentCap -= previousTrnCap;
                                }
                            }
                        }

                        double remainingCap = currentCap - lineDiscountPercentage;
                        if (remainingCap > 0) {
                            // When the remainder already covers budgetVal, nothing is reduced and
                            // no message is written, but the plan is still recorded below.
                            if (remainingCap < budgetVal) {
                                // Any reverseOrder other than 0 lowers the budget without writing
                                // a message.
                                if (reverseOrder == 0) {
                                    // Line types 4 and 7 are reported as quantities in the item's
                                    // unit, and all other types as formatted amounts. Cap messages
                                    // are appended, so several lines can report in one cap message.
                                    if (lineType != 4 && lineType != 7)
                                        oApp.lastSearch += reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingCap > 0 ? formatDecimal(remainingCap) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingCap, true);
                                        oApp.lastSearch += reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingCap > 0 ? reducedQuantity : 0);
                                    }

                                    // Each cap message ends with a newline, so several lines
                                    // checked in turn each get their own row in lastSearch.
                                    oApp.lastSearch += "\n";
                                }

                                if (remainingCap > 0)
                                    budgetVal = remainingCap + lineDiscountPercentage;
                                else
                                    budgetVal = 0;
                            }

                            // Record the plan (or line) as counted against the cap
                            String newBudget;
                            // Appends a comma and the plan number, or lineCode when the plan
                            // number is null or empty, on every call that reaches this point.
                            // Checking the same line twice therefore adds the entry twice.
                            if (orderMode == 2) {
                                if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                    newBudget = InvoiceWriter.getCapPromoPlans() + "," + linePlanNumber;
                                    InvoiceWriter.setCapPromoPlans(newBudget);
                                } else {
                                    newBudget = InvoiceWriter.getCapPromoPlans() + "," + lineCode;
                                    InvoiceWriter.setCapPromoPlans(newBudget);
                                }
                            } else if (orderMode == FlagHolder.defaultMode) {
                                if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                    newBudget = OrderTransaction.getCapPromoPlans() + "," + linePlanNumber;
                                    OrderTransaction.setCapPromoPlans(newBudget);
                                } else {
                                    newBudget = OrderTransaction.getCapPromoPlans() + "," + lineCode;
                                    OrderTransaction.setCapPromoPlans(newBudget);
                                }
                            }
                        } else if (remainingCap != 0) {
                            // Reached when the balance is below lineDiscountPercentage. budgetVal
                            // drops to the balance before that subtraction, floored at 0, but only
                            // if that is lower than budgetVal. Example: currentCap 5,
                            // lineDiscountPercentage 10, targetAmt 80 give remainingCap -5 and
                            // budgetVal 5.
                            if (remainingCap < 0 && currentCap != -1) {
                                if (currentCap < budgetVal) {
                                    if (reverseOrder == 0) {
                                        if (lineType != 4 && lineType != 7)
                                            oApp.lastSearch += reference + " , " + lineDescription + " : " + oApp.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + oApp.getString(R.string.Msg_Red_To) + " " + (currentCap > 0 ? formatDecimal(currentCap) : 0);
                                        else {
                                            String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                            String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentCap, true);
                                            oApp.lastSearch += reference + " , " + lineDescription + " : " + oApp.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + oApp.getString(R.string.Msg_Red_To) + " " + (currentCap > 0 ? reducedQuantity : 0);
                                        }
                                        oApp.lastSearch += "\n";
                                    }
                                    // A currentCap of 0 or below gives 0, so a cap already
                                    // overspent by other lines blocks this line completely.
                                    budgetVal = currentCap > 0 ? currentCap : 0;
                                }
                            } else if (remainingCap < 0 && capBudget != -1) {
                                // Only reached when currentCap is exactly -1 after subtraction.
                                // capBudget is not -1 inside this stage, so budgetVal becomes 0.
                                budgetVal = 0;
                            }
                        } else {
                            // A remainder of exactly 0 blocks the line. budgetVal is 0, and unless
                            // reverseOrder is set the zero-cap text, chosen by line type, is
                            // appended.
                            budgetVal = 0;
                            if (reverseOrder == 0) {
                                if (lineType != 4 && lineType != 7)
                                    oApp.lastSearch += reference + " , " + lineDescription + appContext.getString(R.string.LblText_CapBudgetZero);
                                else
                                    oApp.lastSearch += reference + " , " + lineDescription + appContext.getString(R.string.LblText_CapQuotaZero);
                                oApp.lastSearch += "\n";
                            }
                        }
                    }
                }

                // Route Quota
                if (isPerCalendar) {
                    // Pending quota for the route that RouteControlDao reports. A result of -1
                    // means no route quota.
                    double routeQuota = PromotionQueries.getPendingRouteQuota(appContext, lineCode, RouteControlDao.getRouteNumber(), linePlanNumber, reverseOrder);
                    AppLogger.logTrace("getPendingRouteQuota: " + routeQuota);

                    double currentRoute = routeQuota;
                    // Only a real quota is reduced by other lines and topped up from the selected
                    // row. A -1 quota keeps its value into the checks below.
                    if (routeQuota != -1) {
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnRoute;
                                    // Same per-type measure as the cap stage, again taken from
                                    // this call's lineType.
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnRoute = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnRoute = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnRoute = line.getLineValue();

                                    currentRoute -= previousTrnRoute;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnRoute;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnRoute = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnRoute = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnRoute = line.getLineValue();

                                    currentRoute -= previousTrnRoute;
                                }
                            }
                        }

                        // When an existing order row is selected (selectedRow not -1), the value
                        // getPreviousTrnDetail returns for that row, line and plan is added back
                        // to the balance before the checks. The cap stage has no such step.
                        if (oApp.selectedRow != -1 && routeQuota != -1) {
                            currentRoute += PromotionQueries.getPreviousTrnDetail(appContext, oApp.selectedRow, lineCode, lineType, linePlanNumber);
                            AppLogger.logTrace("getPreviousOrderPromoValue : " + currentRoute);
                        }
                    }

                    // With routeQuota -1 and lineDiscountPercentage 0 or more, remainingRoute is
                    // -1 or less. Neither negative test below passes, so budgetVal stays as the
                    // cap stage left it.
                    double remainingRoute = currentRoute - lineDiscountPercentage;
                    // Same three-way split as the cap stage, but the messages replace oApp.region
                    // instead of appending, so only the last reporting stage's text survives
                    // there.
                    if (remainingRoute > 0) {
                        if (remainingRoute < budgetVal) {
                            if (reverseOrder == 0) {
                                // Quantity-type lines (4 and 7) are shown through UnitFormatter in
                                // the item's unit. Other types are shown as amounts with
                                // formatDecimal.
                                if (lineType != 4 && lineType != 7)
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingRoute > 0 ? formatDecimal(remainingRoute) : 0);
                                else {
                                    String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                    String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingRoute, true);
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingRoute > 0 ? reducedQuantity : 0);
                                }
                                oApp.region += "\n";
                            }
                            if (remainingRoute > 0)
                                budgetVal = remainingRoute + lineDiscountPercentage;
                            else
                                budgetVal = 0;
                        }

                        // The route plan list grows the same way as the cap list: one entry per
                        // call that reaches here, the plan number or else lineCode.
                        String newBudget;
                        if (orderMode == 2) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = InvoiceWriter.getRoutePromoPlans() + "," + linePlanNumber;
                                InvoiceWriter.setRoutePromoPlans(newBudget);
                            } else {
                                newBudget = InvoiceWriter.getRoutePromoPlans() + "," + lineCode;
                                InvoiceWriter.setRoutePromoPlans(newBudget);
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = OrderTransaction.getRoutePromoPlans() + "," + linePlanNumber;
                                OrderTransaction.setRoutePromoPlans(newBudget);
                            } else {
                                newBudget = OrderTransaction.getRoutePromoPlans() + "," + lineCode;
                                OrderTransaction.setRoutePromoPlans(newBudget);
                            }
                        }

                    } else if (remainingRoute != 0) {
                        // Example: currentRoute 20, lineDiscountPercentage 25 and budgetVal 70
                        // from the cap stage give remainingRoute -5, so budgetVal becomes 20.
                        if (remainingRoute < 0 && currentRoute != -1) {
                            if (currentRoute < budgetVal) {
                                if (reverseOrder == 0) {
                                    if (lineType != 4 && lineType != 7)
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentRoute > 0 ? formatDecimal(currentRoute) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentRoute, true);
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentRoute > 0 ? reducedQuantity : 0);
                                    }
                                    oApp.region += "\n";
                                }
                                budgetVal = currentRoute > 0 ? currentRoute : 0;
                            }
                        } else if (remainingRoute < 0 && routeQuota != -1) {
                            // Only reached when currentRoute is exactly -1 after subtraction while
                            // routeQuota was real, and the line is then blocked.
                            budgetVal = 0;
                        }
                    } else {
                        // A zero route remainder blocks the line, and the budget or quota label is
                        // chosen by line type.
                        budgetVal = 0;
                        if (reverseOrder == 0) {
                            if (lineType != 4 && lineType != 7)
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_BudgetZero);
                            else
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_QuotaZero);

                            oApp.region += "\n";
                        }
                    }
                }

                //Customer Quota
                if (isPerCustomer) {
                    // Looked up by CustomerData.getCustomerId(). Unlike the cap, route and
                    // location queries, this one takes no reverseOrder.
                    double customerBudget = PromotionQueries.getPendingCustomerQuota(appContext, lineCode, CustomerData.getCustomerId(), linePlanNumber);
                    AppLogger.logTrace("getPendingCustomerQuota Customer : " + customerBudget);

                    double currentCustomer = customerBudget;
                    // Same reduction by other lines and add-back for the selected row as the route
                    // stage. In both order modes a null linePlanNumber matches no line.
                    if (customerBudget != -1) {
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCustomer;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCustomer = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCustomer = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCustomer = line.getLineValue();

                                    currentCustomer -= previousTrnCustomer;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCustomer;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCustomer = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCustomer = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCustomer = line.getLineValue();

                                    currentCustomer -= previousTrnCustomer;
                                }
                            }
                        }

                        if (oApp.selectedRow != -1 && customerBudget != -1) {
                            currentCustomer += PromotionQueries.getPreviousTrnDetail(appContext, oApp.selectedRow, lineCode, lineType, linePlanNumber);
                            AppLogger.logTrace("getPreviousOrderPromoValue Customer : " + currentCustomer);
                        }
                    }

                    // Written to the method-level remainingQuota rather than a local, so the
                    // location gate can see what this stage left.
                    remainingQuota = currentCustomer - lineDiscountPercentage;
                    // Same split as the route stage, and again the messages overwrite oApp.region.
                    if (remainingQuota > 0) {
                        if (remainingQuota < budgetVal) {
                            if (reverseOrder == 0) {
                                if (lineType != 4 && lineType != 7)
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingQuota > 0 ? formatDecimal(remainingQuota) : 0);
                                else {
                                    String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                    String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingQuota, true);

                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingQuota > 0 ? reducedQuantity : 0);
                                }
                                oApp.region += "\n";
                            }
                            if (remainingQuota > 0)
                                budgetVal = remainingQuota + lineDiscountPercentage;
                            else
                                budgetVal = 0;
                        }

                        String newBudget;
                        if (orderMode == 2) {
                            if (linePlanNumber != null && linePlanNumber.isEmpty() == false) {
                                newBudget = InvoiceWriter.getCustomerPromoPlans() + "," + linePlanNumber;
                                InvoiceWriter.setCustomerPromoPlans(newBudget);
                            } else {
                                newBudget = InvoiceWriter.getCustomerPromoPlans() + "," + lineCode;
                                InvoiceWriter.setCustomerPromoPlans(newBudget);
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            if (linePlanNumber != null && linePlanNumber.isEmpty() == false) {
                                newBudget = OrderTransaction.getCustomerPromoPlans() + "," + linePlanNumber;
                                OrderTransaction.setCustomerPromoPlans(newBudget);
                            } else {
                                newBudget = OrderTransaction.getCustomerPromoPlans() + "," + lineCode;
                                OrderTransaction.setCustomerPromoPlans(newBudget);
                            }
                        }

                    } else if (remainingQuota != 0) {
                        if (remainingQuota < 0 && currentCustomer != -1) {
                            if (currentCustomer < budgetVal) {
                                if (reverseOrder == 0) {
                                    if (lineType != 4 && lineType != 7)
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentCustomer > 0 ? formatDecimal(currentCustomer) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentCustomer, true);

                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentCustomer > 0 ? reducedQuantity : 0);
                                    }
                                    oApp.region += "\n";
                                }
                                budgetVal = currentCustomer > 0 ? currentCustomer : 0;
                            }
                        } else if (remainingQuota < 0 && customerBudget != -1) {
                            budgetVal = 0;
                        }
                    } else {
                        budgetVal = 0;
                        if (reverseOrder == 0) {
                            // The customer zero texts are fixed English strings, not string
                            // resources like the other stages' labels.
                            if (lineType != 4 && lineType != 7)
                                oApp.region = reference + " , " + lineDescription + ": Customer budget is zero";
                            else
                                oApp.region = reference + " , " + lineDescription + ": Customer quota is zero";

                            oApp.region += "\n";
                        }
                    }
                }

                // Location quota; with customer quota on, only checked when no customer quota is left
                if (checkLocationQuota == 1 && (LocationConfig.getSessionTimeout() == 0 || (LocationConfig.getSessionTimeout() == 1 && (!isPerCustomer || remainingQuota <= -1)))) {
                    // Pending location quota, where -1 means none. The gate above runs this stage
                    // when getSessionTimeout is 0, or when it is 1 and there is no customer stage
                    // or its balance is -1 or less. Any other session value skips the stage.
                    double locationQuotaBalance = PromotionQueries.getPendingLocationQuota(appContext, lineCode, linePlanNumber, reverseOrder);
                    AppLogger.logTrace("getPendingLocationQuota: " + locationQuotaBalance);

                    double currentLocationQuotaBilance = locationQuotaBalance;
                    // Same subtraction of other plan lines and add-back for the selected row as
                    // the route and customer stages.
                    if (locationQuotaBalance != -1) {
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double changeBy;
                                    if (lineType == 4 || lineType == 7)
                                        changeBy = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        changeBy = line.getLineValue() * line.getLineQuantity();
                                    else
                                        changeBy = line.getLineValue();

                                    currentLocationQuotaBilance -= changeBy;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double changeBy;
                                    if (lineType == 4 || lineType == 7)
                                        changeBy = line.getLineQuantity();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        changeBy = line.getLineValue() * line.getLineQuantity();
                                    else
                                        changeBy = line.getLineValue();

                                    currentLocationQuotaBilance -= changeBy;
                                }
                            }
                        }

                        if (oApp.selectedRow != -1 && locationQuotaBalance != -1) {
                            currentLocationQuotaBilance += PromotionQueries.getPreviousTrnDetail(appContext, oApp.selectedRow, lineCode, lineType, linePlanNumber);
                            AppLogger.logTrace("getPreviousOrderPromoValue : " + currentLocationQuotaBilance);
                        }
                    }

                    // Example: location balance 40 after other lines, lineDiscountPercentage 5 and
                    // budgetVal 50 from earlier stages give remaining 35, below 50. The message
                    // reads targetAmt reduced to 35, and budgetVal becomes 40.
                    double remainingLocationQuota = currentLocationQuotaBilance - lineDiscountPercentage;
                    if (remainingLocationQuota > 0) {
                        if (remainingLocationQuota < budgetVal) {
                            if (reverseOrder == 0) {
                                if (lineType != 4 && lineType != 7)
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingLocationQuota > 0 ? formatDecimal(remainingLocationQuota) : 0);
                                else {
                                    String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                    String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingLocationQuota, true);

                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingLocationQuota > 0 ? reducedQuantity : 0);
                                }
                                oApp.region += "\n";
                            }
                            // Inside this branch the remainder is positive, so the test holds
                            // whenever it is reached.
                            if (remainingLocationQuota > 0)
                                budgetVal = remainingLocationQuota + lineDiscountPercentage;
                        }

                        String newBudget;
                        if (orderMode == 2) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = InvoiceWriter.getLocationPromoPlans() + "," + linePlanNumber;
                                InvoiceWriter.setLocationPromoPlans(newBudget);
                            } else {
                                newBudget = InvoiceWriter.getLocationPromoPlans() + "," + lineCode;
                                InvoiceWriter.setLocationPromoPlans(newBudget);
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = OrderTransaction.getLocationPromoPlans() + "," + linePlanNumber;
                                OrderTransaction.setLocationPromoPlans(newBudget);
                            } else {
                                newBudget = OrderTransaction.getLocationPromoPlans() + "," + lineCode;
                                OrderTransaction.setLocationPromoPlans(newBudget);
                            }
                        }

                    } else if (remainingLocationQuota != 0) {
                        if (remainingLocationQuota < 0 && currentLocationQuotaBilance != -1) {
                            if (currentLocationQuotaBilance < budgetVal) {
                                if (reverseOrder == 0) {
                                    if (lineType != 4 && lineType != 7)
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentLocationQuotaBilance > 0 ? formatDecimal(currentLocationQuotaBilance) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentLocationQuotaBilance, true);

                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentLocationQuotaBilance > 0 ? reducedQuantity : 0);
                                    }
                                    oApp.region += "\n";
                                }
                                budgetVal = currentLocationQuotaBilance > 0 ? currentLocationQuotaBilance : 0;
                            }
                        } else if (remainingLocationQuota < 0 && locationQuotaBalance != -1) {
                            budgetVal = 0;
                        }
                    } else {
                        // A zero location balance also clears oApp.lastSearch. Any cap message
                        // from this call is dropped, and only the location text remains in region.
                        oApp.lastSearch = "";
                        budgetVal = 0;
                        if (reverseOrder == 0)
                        {
                            if (lineType != 4 && lineType != 7)
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_Location_BudgetZero);
                            else
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_Location_QuotaZero);

                            oApp.region += "\n";
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Stages that ran before the failure keep their effect on budgetVal, their plan lists
            // and their messages. The stages after it do not run.
            AppLogger.logException("checkForQuotaBudget ", ex, AppConstants.errorLogFlag);
        }

        AppLogger.logTrace("checkForQuotaBudget  : "+budgetVal);

        // The returned value can be 0, targetAmt itself, or a balance plus lineDiscountPercentage
        // from the last stage that lowered it.
        return budgetVal;
    }
	
	// Passes its arguments by position to checkForQuotaBudget. isQuota becomes orderMode,
	// quotabasis budgetFlag, quotaBudgetType budgetType, quantity targetAmt and productCode
	// lineCode, on through preViewOrState as mustCheckForCap. amount is still 0 when passed, so
	// lineDiscountPercentage is 0 and every balance is compared whole.
	public static double calculateAmount(Context pContext,int isQuota, int quotabasis,int quotaBudgetType, double quantity, int productCode,String productDivCode, int routeId, String remoteCustomerId, String customerName, String availableAmt, int AssociateId,String associateName, int classid,int showPerDay ,int  preViewOrState)
	{
		double amount = 0;
		amount  =checkForQuotaBudget(pContext, isQuota,quotabasis, quotaBudgetType, quantity, productCode, productDivCode, routeId,remoteCustomerId, customerName, amount, availableAmt, AssociateId, associateName, classid,showPerDay, preViewOrState);
		return amount;
		
	}
	
	// Returns the quota budget left for a product. With both route and customer quotas, it returns
	// the lower of the two. Nothing is computed, and 0 is returned, unless isQuota is 2 or
	// FlagHolder.quotaMode and quotabasis is 1. Only the route query receives btQuotaGroupId.
	public static double checkQuotaBudget(Context pContext,int isQuota, int quotabasis, int quotaBudgetType , int productCode,String productDivCode, int routeId, String customerName,int btQuotaGroupId) {
		boolean isRoute = false;
		boolean isCustomer = false;
		
		double qBudgetFrmTbl =  0;
		
		try {
			// 1 = route-wise, 2 = customer-wise, 3 = both
			switch(quotaBudgetType) {
			case 1:
				isRoute=true;
				break;
			case 2:
				isCustomer=true;
				break;
			case 3:
				isCustomer=true;
				isRoute = true;
			}
			
			double qCustBudgetFrmTbl = 0;
			XnappPreSalesMain applicationContext = (XnappPreSalesMain) pContext.getApplicationContext();
			
			if((isQuota == 2 || isQuota == FlagHolder.quotaMode) && quotabasis == 1) {
				if (isRoute) {
					 double qBudgetRouteFrmTbl = PromotionQueries.getRouteQuotaBudget(appContext,productCode,RouteControlDao.getRouteNumber(),customerName,btQuotaGroupId) ;
		     	    	 // When editing a selected order row, that row's earlier usage from
		     	    	 // getOrderQuotaUsage is added back so the row does not count against
		     	    	 // itself. A -1 (no route quota) is left as -1.
		     	    	 if(applicationContext.selectedRow != -1   && qBudgetRouteFrmTbl != -1.0) {
					       	    qCustBudgetFrmTbl = PromotionQueries.getOrderQuotaUsage(appContext,applicationContext.selectedRow,productCode,routeId,customerName) ; 
				       	    	qBudgetRouteFrmTbl = qBudgetRouteFrmTbl + qCustBudgetFrmTbl;
		     	    	 }
		     	    	 qBudgetFrmTbl = qBudgetRouteFrmTbl;
			    }
				
					if (isCustomer) {
							double qBudgetCusFrmTbl = PromotionQueries.getCustomerQuotaBudget(appContext,productCode,CustomerData.getCustomerId(),customerName) ;
					     	   if(applicationContext.selectedRow != -1   && qBudgetCusFrmTbl != -1.0) {
							       		// The customer budget gets the same add-back. It is
							       		// skipped only when the customer query returned -1.
							       		qBudgetCusFrmTbl = qBudgetCusFrmTbl + PromotionQueries.getOrderQuotaUsage(appContext,applicationContext.selectedRow,productCode,routeId,customerName); 
							       	 }
	      
							// With no route quota configured for the type, the customer value is
							// taken as is. Otherwise the lower one is taken: route 50 and customer
							// 30 give 30. With route -1 and customer 30, 30 is not below -1, so -1
							// stays.
							if(!isRoute || qBudgetCusFrmTbl < qBudgetFrmTbl) {
									qBudgetFrmTbl = qBudgetCusFrmTbl;
							}			
					}
			}
		} catch (Exception e) {
			// On failure the value reached so far is returned, which can be 0 or the route budget.
			AppLogger.logException( "checkForQuotaBudget ", e, AppConfig.logTag);
		}
		return qBudgetFrmTbl;
	}

	public static float distanceMiles(double lat1, double lon1,double lat2, double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		// Location.distanceBetween gives metres, and the factor converts them to statute miles:
		// 1609.344 m gives about 1.0.
		return results[0] * 0.000621371192f;
	}
	public static int getPageCount(int totalCount,int pageSize) {
		// Ceiling division: 25 items at 10 per page give 3, and 20 give 2. A pageSize of 0 throws
		// ArithmeticException, which is logged, and 0 is returned.
		int count = 0;
		try {
			count = totalCount / pageSize;
			if(totalCount % pageSize > 0) {
				++count;
			}
		} catch (Exception ex) {
			AppLogger.logException("getPageCount", ex, appContext.getClass().getSimpleName());
		}
		return count;
	}
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// outWidth and outHeight must already be filled, for example by a bounds-only decode as in
		// loadScaledBitmap.
		int inSampleSize = 1;
	
		// Example: a 4000x3000 image for a 1000x600 request gives width ratio 4 and height ratio
		// 5, and the smaller, 4, is used. Math.round can yield 1, so an image only slightly larger
		// than requested is not reduced.
		if (height > reqHeight || width > reqWidth) {
	
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
	
			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
	
		return inSampleSize;
	}
	public static int getColorId(String[] colorValues) {
		try {
			if(colorValues != null && colorValues.length == 3) {
				// Each component goes through parseIntSafe, which rounds numeric text and gives 0
				// for empty or non-numeric text. "12.6" is read as 13.
				int R = parseIntSafe(colorValues[0]);
				int G = parseIntSafe(colorValues[1]);
				int B = parseIntSafe(colorValues[2]);
				return Color.rgb(R, G, B);				
			}
		} catch (Exception ex) {
			AppLogger.logException("getColorId",ex, appContext.getClass().getSimpleName());
		}
		// Any input that is not exactly three strings returns 0, which as an ARGB colour is fully
		// transparent black.
		return 0;
				
	}
	
	// Returns the 1-based position of the first case-insensitive match, or -1
	public static int indexOfIgnoreCase(String[] source,String value) {
		// Neither source nor its elements may be null. A null value matches nothing, since
		// equalsIgnoreCase(null) is false. Example: ["A","b"] with "B" gives 2.
		for(int i = 0, s = source.length; i<s; i++) { 
			if(source[i].equalsIgnoreCase(value)) {
				return ++i;
			}
		}
		return -1;
	}
	
	
	// Day count from the current date to the latest-transaction date. It is positive when the
	// latest date is later, negative when earlier, and 0 when they are equal or when either string
	// is null or empty.
	public static long calculateDaysDifference(String sLatestTransDate,String CurrentDate) {
		long difference = 0;	
		try {

			if(sLatestTransDate != null && sLatestTransDate.length() > 0 && CurrentDate != null && CurrentDate.length() > 0) {
				
				// Separators are removed so that yyyy-MM-dd and yyyy/MM/dd inputs reach
				// getCalendar as yyyyMMdd, with any time part after position 8.
				sLatestTransDate = stripSeparators(sLatestTransDate);
				CurrentDate = stripSeparators(CurrentDate);
	            Calendar dob = getCalendar(sLatestTransDate);
	            Calendar current = getCalendar(CurrentDate);
	            // currentDate is a clone of the latest-transaction calendar and is the one stepped
	            // a day at a time below, so dob itself is not moved.
	            Calendar currentDate = (Calendar) dob.clone();
	            
	            currentDate.set(Calendar.HOUR_OF_DAY, 0);
			    currentDate.set(Calendar.HOUR, 0);
			    currentDate.set(Calendar.MINUTE, 0);
			    currentDate.set(Calendar.SECOND, 0);
			    currentDate.set(Calendar.MILLISECOND, 0);
			    
			    current.set(Calendar.HOUR_OF_DAY, 0);
			    current.set(Calendar.HOUR, 0);
			    current.set(Calendar.MINUTE, 0);
			    current.set(Calendar.SECOND, 0);
			    current.set(Calendar.MILLISECOND, 0);
			    
			    // Moves currentDate one day per step toward current and counts the steps, so the
			    // loop runs once per day of difference. Example: a latest date three days before
			    // the current one gives 3 steps, negated to -3. Three days after gives +3.
			    if(currentDate.before(current)) 
			    {
				    for(;currentDate.before(current); ++difference) {			    	
				    	currentDate.add(Calendar.DAY_OF_MONTH, 1);
				    }
				    difference = difference * -1;
			    }
			    else if(currentDate.after(current)) 
			    {
			    	for(;currentDate.after(current); ++difference) {			    	
				    	currentDate.add(Calendar.DAY_OF_MONTH, -1);
				    }
			    }
			    else if(currentDate.equals(current)) 
			    {
			    	difference = 0;
			    }
			}
		} catch (Exception ex) {
			AppLogger.logException("calculateDaysDifference", ex, AppConfig.logTag);
		}
		
		return difference;	
	}
    // This method downloads the network file saved in sourceURL to a target folder chosen by its extension.
    // Returns -1 if the download failed or the downloaded file was empty, otherwise returns the content length
    public static long downloadMediaFile(String sourceURL, String targetPath, boolean isFileForInbound) {
        URL url;
        HttpURLConnection connection = null;
        byte data[];
        // -2 is only the starting value. Each path below replaces it with a length or with -1, so
        // the method never returns -2.
        long contentLength = -2;
        InputStream in = null;
        FileOutputStream out = null;
        File mediaFileFolder = null;
        String fileExtension = "";
        try {
            // For share links on the host checked here, ?dl=0 is switched to ?dl=1, or ?dl=1 is
            // appended when no dl=0 is present, which asks the host for the file itself.
            if(sourceURL.contains("www.dropbox.com")) {
                if (sourceURL.contains("?dl=0"))
                    sourceURL = sourceURL.replace("?dl=0", "?dl=1");
                else
                    sourceURL = sourceURL + "?dl=1";
            }
            String dirPath = AppConstants.appDir;
            // Inbound files all go to one folder, whatever their extension.
            if(isFileForInbound)
                mediaFileFolder = new File(dirPath + "/Images/Merchandising_Inbound");
            else
            {
                // The extension is taken from the last dot, dot included. With no dot it stays
                // empty and none of the lists below match.
                if(targetPath.contains("."))
                    fileExtension = targetPath.substring(targetPath.lastIndexOf("."));

                // Video extensions go to Product Profile, document extensions to Product Docs and
                // image extensions to Product Images. The match ignores case, so ".MP4" counts.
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
            // An extension outside the three lists leaves mediaFileFolder null, and this line then
            // throws. The generic catch below turns that into -1.
            if (!mediaFileFolder.isDirectory() || !mediaFileFolder.exists())
                mediaFileFolder.mkdirs();
            // Rejects a targetPath that resolves outside the chosen folder, such as one with ../
            // segments. The IOException is caught below, and the method returns -1 without writing
            // a file.
            if (!isInsideFolder(mediaFileFolder, new File(mediaFileFolder, targetPath)))
                throw new IOException("Target path outside media folder: " + targetPath);

            boolean isEmulator;
            try {
                // A device whose brand is "generic" counts as an emulator and may use the
                // HttpURLConnection branch without Wi-Fi.
                isEmulator = Build.BRAND.toLowerCase().equals("generic");
            } catch (Exception ex) {
                FileLogger.logWithTag("downloadMediaFile: isEmulator is null ", AppConstants.logTag);
                isEmulator = false;
            }
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean is3g;
            try {
                // If there is no mobile NetworkInfo, this call throws, and mobile data counts as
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

            // Mobile data is tried first, even when Wi-Fi is also up. This branch uses the Apache
            // client, with no timeout set here, while the Wi-Fi branch sets a 30-second connect
            // timeout.
            if(is3g) {
                data = new byte[1024];
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                URI uri = new URI(sourceURL);
                httpGet.setURI(uri);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity sourceEntity = response.getEntity();
                // A server that sends no length makes this -1, and that -1 is what the method
                // returns even after the body has been written in full.
                contentLength = sourceEntity.getContentLength();
                in = new BufferedInputStream(sourceEntity.getContent());
            } else {
                if(isWifi || isEmulator) {
                    url = new URL(sourceURL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    data = new byte[1024];
                    connection.setConnectTimeout(30000);
                    connection.connect();
                    contentLength = connection.getContentLength();
                    in = connection.getInputStream();
                } else {
                    // With no usable connection, the stream stays null, and the else branch below
                    // replaces this -2 with -1.
                    contentLength = -2;
                    data = null;
                }
            }

            if (in != null) {
                File targetMediaFile = new File(mediaFileFolder, targetPath);
                if (!targetMediaFile.exists())
                    targetMediaFile.createNewFile();
                // FileOutputStream without append truncates an existing file, so a repeat download
                // overwrites it from the start.
                out = new FileOutputStream(targetMediaFile);

                int count;
                // Copies in 1 KB chunks until end of stream. Failures part-way are caught below,
                // and a partly written file is left in place.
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
            // The streams and connection are released whether the copy succeeded or not, and
            // errors while closing are only logged.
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
                connection.disconnect();
        }

        // A declared length of 0 is an empty body and is reported as -1.
        if (contentLength == 0) {
            FileLogger.logWithTag("downloadMediaFile: empty file downloaded ", AppConstants.logTag);
            contentLength = -1;
        }
        return contentLength;
    }

    // Canonical paths resolve .. segments and symbolic links before the check. The trailing
    // separator keeps a sibling such as "Images2" from passing as inside "Images".
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    // Returns start-minus-end in days: positive when startDate is later, negative when earlier. A
    // start three days before the end gives -3. startDate is cloned, but endDate is the caller's
    // object, and its time fields are overwritten in place.
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long daysBetween = 0;
        startDate = (Calendar) startDate.clone();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.HOUR, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.HOUR, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        try {
            if (startDate.before(endDate)) {
                // Steps one calendar day per iteration, so the loop count equals the day gap.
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
        // The first decode only fills outWidth and outHeight and returns no bitmap. The second
        // decode, with the computed sample size, returns the pixels.
        options.inJustDecodeBounds = true;
        image = BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file is missing or cannot be decoded, and that null
        // is returned.
        image = BitmapFactory.decodeFile(imagePath, options);
        return image;
    }


    public static String getEodStateText(byte eodStateValue) {
        // Values outside 0 to 10 give "Not Found".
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
        // Cuts digits without rounding, working on Double.toString text. With 2 places, 12.3456
        // gives "12.34" and 12.999 gives "12.99". 5.0 stays "5.0" because its single fraction
        // digit is within the limit.
        int numberOfDecimalsToTrunc = AppStartup.getDecimalPlaces();
        String convertedValue = Double.toString(value);
        String fraction = "";
        int decimalPoint = convertedValue.lastIndexOf('.');
        if (decimalPoint != -1) {
            fraction = convertedValue.substring(decimalPoint + 1);
            if (fraction.length() > numberOfDecimalsToTrunc) {
                fraction = fraction.substring(0, numberOfDecimalsToTrunc);
                convertedValue = convertedValue.substring(0, decimalPoint + 1) + fraction;
            }
        }
        return convertedValue;
    }

    // to truncate decimals from value according to number of decimal places
    public static String truncateToPrecision(double value, int precision) {
        // Same cutting with an explicit precision. Precision 0 keeps the dot, so 12.5 gives "12.".
        String convertedValue = Double.toString(value);
        String fraction = "";
        int decimalPoint = convertedValue.lastIndexOf('.');
        if (decimalPoint != -1) {
            fraction = convertedValue.substring(decimalPoint + 1);
            if (fraction.length() > precision) {
                fraction = fraction.substring(0, precision);
                convertedValue = convertedValue.substring(0, decimalPoint + 1) + fraction;
            }
        }
        return convertedValue;
    }

    public static String formatNumber(double value, Locale resourcesLocale) {
        String formattedValue = "";
        try {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(resourcesLocale);
            // The pattern forces exactly two fraction digits and no leading zero. Under an English
            // locale, 1234.5 gives "1,234.50" and 0.5 gives ".50". Grouping and decimal symbols
            // come from resourcesLocale. On failure an empty string is returned.
            formatter.applyPattern("###,###.00");
            formattedValue = formatter.format(value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return formattedValue;
    }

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

            String country_name = LocationConfig.getMapDataUrl();
            // getMapDataUrl's value is used as the language code of the Locale, so its separators
            // and grouping decide the text. Fraction digits are capped at the configured decimal
            // places, with trailing zeros dropped.
            NumberFormat nos= NumberFormat.getNumberInstance(new Locale(country_name));
            nos.setMaximumFractionDigits(AppStartup.getDecimalPlaces());
            nosFormat = nos.format(value);

            // No dot in the result means no fraction digits, so ".00" is added. Under an English
            // locale, 1234 gives "1,234.00", or "1234.00" without group separators.
            if(!nosFormat.contains(".")){
                if(isGroupSeparator){
                    nosFormat = nosFormat + ".00";
                }else {
                    nosFormat = nosFormat.replace(",","") + ".00";
                }
            }else{
                String afterDotValue = nosFormat.substring(nosFormat.lastIndexOf(".")+1);
                // Two or more fraction digits return the text as formatted, and commas are kept
                // whatever isGroupSeparator says.
                if(afterDotValue.length()>=2){
                    return nosFormat;
                }else{
                    // A single fraction digit is padded to two: 1234.5 gives "1,234.50".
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
        // Every result starts with the code and a colon. 4 gives "4:Salesman on hold", and an
        // unlisted code such as 17 gives "17:".
        String ret = code+":"+errorMessage;
        return ret;
    }


    public static String formatWithGrouping(int decimalPlaces, double valueToFormat){
        String nosFormat ="";
        try{
            // Rounds half up through roundDecimal, then formats with grouping in the default
            // locale: 1234.567 with 2 places gives "1,234.57". A negative decimalPlaces builds an
            // invalid format, and an empty string is returned.
            double roundedVal = roundDecimal(valueToFormat, decimalPlaces);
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
            // Keeps at most stringLength - 1 characters and drops the last character of shorter
            // text too. ("abcdef", 4) gives "abc", and ("ab", 4) gives "a". An empty string makes
            // substring throw, which is logged, and "" is returned.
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
            // Seconds left of the request timeout, reduced modulo 60. Timeout 90000 ms and elapsed
            // 15000 ms give 75 s, shown as " 15 Sec".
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
            // For type 2 the view must be an EditText. A wrong view type throws to the caller,
            // because nothing here catches it.
            EditText txtVal = (EditText) fieldView.getView();
            strFiledValue =txtVal.getText().toString();
        } else if (fieldView.getType() == 4 ||
                fieldView.getType() == 3 || fieldView.getType() == 5) {
            // For types 3 to 5 the tag must be a ParsedResult whose title is the value. A null
            // title gives "". Any other field type also returns "".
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


        // An empty code first gets the download-failed text. parseInt("") then throws, so that
        // text is what is returned.
        if (syncErCode.equals("")) {
            errorMessage = appContext.getString(R.string.Msg_DownloadFailed) + " - " + appContext.getString(R.string.Msg_tryAgain);
        }

        try {
            int errloc = Integer.parseInt(syncErCode);
            // Codes 26 and 27 return an empty message.
            if (errloc == 26 || errloc == 27) {

            } else {
                // getSyncErrorMessage also stores the code in the application's syncErrorCode.
                errorMessage = getSyncErrorMessage(errloc);
                if (errorMessage.equals("")) {
                    // Codes with no message and at most two characters get a fallback, with the
                    // code joined to the text without a space: "Sync Failed - Unknown Error
                    // Message17". Longer unknown codes stay empty.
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
        SimpleDateFormat frmatToDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar if_c_dToDate;
            // A country setting of "US" picks a US calendar and anything else a UK one. The input
            // and output are both yyyy-MM-dd.
            if (LocationConfig.getCurrencyName().equalsIgnoreCase("US")) {
                if_c_dToDate = Calendar.getInstance(Locale.US);
            } else {
                if_c_dToDate = Calendar.getInstance(Locale.UK);
            }
            if_c_dToDate.setTime(frmatToDate.parse(frmDate));
            // Calendar.add rolls over month and year ends, so adding 1 to the last day of a month
            // gives the first of the next. An unparseable input returns null.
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
            // Longer text is cut to noOfChars, and shorter text is padded with spaces up to it. A
            // null input becomes noOfChars spaces.
            if (stringToRender.length() > noOfChars) {
                stringToRender = stringToRender.substring(0, noOfChars);
            } else {
                int remChars = noOfChars - stringToRender.length();
                for (int i = 0; i < remChars; i++) {
                    padding += " ";
                }
                // 'L' puts the padding before the text, so ("ab", 5, 'L') gives "   ab". Any other
                // character gives "ab   ".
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

        if (isUTC) {
            // Without isUTC the device's default time zone is used. Month and day names follow the
            // default locale.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        return simpleDateFormat.format(new Date(lngDateInMilliSec));
    }

    public static String getConfigValue(String key, Context context){
        String mValue="";
        // Reads from the "AppConfig" file and returns "" for a missing key. It also reassigns the
        // shared prefs field.
        prefs = context.getSharedPreferences("AppConfig",Context.MODE_PRIVATE);
        mValue = prefs.getString(key,"");
        return mValue;
    }

    public static String downloadAndWriteToFile(String fileURL, String strFileName, XnappSync.ProgressListener progressListener) {
        long total = -1;
        // The result is the lowercase hex MD5 of the bytes written, or "-1" when no stream was
        // obtained or an exception occurred. The total values below only feed progress and
        // logging.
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

            // Files land in basePath/Common under strFileName, and the folder is created when
            // missing.
            directoryFile = AppConfig.basePath + "/Common";
            file = new File(directoryFile + "/");

            long downloadedBytes = 0 ;
            if(!file.isDirectory() || !file.exists()){
                file.mkdirs();
            }

            // Brand "generic", checked as is and lower-cased, lets the HttpURLConnection branch
            // run without Wi-Fi.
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
            // Mobile data first, with no timeout set, then Wi-Fi or emulator with a 30-second
            // connect timeout. With neither, total is -2 and no stream is opened.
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
                // Truncates any existing file of that name before writing.
                fileOutputStream = new FileOutputStream(file);
                MessageDigest md = MessageDigest.getInstance("MD5");



                DigestInputStream bis = null;
                bis = new DigestInputStream(inputStream, md);
                int percentageTemp = 0;

              // The digest is fed by md.update with each chunk as it is written, so the hash
              // covers the same bytes as the file.
              while ((count = inputStream.read(data)) != -1) {
                    fileOutputStream.write(data, 0, count);
                    downloadedBytes += count;
                    md.update(data, 0, count);
                    // Percent of the declared length. Example: 256 of 1024 bytes gives 25. When
                    // the server sent no length (total -1), the value is negative.
                    percentageTemp = (int)(((float)downloadedBytes / (float)total) * 100);
                    // progressListener must not be null. It is called once per read of up to 512
                    // bytes.
                    progressListener.reportProgress(percentageTemp);
                }
                byte[] digest = md.digest();
                bis.close();
                fileOutputStream.close();
                inputStream.close();

                // bytesToHex turns the 16-byte MD5 into 32 hex characters.
                hashKey = bytesToHex(digest);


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
            // Non-network failures set total to -1. Either way the returned hash stays "-1".
            total = -1;
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Error err) {
            if (connection != null) {
                connection.disconnect();
            }
            // Errors such as OutOfMemoryError are rethrown after the connection is released, and
            // the finally block still closes the streams.
            throw err;
        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception ex) {
                FileLogger.logWithTag("Exception in Closing FileOutputsream ", AppConfig.logTag);
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ex) {
                FileLogger.logWithTag("Exception in Closing inputStream ", AppConfig.logTag);
            }
        }

        // An empty body is only logged, and the hash of zero bytes is returned for it.
        if (total==0){
            FileLogger.logWithTag("downloadAndWriteToFile: empty file downloaded ", AppConfig.logTag);
        }
        return hashKey;
    }

	/**
	 *Change date format to required format
	 *
	 * @param dateInput
	 *            Input Date
	 * @param inputDateFormat
	 *            Date format of input date
	 * @param outputDateFormat
	 *            Expected date format
	 * @return Formatted date as String
	 */
	public static String convertDateString(String dateInput,String inputDateFormat,String outputDateFormat) {
		String formattedDate = "";
		try {
			// Both patterns use the default locale. An unparseable input returns "".
			// SimpleDateFormat parses leniently, so an out-of-range day rolls into the next month.
			SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormat);
			Date date = sdf.parse(dateInput);
			SimpleDateFormat outputDateForm = new SimpleDateFormat(outputDateFormat);
			formattedDate = outputDateForm.format(date);

		}
		catch (ParseException e) {
			FileLogger.logException("convertDateFormat",e,appContext.getClass().getSimpleName());
		}

		return formattedDate;
	}

	/**
	 * Returns a formatted date
	 * 
	 * @param date
	 * @return
	 */
	public static String formatSimpleDate(String date,SimpleDateFormat orignalFormat) {
		
		// Separators are removed only when the first one is not at index 0. The first eight
		// remaining characters are then read as yyyyMMdd.
		String dateObject = date;
		
		if(dateObject.indexOf("-")>0){
			
			dateObject = dateObject.replaceAll("-","");
			
		}
		
		if(dateObject.indexOf("/")>0){
			
			dateObject = dateObject.replaceAll("/","");
			
		}
		
		if (null != dateObject) {
			try {
				//2012-11-17 10:20:14
				String dateString = dateObject.substring(0,8);
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd",new Locale("en"));
				if( orignalFormat.equals(sd)) {
					dateString = dateString.substring(0,2)+"-"+dateString.substring(2,4)+"-"+dateString.substring(4,8);
				}
				else {
					// The output year is the last two digits only. MM/dd/yyyy gives MM/dd/yy,
					// dd/MM/yyyy gives dd/MM/yy, and an unmatched format also falls back to
					// dd/MM/yy.
					String year = dateString.substring(2,4);
					String month = dateString.substring(4,6);
					String day = dateString.substring(6,8);
					// Formats are matched with SimpleDateFormat.equals, which compares pattern and
					// symbols, so the caller needs an instance with the same pattern, not this
					// object.
					sd = new SimpleDateFormat("MM/dd/yyyy",new Locale("en"));
					if( orignalFormat.equals(sd))
						dateString = month+"/"+day+"/"+year;
					
					else {
						sd = new SimpleDateFormat("dd/MM/yyyy",new Locale("en"));
						if( orignalFormat.equals(sd))
							dateString = day+"/"+month+"/"+year;
						
						else {
							sd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",new Locale("en"));
							if( orignalFormat.equals(sd)) {
								// With a time part (yyyyMMdd HH:mm:ss once separators are gone),
								// characters 9 to 13 add HH:mm to the date.
								if(dateObject.length()>9)
									dateString = day+"/"+month+"/"+year+ " "+dateObject.substring(9,14);
								else
									dateString = day+"/"+month+"/"+year;

							}
							else
								dateString = day+"/"+month+"/"+year;
						}
					}

				}
				// Input shorter than eight characters makes substring throw, and the original text
				// is returned unchanged.
				date = dateString;
			}
			catch (Exception e) {

				FileLogger.logException("getFormattedDate",e,appContext.getClass().getSimpleName());
			}

		}
		
		return date;
	}

	public static String convertDateByFormat(String date,SimpleDateFormat orignalFormat,String expectedFormat) {
		String formattedDate = "";
		try {
			// The caller's format object is used for parsing. An unparseable date returns "".
			Date originalDate = orignalFormat.parse(date);
			SimpleDateFormat outdateformatFormat = new SimpleDateFormat(expectedFormat);
			formattedDate = outdateformatFormat.format(originalDate);

		}
		catch (ParseException e) {
			FileLogger.logException("convertDateFormat",e,appContext.getClass().getSimpleName());
		}

		return formattedDate;
	}

	public static String formatDateWithYearFlag(String date,SimpleDateFormat orignalFormat,boolean isYearFormat) {
		String dateObject = date;
		if(dateObject.indexOf("-")>0){
			
			dateObject = dateObject.replaceAll("-","");
			
		}
		
		if(dateObject.indexOf("/")>0){
			
			dateObject = dateObject.replaceAll("/","");
			
		}
		
		if (null != dateObject) {
			try {
				//2012-11-17 10:20:14
				String dateString = dateObject.substring(0,8);
				String year = null;
				// isYearFormat keeps the four-digit year. Otherwise the last two digits are kept,
				// as in formatSimpleDate.
				if(isYearFormat)
				{
					year	 = dateString.substring(0,4);
				}else{
					year = dateString.substring(2,4);
				}
				
				String month = dateString.substring(4,6);
				String day = dateString.substring(6,8);
				SimpleDateFormat sd = new SimpleDateFormat("MM/dd/yyyy",new Locale("en"));
				if( orignalFormat.equals(sd))
					dateString = month+"/"+day+"/"+year;
				
				else {
					sd = new SimpleDateFormat("dd/MM/yyyy",new Locale("en"));
					if( orignalFormat.equals(sd))
						dateString = day+"/"+month+"/"+year;
					
					else {
						sd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",new Locale("en"));
						if( orignalFormat.equals(sd)) {
							// Same HH:mm suffix rule as formatSimpleDate: characters 9 to 13 after
							// separators are stripped.
							if(dateObject.length()>9)
								dateString = day+"/"+month+"/"+year+ " "+dateObject.substring(9,14);
							else
								dateString = day+"/"+month+"/"+year;

						}
						else
							dateString = day+"/"+month+"/"+year;
					}
				}
				date = dateString;
			}
			catch (Exception e) {

				FileLogger.logException("getFormattedDate",e,appContext.getClass().getSimpleName());
			}

		}

		return date;
	}

	public static String formatTimePart(String dateTime,boolean is24TimeFormat){
		String time="00.00";
		// The length test is on the text before stripping, so a date-only value returns "00.00".
		if(null != dateTime && dateTime.length()>10)
		{
			dateTime = stripSeparators(dateTime);
			// After stripping, "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMdd HH:mm:ss", and position 9
			// starts the time.
			time = dateTime.substring(9);
			
			if(!is24TimeFormat)
			{
				// 12-hour mode only subtracts 12 from hours above 12. Hours 12 and 0 are kept as
				// they are, and no AM/PM marker is added.
				int hour = Integer.parseInt(time.substring(0,2));
				if(hour>12)
				{
					hour = hour-12;
					String hours = String.valueOf(hour);
					if(hours.length()==1)
						hours = "0"+hours;
					time = hours+time.substring(2);
				}
			
			}
			// The first five characters are kept with ':' turned into '.': 14:35:20 gives "14.35",
			// or "02.35" in 12-hour mode.
			if(time.length()>=5)
				time = time.substring(0,5).replaceAll(":",".");
			
		}
		return time;
	}

	/**
	 * converts a Calendar Object To String
	 * @param cal
	 * @param isDate if it's not date it's datetime
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String formatCalendar(Calendar cal,boolean isDate) {
		// Each field is zero-padded to two digits. Calendar months start at 0, hence the +1 below.
		String hours = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		if( hours.length()==1 )
			hours = "0"+hours;
		String minutes = Integer.toString(cal.get(Calendar.MINUTE));
		if( minutes.length()==1 )
			minutes = "0"+minutes;
		String seconds = Integer.toString(cal.get(Calendar.SECOND));
		if( seconds.length()==1 )
			seconds = "0"+seconds;
		String date = Integer.toString(cal.get(Calendar.DATE));
		if( date.length()==1 )
			date = "0"+date;
		String month = Integer.toString(cal.get(Calendar.MONTH)+1);
		if( month.length()==1 )
			month = "0"+month;
		String year = Integer.toString(cal.get(Calendar.YEAR));

		// isDate true gives yyyy-MM-dd, and false adds " HH:mm:ss" in 24-hour form.
		return isDate?year+"-"+month+"-"+date:year+"-"+month+"-"+date+" "+hours+":"+minutes+":"+seconds;
	}

	/**
	 * Returns a formatted date for display
	 *
	 * @param date
	 * @return
	 */
	public static String formatDisplayDate(Date date) {
		String strDate = "";

		try {
			// Uses the app-wide date format from AppStartup. If formatting fails, Date.toString is
			// returned instead.
			SimpleDateFormat sd = AppStartup.getDateFormat();
			strDate = sd.format(date);
		}
		catch (Exception e) {
			FileLogger.logException("getFormattedDateDisplay",e,appContext.getClass().getSimpleName());
			strDate = date.toString();
		}

		return strDate;
	}

	/**
	 * Formats a Date with the given pattern
	 *
	 * @param date
	 * @param dateFormat
	 * @return formatted date string, empty on failure
	 */
	public static String formatDateWithPattern(Date date,String dateFormat) {
		String dateString = "";

		try {
			// Formats in the default locale. An invalid pattern or null date gives "".
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			dateString = sdf.format(date);
		}
		catch (Exception e) {
			FileLogger.logException("convertStrToDate",e,appContext.getClass().getSimpleName());
		}

		return dateString;
	}

	/**
	 * Formats a Date for saving to DB
	 *
	 * @param newDate
	 *            Date to format
	 * @param dateFormat
	 *            Format to use
	 * @return formatted date string
	 */
	public static String formatDateSave(Date newDate,SimpleDateFormat dateFormat) {
		String strDate = "";
		try {
			// Falls back to Date.toString when formatting fails. A null newDate makes that
			// fallback throw to the caller.
			strDate = dateFormat.format(newDate);
		}
		catch (Exception e) {
			FileLogger.logException("getFormattedDateSave",e,appContext.getClass().getSimpleName());
			strDate = newDate.toString();
		}

		return strDate;
	}

	/**
	 * Converts a byte array to a lower case hex string.
	 * 
	 * @param byteData
	 * @return
	 */
	public static String bytesToHex(byte[] byteData) {

		String result = "";
		for( int i = 0; i<byteData.length; i++ ) {
			// Adding 0x100 forces three hex digits, and the leading 1 is dropped, so every byte
			// yields two characters. 0x0a gives "0a", and a byte of -1 gives "ff".
			result += Integer.toString((byteData[i]&0xff)+0x100,16).substring(1);
		}

		return result;
	}

	/**
	 * Function to write xml tags. Calls text. Mostly for</> only open tag(<>) and text should be written in calling function
	 * 
	 * @param serializer
	 * @param tags
	 * @param values
	 * @return
	 */
	public static XmlSerializer writeXmlTags(XmlSerializer serializer,String[] tags,String[] values) {
		try {
			// Unequal array lengths return null without writing anything.
			if( tags.length!=values.length )
				return null;
			for( int i = 0; i<values.length; i++ ) {
				serializer.startTag(null,tags[i]);
				// The caller's values array is changed in place: null or empty entries become the
				// text "null", and the characters listed below are deleted.
				if( values[i]==null||values[i].length()==0 )
					values[i] = "null";

				// Removes these sequences from each value before it is written as element text.
				String invalidEleStrings[] = new String[] { "<","/>",">","'",",",";","*" };
				for( String invalidString:invalidEleStrings ) {
					if( values[i].contains(invalidString) )
						values[i] = values[i].replace(invalidString,"");
				}
				serializer.text(values[i]);
				serializer.endTag(null,tags[i]);
			}
		}
		catch (Exception e) {
			// A failure part-way leaves the tags written so far in the serializer, and the
			// serializer is still returned.
			FileLogger.logException("createXml",e,appContext.getClass().getSimpleName());

		}

		return serializer;
	}

	/**
	 * Hide Key Board from Screen
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		// If no view has focus, use a new view to get a window token.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if( view==null ) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);

	}

	public static void clearDestroyedActivity(Context context,String MSGTAG) {
		try {
			XnappPreSalesMain mainApplication = (XnappPreSalesMain)context.getApplicationContext();
			// Undoes the entry that checkActivityLoaded added for this activity class, so the
			// class can be opened again later.
			if( mainApplication.historyList.contains(context.getClass().getName()) ) {
				mainApplication.historyList.remove(context.getClass().getName());
				FileLogger.writeTaggedLog(MSGTAG,context.getClass().getSimpleName(),Log.VERBOSE,"NAV");
			}
		}
		catch (Exception e) {
			FileLogger.logException("checkIfActivityDestroy",e,context.getClass().getSimpleName());
		}
	}

	// Method To Show Alert Dialog
	public static void showAlertDialog(final Context context,String header,final String message) {
		// The dialog has only an OK button, and closing it is the only thing the button does.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(header);
		alertDialog.setMessage(message);
		alertDialog.setButton(context.getString(R.string.Msg_Ok),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				// The button is disabled before dismiss, so a second tap arriving before the
				// dialog closes does nothing. DialogOkHandler's simple name only serves as the log
				// tag.
				FileLogger.writeTaggedLog("OK Clicked for "+message,DialogOkHandler.class.getSimpleName(),Log.DEBUG,"NAV");
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				if( alertDialog!=null )
					alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}



	public static void sendPrintResult(Context context,int id,String reason) {
		Intent resultIntent = new Intent("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT");
		resultIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS",id);
		resultIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER",reason);
		// Only receivers holding the named broadcast permission get the result. The document
		// number extra carries the reason text.
		context.sendBroadcast(resultIntent,"com.evdenor.xnappsales.BROADCAST_PERMISSION");
	}

	// For creating BackUp of the DB
	public static void createBackUpDB(final Context context,String backUpPath,final String dbPath,String backupFileName) {
		// The backup file path is backUpPath and backupFileName joined directly, so backUpPath
		// must end with a separator.
		try {
			File inputFile;
			FileInputStream fromFileStream;
			FileOutputStream toDBStream;
			inputFile = new File(dbPath);
			File dirObj = new File(backUpPath);
			if( !dirObj.isDirectory()||!dirObj.exists() ) {
				dirObj.mkdirs();
			}
			// An existing backup of the same name is overwritten from the start. If the source
			// database is missing, nothing is copied.
			File newBackUpDB = new File(backUpPath+backupFileName);
			if( inputFile.exists() ) {
				FileLogger.logWithTag("BackUp creation Started: ",context.getClass().getName());
				if( !newBackUpDB.exists() )
					newBackUpDB.createNewFile();
				fromFileStream = new FileInputStream(inputFile);
				try {
					toDBStream = new FileOutputStream(newBackUpDB);
					try {
						byte[] buffer = new byte[1024];
						int length;
						while(  (length = fromFileStream.read(buffer))>0 ) {
							toDBStream.write(buffer,0,length);
						}
					} finally {
						toDBStream.close();
					}
				} finally {
					fromFileStream.close();
				}
				FileLogger.logWithTag("BackUp creation End: ",context.getClass().getName());
			}
			// Old backups and logs are pruned after every call, even when no copy was made.
			clearBackup();

		}
		catch (Exception e) {
			FileLogger.logException("createBackUpDB",e,context.getClass().getSimpleName());
		}

	}

	// For not allowing Invalid Characters in Editable TextBox.
	public static void removeInvalidChars(EditText editText) {

		String text = editText.getText().toString();
		for( String invalidChars:AppConstants.invalidChars )
			if( text.contains(invalidChars) ) {
				// Each forbidden sequence is removed wherever it occurs. The text is trimmed only
				// when something was removed.
				text = text.replace(invalidChars,"").trim();
			}
		// setText replaces the whole content, even when nothing changed.
		editText.setText(text);

	}

	// apply queues the write. The long, string and boolean variants below use commit, which writes
	// before returning.
	public static void saveIntPref(String key,int val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putInt(key,val);
		editor.apply();
	}

	// commit blocks until the value is on disk.
	public static void saveLongPref(String key,long val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putLong(key,val);
		editor.commit();
	}

	// Stores under key in "AppConfig", the file that getConfigValue reads.
	public static void saveStringPref(String key,String val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString(key,val);
		editor.commit();
	}

	// Read back by getConfigBoolean, which defaults to false.
	public static void saveBooleanPref(String key,boolean val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean(key,val);
		editor.commit();
	}

	// Stored under LOADSHEET_DOWNLOADED, the key isLoadSheetDownloaded reads.
	public static void saveLoadsheetDownloaded(boolean downloaded,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("LOADSHEET_DOWNLOADED",downloaded);
		editor.commit();
	}

	// For Battery Threshold
	public static boolean checkBatteryThreshold() {
		try {
			// true when the level is at or above getPrinterTimeoutSec's value. An exception also
			// counts as enough battery.
			if( AppUtils.batteryLevel<LocationConfig.getPrinterTimeoutSec() ) {
				return false;
			}
			else {
				return true;
			}
		}
		catch (Exception e) {
			FileLogger.logException("checkBatteryThreshold ",e,AppConstants.logTag);
			return true;
		}
	}

	// For prevent activity being loaded twice from some devices
	public static boolean checkActivityLoaded(Context context) {
		XnappPreSalesMain mainApplication = (XnappPreSalesMain)context.getApplicationContext();
		// A class already in historyList counts as loaded, and true is returned without adding it
		// again.
		if( mainApplication.historyList!=null&&mainApplication.historyList.contains(context.getClass().getName()) ) {
			FileLogger.writeTaggedLog("Activity already loaded: "+context.getClass().getName(),context.getClass().getName(),Log.VERBOSE,"NAV");
			return true;
		}

		// Adds the class and returns false. A null historyList skips the add, so every call then
		// returns false.
		if( mainApplication.historyList!=null )
			mainApplication.historyList.add(context.getClass().getName());
		return false;
	}

	public static boolean isValidZipFile(Context context,File file) {
		ZipFile zipfile = null;
		ZipInputStream zipIScompressedSize = null;
		try {
			// ZipFile reads the central directory and ZipInputStream walks the local entry
			// headers, so both structures must be readable.
			zipfile = new ZipFile(file);
			zipIScompressedSize = new ZipInputStream(new FileInputStream(file));
			ZipEntry ze = zipIScompressedSize.getNextEntry();
			// An archive with no entries is rejected.
			if (ze==null) {
				return  false;
			}
			// Walks every entry to the end, so a damaged header anywhere raises a ZipException and
			// the file is rejected.
			while( ze!=null ) {
				InputStream inputStream = zipfile.getInputStream(ze);
				long crc = ze.getCrc();
				long compressedSize = ze.getCompressedSize();
				String name = ze.getName();
				ze = zipIScompressedSize.getNextEntry();
			}
		}
		catch (ZipException e) {
			FileLogger.logException("isValidZipFile",e,context.getClass().getName());
			return false;
		}
		catch (IOException e) {
			FileLogger.logException("isValidZipFile",e,context.getClass().getName());
			return false;
		}
		catch (Exception e) {
			FileLogger.logException("isValidZipFile",e,context.getClass().getName());
			return false;
		}
		finally {
			try {
				if( zipfile!=null ) zipfile.close();
				if( zipIScompressedSize!=null ) zipIScompressedSize.close();
			}
			catch (IOException e) {
				FileLogger.logException("isValidZipFile",e,context.getClass().getName());
				// A failure while closing also rejects the file.
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the database file into the given folder.
	 */
	public static boolean copyDatabase(File inputFile,String outputFolderPath) throws IOException {

		// The copy is always named XnappPresalesDB.s3db inside outputFolderPath, whatever the
		// source file is called.
		String outputFilePath = outputFolderPath+"/"+"XnappPresalesDB.s3db";

		// Copying a file onto itself is skipped and reported as success.
		if(inputFile.getAbsolutePath().equals(outputFilePath)){
			return true;
		}

		InputStream inputStream = new FileInputStream(inputFile);

		File dirObj = new File(outputFolderPath+"/");

		if( !dirObj.isDirectory()||!dirObj.exists() ) {
			dirObj.mkdirs();
		}

		File newBackUpDB = new File(outputFilePath);

		// An existing copy is truncated and rewritten. IOExceptions propagate to the caller.
		OutputStream output = new FileOutputStream(newBackUpDB);
		byte[] buffer = new byte[1024];
		int length;
		while(  (length = inputStream.read(buffer))>0 ) {
			output.write(buffer,0,length);
		}
		inputStream.close();
		output.close();

		return true;

	}

	/**
	 * Sends the report files by mail on a background thread.
	 *
	 * @param mailIds comma separated mail addresses
	 * @param reportId
	 * @param repNo
	 * @param filePaths
	 * @return result of the last mail sent
	 */
	public static boolean sendMail(String mailIds,final int reportId,final String repNo,final String[] filePaths) {
		 try {
			// With no addresses configured, a toast is shown on the spot and false is returned.
			if( mailIds==null||mailIds.length()==0 ) {
				Toast.makeText(AppUtils.appContext,AppUtils.appContext.getString(R.string.Msg_Emailconfigfailed),Toast.LENGTH_LONG).show();
				return false;
			}
			// Addresses are split on commas without trimming, so "a@x, b@y" keeps the leading
			// space on the second.
			final String[] mailArray = mailIds.split(",");

			// Sending runs on its own thread, so this method returns before the mail is sent.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";

					try {
						try {
							String subject = "";
							// Report ids 1 to 6 and 9 pick a subject, and any other id sends with
							// an empty subject.
							if( reportId==1 ) {
								subject = AppUtils.appContext.getString(R.string.LblText_Order_Report);
							}
							else if( reportId==2 ) {
								subject = AppUtils.appContext.getString(R.string.LblText_Colln_Report);
							}
							else if( reportId==3 ) {
								subject = AppUtils.appContext.getString(R.string.LblText_Invoice_Report);
							}
							else if( reportId==4 ) {
								subject = AppUtils.appContext.getString(R.string.LblText_Return_Report);
							}
							else if (reportId == 5) {
								subject = AppUtils.appContext.getString(R.string.LblText_EOD_Report);
							}
	                        else if (reportId == 6) {
	                            subject = AppUtils.appContext.getString(R.string.LblText_PreOrderDocument);
	                            // When the license note equals AppConstants.preOrderKey, the route
	                            // code is added to the pre-order subject.
	                            if(LocationConfig.getLicenseNote().equals(AppConstants.preOrderKey)){
	                                subject	=	AppUtils.appContext.getString(R.string.LblText_PreOrderDocument) +" " +RouteSettings.getRouteCode();
	                            }
	                        }

	                        else if (reportId == 9) {
	                            subject = AppUtils.appContext.getString(R.string.LblText_PreOrderPriceList);
	                        }

							MailSender sender = new MailSender(mailArray,subject,repNo);
							// busy holds this send's result for the next caller to read.
							busy = sender.send(filePaths);
							result = busy ? AppUtils.appContext.getString(R.string.Msg_EmailSucess) : AppUtils.appContext.getString(R.string.Msg_Emailfailed);
						}
						catch (Exception e) {
							FileLogger.logException("sendMail-run",e,AppConstants.logTag);
							result = AppUtils.appContext.getString(R.string.Msg_Emailconfigfailed);
						}
					}
					finally {
						// The outcome text reaches listeners through the print-result broadcast
						// with id 8, even when sending threw.
						AppUtils.sendPrintResult(AppUtils.appContext,8,result);
					}
				}
			}).start();
		}
		catch (Exception e) {
			FileLogger.logException("sendMail",e,AppConstants.logTag);
		}
		// busy is read right after start(), so it holds the result of the most recent finished
		// send, not this one.
		return busy;
	}

	public static double calculateTimeDiff(String fromTime,String toTime) {
		double duration = 0;
		try {
			if(null != fromTime && !fromTime.equals(""))
			{
				// Both times must be dd/MM/yyyy HH:mm:ss. A null or empty fromTime gives 0, and
				// parse errors are logged and give 0.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date date1 = dateFormat.parse(fromTime);
				Date date2 = dateFormat.parse(toTime);
				// logic for calculating the time difference
				long diff = date2.getTime()-date1.getTime();
				// Sub-minute parts are dropped, and minutes become hundredths of an hour. 1 h 45
				// min gives 1.75, 1 h 3 min gives 1.05, and 20 min gives 0.33.
				long diffMinutes = diff/(60*1000);
				
				long hours =  diffMinutes / 60 ;
				// hundredths of an hour, always written with two digits
				long minFract = ((diffMinutes%60)*100)/60;
				duration =  Double.valueOf(hours + "." + (minFract<10 ? "0" : "") + minFract);
			}
		}
		
		catch (Exception e) {
			FileLogger.logException("calculateTimeDiff",e,appContext.getClass().getSimpleName());
		}
		return duration;
	}

    // Downloads URL into storagePath under fileName and returns a size code. On success that is
    // the declared length, or the bytes read when no length was sent. It is -1 for no connection,
    // no stream, other failures and empty bodies, -2 for host, connect, URL and timeout errors,
    // and -3 when the server reports the file missing.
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

            // ".apk" anywhere in the URL text sends the file to the external storage root instead
            // of storagePath.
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

            // Mobile data is tried first with the Apache client. The Wi-Fi or emulator branch uses
            // HttpURLConnection with a 30-second connect timeout.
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
                // This -2 does not survive: the stream stays null, and the branch below sets -1.
                size = -2;
                FileLogger.logWithTag("downloadAndWriteToFile with is3g - isWifi - isEmulator " + is3g + "-" + isWifi + "-" + isEmulator, "" + appContext.getClass().getName());
            }

            float progress;
            totalFileSize = 0;
            int count;
            byte[] buffer = new byte[512];

            if (is != null) {
                File outputFile = new File(filePath, fileName);
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }

                output = new FileOutputStream(outputFile);
                FileLogger.logWithTag("downloadAndWriteToFile inputStream is not null", "" + appContext.getClass().getName());
                while ((count = is.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    totalFileSize += count;
                    // Progress is reported only with a known length and a caller name. "MainMenu"
                    // feeds MainMenu.updateCheckTask and any other name XnappSync.syncTask, and
                    // the chosen task must not be null.
                    if (size != -1 && callerClass != null) {
                        progress = ((float) totalFileSize / size) * 100;
                        if (callerClass.equals("MainMenu")) {
                            MainMenu.updateCheckTask.reportProgress((int) progress);
                        } else {
                            XnappSync.syncTask.reportProgress((int) progress);
                        }
                    }
                }
                // Without a declared length, the byte count read is returned instead.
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
            // The exception text is searched for FileNotFoundException, which HttpURLConnection
            // raises for a missing resource. The load sheet and device time sync keys are then
            // cleared before -3 is returned.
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
        // A zero size, declared or counted, counts as failure.
        if (size == 0) {
            FileLogger.logWithTag("downloadAndWriteToFile: empty file downloaded ", AppConstants.logTag);
            size = -1;
        }
        return size;
    }
	

	
	public static void showDatabaseUpdateDialog()
	{
		// Built on appContext and shown straight away. The reference stays in the dialog field.
		dialog = new AlertDialog.Builder(appContext)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(appContext.getString(R.string.Msg_Loading))
	    .setMessage(appContext.getString(R.string.Msg_Database_Update_in_Progress))
	    .show();

	}
	
	   // function used to format double to have decimals as per the config
	public static String formatDecimal(double number) {
        // Uses the configured decimal places as the maximum. Trailing zeros are dropped, and
        // grouping and separators come from getMapDataUrl's locale.
        return formatDoubleLocalized(number, AppStartup.getDecimalPlaces());
    }
	
	public static String trimTrailingZeros(double doubleVal, int noOfDecimalPlaces) {

        String strVal = "";
        try {
            strVal = Double.toString(doubleVal);
            int decimalIndex = strVal.lastIndexOf('.');
            if (decimalIndex != -1) {
                String strDigits = strVal.substring(decimalIndex + 1);
                // Cuts extra digits without rounding, then drops the fraction when it is all
                // zeros. 12.04 with 1 place gives "12", 12.5 gives "12.5", and 3.0 gives "3".
                if (strDigits.length() > noOfDecimalPlaces) {
                    strDigits = strDigits.substring(0, noOfDecimalPlaces);
                    strVal = strVal.substring(0, decimalIndex + 1) + strDigits;
                }

                // With 0 places the digit string is empty, so the dot goes as well: 12.7 gives
                // "12".
                if ((strDigits.equals("")) || (Integer.parseInt(strDigits) == 0))
                    strVal = strVal.substring(0, decimalIndex);
            }

        } catch (NumberFormatException nfe) {
            FileLogger.logException("convertDoubleToStrTrimZero", nfe, appContext.getClass().getSimpleName());
        }
        return strVal;
    }
	
	public static String getSyncErrorMessage(int code)
	{
		// Every lookup also records the code in the application's syncErrorCode, including codes
		// with no message.
		FileLogger.logMessage("GetSyncErrorMessage " + code, AppConstants.logTag);
		((XnappPreSalesMain) appContext.getApplicationContext()).syncErrorCode = code;
		
	   	   switch(code)
	   	   {
	   	   // Codes 3, 6 and 7 share one message. Network-type codes carry a "(Code:n)" prefix, and
	   	   // an unlisted code returns "".
	   	   case 3:
	   		   return appContext.getString(R.string.Msg_RouteNotActiveOrDeviceNotAssigned);
	   	   case 7:
	   		   return appContext.getString(R.string.Msg_RouteNotActiveOrDeviceNotAssigned);
	   	   case 6:
	   		   return appContext.getString(R.string.Msg_RouteNotActiveOrDeviceNotAssigned);
	       case 4:
	    	   return "Sync Failed:Salesman on hold";
	       case 11:
	    	   return appContext.getString(R.string.Msg_NoDataToUpload);
	   	   case 19:
	   		   return appContext.getString(R.string.Msg_Load_Sheet_Not_Assigned);
	   	   case 21:
	   		   return appContext.getString(R.string.Msg_NoDataToDownload);
	   	   case 9:
	   		   return appContext.getString(R.string.Msg_Sync_NoAuthorizedProduct);
	   	   case 10:
	   		   return appContext.getString(R.string.Msg_Sync_NoAuthorizedDivision);
	   	   case 8:
	   		   return appContext.getString(R.string.Msg_JourneyPalnNotAssigned);
	   	   case 5:
	   		   return appContext.getString(R.string.Msg_Unknown_Sync_Error_occured);
	   	   case 2:
	   		   return appContext.getString(R.string.Msg_ConnNameNotValid);
	   	   case 12:
	   		   return appContext.getString(R.string.Msg_SyncError_Authentication);
	   	   case 13:
	   		   return appContext.getString(R.string.Msg_SyncError_SendMessage);
	   	   case 16:
	   		   return appContext.getString(R.string.Msg_SyncError_ServerDB_Error);
	   	   case 15:
	   		   return appContext.getString(R.string.Msg_SyncError_SyncKey_NotFound);
	   	   case 33:
	   		   return appContext.getString(R.string.Msg_SyncError_TryAgainLater);
	   	   case -3:
	   		   return appContext.getString(R.string.Msg_Load_Sheet_failed);
	   	   case 20:
	   		   return appContext.getString(R.string.Msg_Load_Sheet_Ack_failure);
	   	   case 25:
	   		   return appContext.getString(R.string.Msg_SyncError_InvalidUrl);
       	   case -1:
       		   return "(Code:-1) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 26:
       		    return "(Code:26) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 27:
      		    return "(Code:27) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 29:
       		   return "(Code:29) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 30:
       		   return "(Code:30) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 31:
       		   return "(Code:31) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
      	   case -2:
      		   return "(Code:-2) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 14:
       		   return "(Code:14) "+appContext.getString(R.string.Msg_DWnld_Network_Error);
       	   case 28:
       		   return "Sync File Download Decompress Error";
       	   case 32:
       		   return "Authentication Key Request Failed";
	       }
	   	   
	   	   return "";
	   }	
	   
	   	public static String formatDoubleWithDigits(int count, double value) {
			String valueStr = "";
			
			try{
					// The format comes out as "%.0nf", which is precision n. The value is first
					// rounded half up by roundDecimal. Example: 2 and 1.005 pass through
					// roundValue, then print with two digits in the default locale.
					valueStr = String.format("%.0" + count + "f", roundDecimal(value, count));
			} catch(Exception ex) {
				
			}			
		    
		    return valueStr;
	   }
	   
		public static String lookupSyncError(String errorCode) {
			
			String errorMessage="";
			
			// The download-failed text set here does not survive an empty code. parseInt("")
			// throws, and the catch replaces it with " Error Not Found".
			if(errorCode.equals(""))
			{
				errorMessage=appContext.getString(R.string.Msg_DownloadFailed) + " - " + appContext.getString(R.string.Msg_tryAgain);
			
			}		
			
			try 
			{
				// Numeric codes get getSyncErrorMessage's text. Unknown codes of at most two
				// characters get the "Unknown Error Message" fallback, and longer unknown codes
				// get "".
				errorMessage = getSyncErrorMessage(Integer.parseInt(errorCode));
				if (errorMessage.equals("")) 
				{
					if(errorCode.length()<=2)
					errorMessage = "Sync Failed - Unknown Error Message" + errorCode;
				}		
			}
			catch(Exception ex)
			{
				// Non-numeric input such as "abc" gives "abc Error Not Found".
				errorMessage=  errorCode + " Error Not Found";
				
			}
			
			return errorMessage;
			
		}
		
		public static String formatDate(String strDate, int formatType)
		{
			SimpleDateFormat myFormat;
			
			// Type 2 builds yyyy/MM/dd, which formatSimpleDate does not match, so it falls back to
			// dd/MM/yy.
			switch(formatType)
			{
			case 1:
				myFormat = new SimpleDateFormat("dd/MM/yyyy");
				break;
			case 2:
				myFormat = new SimpleDateFormat("yyyy/MM/dd");
				break;
			default:
				myFormat = new SimpleDateFormat("MM/dd/yyyy");
			}
			return AppUtils.formatSimpleDate(strDate, myFormat);
		}
		
		public static void clearBackup()
		{
			try
			{
				String backupPath = AppConstants.basePath + "/Backup/";
				String logFilePath = AppConstants.basePath + "/Logs/";

				// Get the list of backup files
				File backupFoldersList[] = new File(backupPath).listFiles();
				Date dt = new Date(System.currentTimeMillis());
				
				// The cutoff is now minus getBackupRetentionDays days. A file last modified before
				// it is deleted.
				Calendar c = Calendar.getInstance((LocationConfig.getCurrencyName().equalsIgnoreCase("US")) ? Locale.US : Locale.UK);
				c.setTime(dt);
				c.add(Calendar.DAY_OF_YEAR, LocationConfig.getBackupRetentionDays() * -1);  
				long lastModDate = c.getTimeInMillis();
				
				// The log folder is pruned only inside this test, so an empty or missing backup
				// folder leaves old logs in place. A missing log folder throws, which is logged.
				if (backupFoldersList != null && backupFoldersList.length > 0) {


					for (File file : backupFoldersList) {
						if (file.lastModified() < lastModDate) {
							file.delete();
						}
					}
					
					// Delete Old Files in log Folder
					backupFoldersList = new File(logFilePath).listFiles();
					
					for (File file : backupFoldersList) {

						if (file.lastModified() < lastModDate) {
							file.delete();
						}
					}
				}				
			}
			catch(Exception ex)
			{
				FileLogger.logMessage("Exception in clearBackup " + ex, AppConstants.logTag);
			}   
			
		}
		
		public static void saveHistory(Context context, String inputText)
		{
		    try
		    {
		        if (AppConfig.historyMode == 1) {
		            // Past 50 entries the oldest is dropped and the new text added without a
		            // duplicate check, so the list stays at 51. This list is historyEntries, while
		            // the file and adapter helpers use historyList.
		            if (AppConstants.historyEntries.size() > 50) {
		                AppConstants.historyEntries.remove(0);
		                AppConstants.historyEntries.add(inputText);
		            } else {
		                // The duplicate test uses the trimmed text, but the untrimmed text is
		                // stored.
		                if (!AppConstants.historyEntries.contains(inputText.trim())) {
		                    AppConstants.historyEntries.add(inputText);
		                }
		            }
		        }
		    }
		    catch (Exception e)
		    {
		        FileLogger.logException("saveHistory", e, context.getClass().getSimpleName());
		    }
		}
		
		public static void showQuotaAlert(Context context, String quotaBody, String quotaCap)
		{
			try
			{
				
				// Not cancelable, so the OK view below is the only way to close it.
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.custom_dialog_quota);

				// An empty cap text hides the cap section and shows the second divider instead.
				// Null texts throw, which is logged, and no dialog appears.
				if (!quotaCap.isEmpty()) {
					((TextView) dialog.findViewById(R.id.tvCapBody)).setText(quotaCap);
				} else {
					dialog.findViewById(R.id.title_layout).setVisibility(View.GONE);
					dialog.findViewById(R.id.view1).setVisibility(View.GONE);
					dialog.findViewById(R.id.tvCapBody).setVisibility(View.GONE);
					dialog.findViewById(R.id.view2).setVisibility(View.VISIBLE);
				}

				// An empty body hides the body title, text and second divider.
				if (!quotaBody.isEmpty()) {
					dialog.findViewById(R.id.tvTitle).setPadding(16, 16,16, 16);
					((TextView) dialog.findViewById(R.id.tvBody)).setText(quotaBody);
				} else {
					dialog.findViewById(R.id.tvTitle).setVisibility(View.GONE);
					dialog.findViewById(R.id.tvBody).setVisibility(View.GONE);
					dialog.findViewById(R.id.view2).setVisibility(View.GONE);
				}

				dialog.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				dialog.show();
				
			}
			catch(Exception ex)
			{
				FileLogger.logException("displayQuotaAlert", ex , appContext.getClass().getSimpleName());
			}
		}
		
		public static boolean checkAuthenticationKey(Context context) {

			String filePath = AppConstants.basePath+ "/LicenseKey.txt";
			
			boolean authKeyFound = false;
			
			try
			{
						File sdcardFile = new File(filePath);
						
						if (sdcardFile.exists()) {
							String licenseKey;
							FileLogger.logMessage("File License Key Exists: ", AppConstants.logTag);

							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
									new FileInputStream(sdcardFile)));

							// Only the first line of the file is used as the key.
							licenseKey = bufferedReader.readLine();

							bufferedReader.close();
							

							if (licenseKey != null && !licenseKey.equals("")) {
								FileLogger.logMessage("Authentication Key Found: ", AppConstants.logTag);
								authKeyFound = true;
								// updateAuthenticationKey stores
								// AppConfig.encryptedAuthenticationKey in preferences and puts
								// this line into the application's deviceId.
								updateAuthenticationKey(licenseKey);
							}
							// The file is deleted once read, whether a key was found or not.
							sdcardFile.delete();
						}
				
				if (authKeyFound == false)
				{
					AppConfig.encryptedAuthenticationKey.equals("");
				}
				FileLogger.logMessage("Authentication Key Not Found : ", AppConstants.logTag);
				// Every path returns false, even after a key was found. A found key only shows
				// through the side effects above.
				return false;
				
			}				
			catch(Exception ex)
			{
				FileLogger.logException("checkXnappSyncAuthenticationKey ", ex , AppConstants.logTag);				
			}
			return false;
		}
		
		public static boolean getConfigBoolean(String prefName, Context context) {
			// Missing keys read as false.
			prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
			return prefs.getBoolean(prefName, false);
		}
		
		public static String[] splitIntoChunks(String strText, int noOfChars, int noOfRows) {

			int startPos = 0;
			// Slots after the last chunk stay null. ("abcdefg", 3, 4) gives ["abc", "def", "g",
			// null], and text beyond noOfChars × noOfRows is dropped.
			String[] retArray = new String[noOfRows];
			String strTemp = "";
			int currArIndex = 0;

			for (int i = 0; i < noOfRows; i++) {

				// Exact multiples end on an empty remainder: ("abcdef", 3, 3) gives ["abc", "def",
				// null].
				strTemp = strText.substring(startPos);
				if (strTemp.length() >= noOfChars)
					retArray[currArIndex] = strTemp.substring(0, noOfChars);
				else if (strTemp.length() > 0) {
					retArray[currArIndex] = strTemp;
					break;
				} else
					break;
				currArIndex++;
				startPos = startPos + noOfChars;
			}

			return retArray;
		}
	
		public static int getConfigInt(String prefName, Context context) {
			prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
			return prefs.getInt(prefName, 0);
		}
		
		public static String formatDoubleUnbounded(double number) {

            String strValue = "";
            DecimalFormat decimalFormat = null;
            try {
                // Up to 40 fraction digits, no grouping, and no trailing zeros: 2.50 gives "2.5".
                // The decimal symbol follows the default locale.
                decimalFormat = new DecimalFormat("#.########################################");
                strValue = decimalFormat.format(number);

            } catch (Exception e) {
                FileLogger.logMessage("Exception in formatDoubleToString " + e, AppConstants.logTag);
            }

            return strValue;
        }
		
		public static String formatDoubleLocalized(double number, int decimalDigits) {

            String strValue = "";
            NumberFormat numberFormat = null;
            try {
                // getMapDataUrl's value is the Locale language, so it decides separators. Rounding
                // is NumberFormat's half-even, and grouping is on: 1234.567 with 2 in English
                // gives "1,234.57".
                numberFormat = NumberFormat.getNumberInstance(new Locale(LocationConfig.getMapDataUrl()));
                numberFormat.setMaximumFractionDigits(decimalDigits);
                strValue = numberFormat.format(number);
            } catch (Exception e) {
                FileLogger.logMessage("Exception in formatDoubleToString " + e, AppConstants.logTag);
            }

            return strValue;
        }

		// function used return spaces as per parameters
		public static String buildSpaces(int noOfSpaces) {
			StringBuilder spaceString = new StringBuilder();
			// Zero or negative counts give an empty string.
			for (int i = 0; i < noOfSpaces; i++)
				spaceString.append(" ");

			return spaceString.toString();
		}
		
		public static String lookupSyncErrorQuietly(String errorCode) {
			
			String errorMessage="";
			
			// Unlike lookupSyncError, an empty or non-numeric code does not get " Error Not
			// Found". For an empty code the download-failed text survives the parse failure.
			if(errorCode.equals(""))
			{
				errorMessage=appContext.getString(R.string.Msg_DownloadFailed) + " - " + appContext.getString(R.string.Msg_tryAgain);
			
			}		
			
			try {
				// A non-numeric code leaves the previous text, "" for anything but an empty code.
				errorMessage = getSyncErrorMessage(Integer.parseInt(errorCode));
				if ("".equals(errorMessage) && (errorCode.length()<=2)) {
					errorMessage = "Sync Failed - Unknown Error Message" + errorCode;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			return errorMessage;
		}
		
		public static String wrapText(String strText, int printerSize) {

			String text = "";
			String addText = "";

			// Words are split on single spaces, and each word is stored with a trailing space.
			// Lines are joined with CRLF.
			String[] strTempVal = strText.split(" ");

			for (int i = 0; i < strTempVal.length; i++) {
				// Example at width 10: "aaaa bbbb cccc" gives "aaaa bbbb " (10 characters
				// including the trailing space), then CRLF, then "cccc ".
				if ((addText.length() + (strTempVal[i]).length()) <= printerSize) {
					addText += strTempVal[i] + " ";
				} else {
					// No CRLF is added before the first word, so an over-long first word starts
					// the text directly.
					text += addText + ((i > 0) ? "\r\n" : "");
					if ((strTempVal[i]).length() > printerSize) {
						// A word longer than the width is cut into width-sized pieces by
						// wrapLines.
						addText = wrapLines(strTempVal[i], printerSize);
					} else {
						addText = strTempVal[i] + " ";
					}
				}
			}

			return text + addText;
		}		

		public static Date parseDate(String date, String initialDatePattern) {
			Date dateVal = null;
			try {
				SimpleDateFormat initialDateFormat = new SimpleDateFormat(
						initialDatePattern);
				// Parsing uses the default locale. Any failure, including a null date or pattern,
				// is logged and gives null.
				dateVal = initialDateFormat.parse(date);
			} catch (Exception e) {
				FileLogger.logException("convertStrToDate", e, appContext.getClass().getSimpleName());
			}
			return dateVal;
		}
		
		public static void deleteOldPreOrders() {
			try {
							
				String strpath = AppConstants.basePath + "/PreOrder/";
				File oldCO[] = new File(strpath).listFiles();
				if (oldCO != null) {
					for (int i = 0; i < oldCO.length; i++) {

						long modifiedDate = oldCO[i].lastModified();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDate = sdf.format(new java.util.Date(modifiedDate));
						// Days between the file's modified date and today, as a positive count. A
						// file changed 10 days ago gives 10.
						int noofDays = (int) Math.abs(getDateDifference(currentDate));

						// getSortMode is the age limit in days, and 0 or less keeps every file.
						// With 7, that 10-day-old file is deleted.
						if (LocationConfig.getSortMode() > 0) {
							if (noofDays >= LocationConfig.getSortMode()) {
								oldCO[i].delete();
							}
						}
					}
				}

			} catch (Exception e) {
				FileLogger.logException("deleteOldPreOrder", e, "CommonMethods");
			}
		}	
	
		
		public static void createBackup(Context context)
		{
				try {
				
				String backupPath = AppConstants.basePath + "/Backup/";

				// Specify the name of the database we want to Backup
				String[] databaseName = { AppConstants.dbPath };
				// The copy is named XnappPresalesDB_<route key>_<time>.s3db. "yyy" prints the full
				// year, so the name sorts by day, month, year and time.
				String fileName = "XnappPresalesDB.s3db";				
				

						// One database path, so the loop runs once.
						for (int i = 0; i < 1; i++) {
							try {
								File currentFile = new File(databaseName[i]);

								File destFolder = new File(backupPath);
								if (!(destFolder.isDirectory() && destFolder.exists())) {
									// Create its own Folder Path
									destFolder.mkdirs();
								}

								// Get fileName Name and extension
								String destFileName = fileName.substring(0, fileName.indexOf("."));
								String fileType = fileName.substring(fileName.indexOf(".") + 1);

								// The timestamp makes each backup a new file, and clearBackup
								// below removes the ones past the retention period.
								File destFile = new File(backupPath + destFileName + "_"
										+ RouteControlDao.getRouteKey() + "_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss") + "."
										+ fileType);

								// Create the file if not exist
								if (!destFile.exists()) {
									destFile.createNewFile();
								}
								InputStream instream = new FileInputStream(currentFile);
								OutputStream outstream = null;
								try {
								outstream = new FileOutputStream(destFile);

								byte[] buffer = new byte[1024];

								int length;
								// copy the file content in bytes
								while ((length = instream.read(buffer)) > 0) {

									outstream.write(buffer, 0, length);

								}

								} finally {
									// Close the streams
									try {
										instream.close();
									} finally {
										if (outstream != null)
											outstream.close();
									}
								}

							} catch (Exception e) {
								FileLogger.logException("createBackUp1", e, context.getClass().getSimpleName());
							}
						}

						clearBackup();

					} catch (Exception e) {
						FileLogger.logException("createBackUp", e, context.getClass().getSimpleName());
			}
		}
		
		public static void setAppLocale(Context context, String locale) {
		    Locale localeObj = null;
            Configuration conf = null;

	        // A null, empty or English-label value selects English. Thai and Vietnamese labels
	        // select their locales, and any other value leaves the current locale untouched.
	        if ((locale == null) || (locale.length() == 0) || (locale.equals(context.getString(R.string.LblText_English)))) {
	            localeObj = new Locale("en", "EN");
                Locale.setDefault(localeObj);

                conf = new Configuration();
                conf.locale = localeObj;
                ((ContextWrapper)context).getBaseContext().getResources().updateConfiguration(
                        conf, ((ContextWrapper)context).getBaseContext().getResources().getDisplayMetrics());

	        } else if (locale.equals(context.getString(R.string.LblText_Thai))) {
	            localeObj = new Locale("th", "TH");
                Locale.setDefault(localeObj);

                conf = new Configuration();
                conf.locale = localeObj;

                ((ContextWrapper)context).getBaseContext().getResources().updateConfiguration(
                        conf, ((ContextWrapper)context).getBaseContext().getResources().getDisplayMetrics());

	        } else if (locale.equals(context.getString(R.string.LblText_Vietnamese))) {
	            localeObj = new Locale("vi", "VI");
                Locale.setDefault(localeObj);

                conf = new Configuration();
                conf.locale = localeObj;

                ((ContextWrapper)context).getBaseContext().getResources().updateConfiguration(
                        conf, ((ContextWrapper)context).getBaseContext().getResources().getDisplayMetrics());

	        }
	    }

		public static double roundValue(double value, int decimalPlace){
	        double resultVal = 0;
	        long factor=0;
	        double preVal = 0;
	         try{
	             if(decimalPlace>=0)
	             {
	                 // Scales by 10^decimalPlace and rounds with Math.round, which rounds halves
	                 // up: 2.5 at 0 places gives 3, and -2.5 gives -2. A negative decimalPlace
	                 // returns 0.
	                 factor = (long) Math.pow(10, decimalPlace);
	                 preVal = (value * factor);
	                 // Rounding works on the scaled binary value, so results for halves at deeper
	                 // places follow how the double is stored.
	                 long rounded = Math.round(preVal);
	                 resultVal = (double)rounded / factor ;
	             }

	         }catch(Exception e){
	             FileLogger.logException("getRoundedValue", e, appContext.getClass().getSimpleName());
	         }

	        return resultVal;
	    }
	
		public static long getConfigLong(String prefName, Context context) {
			prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
			// Missing keys read as 0.
			return prefs.getLong(prefName, 0);
		}

		// Number of days between two date strings; 0 when either date is invalid
		public static long getDateDifference(String prevDate, String futDate) {
            long diff = 0;
            try {
                prevDate = stripSeparators(prevDate);
                futDate = stripSeparators(futDate);
                Calendar calPrevDate = getCalendar(prevDate);
                Calendar calFutDate = getCalendar(futDate);

                // getCalendar returns null only when the country lookup fails. A short or empty
                // string becomes the current time, not null.
                if (calPrevDate == null) {
                    return 0;
                } else if (calFutDate == null) {
                    return 0;
                } else {
                    // daysBetween gives prev minus fut: prevDate three days before futDate gives
                    // -3.
                    diff = daysBetween(calPrevDate, calFutDate);
                }
            } catch (Exception e) {
                FileLogger.logException("getDateDifference", e , appContext.getClass().getSimpleName());
            }

            return diff;
        }
	
			public static String getFormattedDecimalValue(double decimalInput) {

					DecimalFormat myFormatterThree = new DecimalFormat("0.000");
					DecimalFormat myFormatterTwo = new DecimalFormat("0.00");
					DecimalFormat myFormatterOne = new DecimalFormat("0.0");
					String formattedValue;
					
				try {
					// 1 to 3 places use fixed patterns, which keep trailing zeros and round
					// half-even: 1.5 at 2 places gives "1.50". Other settings return
					// String.valueOf, so 1.5 gives "1.5".
					if (AppStartup.getDecimalPlaces() == 1) {
						formattedValue = myFormatterOne.format(decimalInput);
					} else if (AppStartup.getDecimalPlaces() == 2) {
						formattedValue = myFormatterTwo.format(decimalInput);
					} else if (AppStartup.getDecimalPlaces() == 3){
						formattedValue = myFormatterThree.format(decimalInput);
					} else {
						return String.valueOf(decimalInput);
					}
					return String.valueOf(formattedValue);
				} catch (Exception e) {
					FileLogger.logException("getFormattedDecimalValue", e, appContext.getClass().getName());
					return "";
				}
	
		}
		
		public static String repeatSpace(int noOfSpace) {
			String spaceStr = "";
			try
			{
				// Zero or negative counts give "".
				if(noOfSpace>0)
				{
					for(int i=0;i<noOfSpace;i++)
					{
						spaceStr +=" ";
					}
				}
					
			}
			catch(Exception ex)
			{
				FileLogger.logException("replicateString", ex , appContext.getClass().getSimpleName());
			}
			
			return spaceStr;
		}
	
		/**
		 * This method get the device RAM details and returns it in a string
		 * @param context
		 * @return <b>String</b> - returns the RAM details in a string
		 */
		public static String getDeviceRamDetails(Context context)
		{
			try
			{
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				// Sizes in MiB via 1048576. Used memory is total minus available at the moment of
				// the call.
				long totalMeg = mi.totalMem / 1048576L;
				long availableMeg = mi.availMem / 1048576L;
				long usedMeg = totalMeg - availableMeg;
				return ("Device total RAM size: " + totalMeg + "MB, Free RAM size:" + availableMeg + "MB, Used RAM size:" + usedMeg + "MB");			
			}
			catch(Exception ex)
			{
				FileLogger.logException("getDeviceRAMDetails", ex , appContext.getClass().getSimpleName());
				return "";
			}
		}
		
		public static String sqlQuoteOrNull(String data) {
			String strData = null;
			try {
				// If value is null or empty, return Null
				if ((data == null) || data.equals("")) {
					strData = "Null";
				} else {
					// Quotes are doubled, then the text is trimmed and wrapped: "it's " gives
					// "'it''s'". Null or empty input gives the unquoted word Null. Whitespace-only
					// input gives "''".
					strData = "'" + data.replace("'", "''").trim() + "'";
				}
			} catch (Exception ex) {
				FileLogger.logException("checkForNullStrings", ex,	AppConstants.logTag);
			}

			return strData;
		}
	
		public static String indentMultiLine(String data, int noOfSpaces) {
			try {
				// Indents every line after the first. The first line is not indented, and a
				// trailing newline leaves trailing spaces.
				data = data.replace("\n", "\n" + repeatSpace(noOfSpaces));
			} catch (Exception e) {
				FileLogger.logException("getMultiLine", e, appContext.getClass().getSimpleName());
			}
			return data;
		}
	
	
		public static void showCustomToast(Context context, String message){
		    try{
                // The context must be an Activity. Otherwise the cast throws, which is logged, and
                // no toast is shown.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                /* inflate the layout */
                View customToastroot = inflater.inflate(R.layout.custom_toast, null);

                Toast customtoast = new Toast(context);
                /* set the layout to your custom toast */
                customtoast.setView(customToastroot);
                // Centred, 70 px below the middle.
                customtoast.setGravity(Gravity.CENTER, 0, 70);
                customtoast.setDuration(Toast.LENGTH_LONG);
                TextView textPos = (TextView)customToastroot.findViewById(R.id.tvToast);
                textPos.setText(message);
                customtoast.show();
            }catch(Exception e){
		        FileLogger.logException("showCustomToast", e,	AppConstants.logTag);
            }
        }

		public static double roundDecimal(double value, int count) {
			double result = 0;
			try {
				// Same result as roundValue: half-up at count places, 0 for a negative count.
				result = roundValue(value, count);
			} catch (Exception ex) {
				FileLogger.logException("roundDecimal", ex, appContext.getClass()
						.getSimpleName());
			}
			return result;
		}
    public static AlertDialog alertDialog;
    public static boolean flag;

    public static void setAppContext(Context appContext) {

        // Must run before any helper that reads appContext.
        AppUtils.appContext = appContext;
    }

    @SuppressLint("NewApi")
    public static double getTotalRamGb(Context context) {

        double totalM = 0.0;
        try {

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            double availableMegs = mi.totalMem;
            // Bytes to GiB through three divisions by 1024. 4294967296 bytes give 4.0.
            availableMegs = (availableMegs / 1024) / 1024;
            totalM = availableMegs / 1024;

            FileLogger.logWithTag("Total Ram Size in GB  " + totalM, appContext.getClass().getName());
        } catch (Exception e) {
            FileLogger.logException("getDeviceRAMMemory - Error", e, appContext.getClass().getSimpleName());

        }
        return totalM;
    }

    public static String generateUuid() {

        // A random version 4 UUID in upper case, 36 characters with hyphens.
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

            // 1 to 3 places use fixed patterns that keep trailing zeros: 1.5 at 2 places gives
            // "1.50". Other settings round half up, then format without trailing zeros: 1.5 at 4
            // places gives "1.5".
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
            // The start date is getMinDate in MM/dd/yyyy. If it cannot be parsed, "" reaches
            // getCalendar, which then keeps the current date.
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

            // DAY_OF_WEEK runs from 1 for Sunday, matching the array. no = 1 gives that weekday,
            // and each further step adds one day with wrap-around.
            int dayOfWeek = c1.get(Calendar.DAY_OF_WEEK);
            switch (no) {
                case 1:
                    result = days[dayOfWeek - 1];

                    break;

                case 2:
                    // Example: for a Friday (DAY_OF_WEEK 6, index 5), no = 3 gives index 7, which
                    // wraps to 0, Sunday. Values of no outside 1 to 7 return "".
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

            // Same rule as sqlQuoteOrNull without the surrounding quotes. Null or empty gives the
            // word Null.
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

            // The source must be longer than width, and width must be positive, or substring
            // throws. "abcdefghij" at 4 gives "abcd", CRLF, "efgh", CRLF, "ij".
            result += source.substring(0, width) + "\r\n";
            source = source.substring(width);
            // The loop stops once the rest fits in one line, and the rest is added without a final
            // CRLF.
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
        // separator must not be empty: indexOf("") is 0, so data would never shrink and the loop
        // would not end.
        while ((index = data.indexOf(separator)) >= 0) {
            list.add(data.substring(0, index));
            data = data.substring(index + separator.length());
        }
        // The text after the last separator is always added, so "a,,b," gives ["a", "", "b", ""]
        // and text without a separator gives one element.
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

            // Rounds up to a multiple of 50: 1021 gives 1050, and 1050 stays 1050. Negative values
            // move toward zero: -1021 gives -1000.
            result = Math.ceil(value / 50) * 50;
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
            // On API 18 and above the long getters are used. Older releases use the int ones.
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

            // The one-space placeholder list is used unless historyMode is 1 and historyList has
            // entries.
            if (AppConfig.historyMode == 1) {
                if (AppConstants.historyList.size() > 0) {
                    // The adapter is given historyList itself, so later changes to the list show
                    // in it once the adapter is notified.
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
        // Total capacity of the data partition, block size times block count, not free space. Both
        // are widened to long before multiplying.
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

            // BigDecimal from the double, rounded away from zero at the given scale: 1.231 at 2
            // gives 1.24, and -1.231 gives -1.24. The result is then formatted with the configured
            // places.
            BigDecimal bDValue = new BigDecimal(num);
            BigDecimal round = bDValue.setScale(decimals, RoundingMode.UP);
            // Formatting uses formatDoubleLocalized, so trailing zeros are dropped and
            // getMapDataUrl's locale decides separators.
            result = formatDoubleLocalized(round.doubleValue(), AppStartup.getDecimalPlaces());
        } catch (Exception e) {
            FileLogger.logException("roundDecimalUp", e, appContext.getClass().getSimpleName());
        }

        return result;
    }

    public static String trimNonNull(String refval) {

        String result = "";

        try {

            // Null or empty gives "". Otherwise the text is trimmed.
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

            // A count of 0 or less gives "". A null value is appended as "null".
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
            String remaining = cs;
            // First counts separators to size the array, so n separators give n + 1 parts.
            // separator must not be empty, or the loop never ends.
            while (remaining.contains(separator)) {

                int IndServer = remaining.indexOf(separator) + separator.length();
                remaining = remaining.substring(IndServer);
                index += 1;
            }

            result = new String[index + 1];

            if (index >= 0) {
                for (int j = 0; j <= index; j++) {

                    // Each part is trimmed: "a , b,c" gives ["a", "b", "c"], and a trailing
                    // separator gives a last element of "".
                    if (cs.contains(separator)) {

                        result[j] = cs.substring(0, cs.indexOf(separator)).trim();

                        cs = cs.substring(cs.indexOf(separator) + separator.length());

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

        // Theme 4 and any unlisted id share the default style.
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

            // The localConfig string resource of "1" selects the combined telephony and Android id
            // form.
            if (appContext.getString(R.string.localConfig).equals("1"))
                result = getLegacyDeviceId();
            else {

                SharedPreferences sp = appContext.getSharedPreferences("AppConfig", 0);
                String authDeviceId = sp.getString("DEVICEID", "");
                // A DEVICEID stored in preferences takes priority. Without one, the auth id is
                // built afresh each call and is not saved here.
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
            // Drops digits past the configured places toward zero: 1.239 at 2 gives 1.23, and
            // -1.239 gives -1.23. The result is then formatted without trailing zeros.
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

                // Reads the count, then that many UTF strings, the layout that saveHistoryToFile
                // writes. Entries are appended to the current list, so loading twice duplicates
                // them.
                FileInputStream fIn = context.openFileInput("history.txt");
                DataInputStream sr = new DataInputStream(fIn);
                int count = sr.readInt();
                for (int i = 0; i < count; i++) {
                    String data = sr.readUTF();
                    // A missing file throws on open, which is logged, and the list is left as it
                    // was.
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
            // Existing files are appended to, and new ones created. Text is encoded with the
            // platform default charset.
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
            // null, "", "''", "'null'" and "null" give 0 without parsing. Other non-numeric text
            // throws inside, is logged, and also gives 0.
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

        // Theme 4 and any unlisted id use the default style.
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

            // Without READ_PHONE_STATE nothing is read, and "" is returned, not the Android id.
            if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                return "";
            }

            // A null or empty telephony id falls back to the Android id.
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null || deviceId.isEmpty())
                deviceId = Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            return deviceId;

        } catch (Exception e) {
            // If reading the ids throws, the Android id is tried once more, and an empty string is
            // kept if that fails too.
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
            // Math.round rounds halves up: 2.5 gives 3, and -2.5 gives -2. The whole number is
            // then formatted with the configured places.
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

        prefs = context.getSharedPreferences("AppConfig", 0);
        // Reads the flag written by saveLoadsheetDownloaded, false when it was never written.
        return (prefs.getBoolean("LOADSHEET_DOWNLOADED",
                false));
    }

    public static float convertStringToFloat(String value) {
        float result = 0;

        try {
            if (value != null && !value.equals("")
                    && !value.equals("''") && !value.equals("'null'") && !value.equals("null")) {
                // Same placeholder words as convertStringToDouble give 0.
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

            // The telephony id and Android id are joined by "~". A null telephony id is appended
            // as the text "null".
            result += ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            result += "~" + Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            try {
                // On failure, for example without phone state permission, only the Android id is
                // returned.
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
                // Parses as a double, then rounds half up: "2.5" gives 3, "2.4" gives 2, and
                // "-2.5" gives -2.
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
        // Types outside 1 to 5 give "Not Found".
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

                // MODE_PRIVATE replaces the file's content on each save.
                FileOutputStream fOut = context.openFileOutput("history.txt", Context.MODE_PRIVATE);
                DataOutputStream sw = new DataOutputStream(fOut);
                // The entry count is written first, then each entry with writeUTF, the order
                // loadHistoryFromFile reads.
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

            // A blank admin address falls back to the location's address.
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

            // Expects yyyy-MM-dd, for example 2 digits of day and month. An unparseable input
            // returns null.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date date = fmt.parse(currDate);

            fmt = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = fmt.format(date);
            result = formattedDate;

        } catch (ParseException e) {
            FileLogger.logException("dateFormatDDMMYYY", e, appContext.getClass().getName());
        }

        return result;
    }


    public static void setLanguage(Context mContext) {

        try {
            SharedPreferences prefs = mContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            // The LANGUAGE value is read from the full preference map. A missing key or empty
            // value selects English below.
            Map<String, ?> prefsMap = prefs.getAll();
            // If no LANGUAGE key is stored, the code is null and English is selected below.
            Object languageValue = prefsMap.get("LANGUAGE");
            String cultureCode = languageValue == null ? null : languageValue.toString();


            if (cultureCode == null || cultureCode.length() == 0)
                cultureCode = "";

            // English and Myanmar labels both select English. The stored value is compared with
            // the label text as this context's resources return it.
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
            // The Indonesia label selects Icelandic when the license note equals
            // AppConstants.LOCATION_IS. Otherwise it selects Indonesian.
            if (cultureCode.equals(mContext.getString(R.string.LblText_Indonesia))){
                if (LocationConfig.getLicenseNote() != null && LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LOCATION_IS)) {
                    Locale locale = new Locale("is", "IS");//for iceland
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    ((ContextWrapper) mContext).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) mContext).getBaseContext().getResources().getDisplayMetrics());
                } else {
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
                // The base resources' Configuration is adjusted and then applied again with
                // updateConfiguration, after any locale change above.
                Configuration configuration = ((ContextWrapper) mContext).getBaseContext().getResources().getConfiguration();

                if (AppConfig.forceScreenSize == 1) {
                    // Mode 1 reports a large screen as normal and long, and leaves other sizes
                    // alone.
                    if ((((ContextWrapper) mContext).getBaseContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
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
            // A missing file is skipped. A failed delete is not reported.
            if (childFile.exists()) {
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

            // Only a fully CONNECTED mobile or Wi-Fi network counts, while the download helpers
            // also accept connecting states.
            return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String stripSeparators(String input) {
        try {
            if (input == null) return "";
            // A separator at index 0 is left in place, so "-5" comes back unchanged. Null gives
            // "".
            if (input.indexOf("-") > 0) input = input.replaceAll("-", "");
            if (input.indexOf("/") > 0) input = input.replaceAll("/", "");
        } catch (Exception e) {
            AppLogger.logException("formatDate", e, AppConstants.LOG_TAG);
        }
        return input;
    }


    public static String insertColons(String datetime) {

        // Text already holding a colon is returned as is.
        if (datetime.contains(":"))
            return datetime;

        String withColons = "";
        for (int i = 0; i < datetime.length(); i++) {
            // A colon goes before every even position after the first: "001122AABBCC" gives
            // "00:11:22:AA:BB:CC".
            if (i != 0 && i % 2 == 0)
                withColons += ":";

            withColons += datetime.charAt(i);
        }
        return withColons;
    }


    public static Calendar getCalendar(String datetime) {

        Calendar cal = null;

        try {
            // A country code of "US" picks a US calendar, otherwise UK. The calendar starts at the
            // current time.
            cal = Calendar.getInstance(LocationConfig.getCountryCode().equalsIgnoreCase("US") ? Locale.US : Locale.UK);
            // Input shorter than eight characters returns the current time unchanged.
            if (datetime != null && datetime.length() >= 8) {
                datetime = stripSeparators(datetime).trim();
                String date = datetime.substring(0, 8);
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(4, 6));
                int day = Integer.parseInt(datetime.length() > 8 ? date.substring(6, 8) : date.substring(6));

                // A time part needs text beyond position 9. "HH:mm:ss" sets all three fields,
                // "HH:mm" sets seconds to 0, and anything else keeps the date only with the
                // current clock time.
                if (datetime.length() > 9) {
                    String time = datetime.substring(9).trim();
                    String[] components = time.split(":");
                    if (components.length == 3) {
                        int hour = Integer.parseInt(components[0]), minute = Integer.parseInt(components[1]);
                        // Only the first two characters of the seconds are read, so "05.123" gives
                        // 5. The milliseconds of the current time are kept.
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
        // Formats now with English names and digits in the device time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(formatToUse, new Locale("en"));
        return formatter.format(new Date(System.currentTimeMillis()));
    }


    public static String formatNtpTime(String formatToUse) {
        try {
            // The server name comes from the ntp.server system property, with a public time server
            // as the default.
            String TIME_SERVER = System.getProperty("ntp.server", "time-a.nist.gov"); // a run points it at this machine
            NTPUDPClient timeClient = new NTPUDPClient();
            InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
            TimeInfo timeInfo;
            try {
                // The client is closed even when the request fails.
                timeInfo = timeClient.getTime(inetAddress);
            } finally {
                timeClient.close();
            }
            // The server's transmit time is formatted in the device time zone with English names.
            long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
            SimpleDateFormat formatter = new SimpleDateFormat(formatToUse, new Locale("en"));
            return formatter.format(new Date(returnTime));
        } catch (IOException ex) {
            // Lookup or request failures give "". A null timeInfo message would throw past this
            // catch.
            ex.getStackTrace();
        }
        return "";
    }


    public static long getDateDifference(String dateFrom) {
        long diff = 0;
        try {
            dateFrom = stripSeparators(dateFrom);
            Calendar calFrom = getCalendar(dateFrom);
            // Today's calendar, with its time cleared later by daysBetween.
            Calendar calTo = Calendar.getInstance(LocationConfig.getCountryCode().equalsIgnoreCase("US") ? Locale.US : Locale.UK);

            if (calFrom == null) return 0;
            if (calTo == null) return 0;
            // Positive when dateFrom is after today: five days ahead gives 5, and five days ago
            // gives -5.
            diff = daysBetween(calFrom, calTo);

        } catch (Exception e) {
            AppLogger.logException("getDateDifference", e, appContext.getClass().getSimpleName());
        }
        return diff;
    }



    public static String getFormattedMonthDate(String fromDate) {
        String formattedDate = "";
        if (fromDate != null && !fromDate.equals("")) {
            // "MMM dd" gives the month abbreviation and day in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
            try {
                if (fromDate.indexOf("-") > 0) fromDate = fromDate.replaceAll("-", "");
                if (fromDate.indexOf("/") > 0) fromDate = fromDate.replaceAll("/", "");
                Date date = null;
                // The first eight characters after separators are read as yyyyMMdd, and anything
                // shorter or non-numeric is logged and gives "".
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
        // Formats now in UTC with English names.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static boolean isReservedCode(String code)
    {
        // 26, 27 and 31 are the codes that getSyncErrorMessage maps to the download network
        // message with a code prefix.
        if (code.equals(String.valueOf(27)) || code.equals(String.valueOf(26)) || code.equals(String.valueOf(31))) {
            return  true;
        }
        return  false;
    }


    public static boolean isAlphanumeric(String inputString) {
        // ASCII letters and digits only, after trimming. Empty text, spaces inside, or accented
        // letters give false. A null input throws.
        return inputString.trim().matches("[A-Za-z0-9]+");
    }


    public static String removeDelimiters(String text) {

        String output = "", tempText = "";
        boolean carryForward = true;

        // Null gives "". Text with none of the delimiters is returned as is.
        if (text != null) {
            String[] delimiters = AppConstants.DELIMITERS;
            for (String delimiter : delimiters) {

                // Each delimiter works on the result of the last removal, so removals build on one
                // another.
                if (tempText.length() != 0) // eliminate any previous removals
                    text = tempText;

                // A newline becomes a space, and other delimiters are deleted. "a;b" with ";"
                // gives "ab".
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

        // Splits on single spaces, upper-cases the first letter and lower-cases the rest: "hELLO
        // wORLD" gives "Hello World".
        for (final String word : input.split(" ")) {

            if (!word.isEmpty()) {
                titleCase.append(word.substring(0, 1).toUpperCase());
                titleCase.append(word.substring(1).toLowerCase());
            }

            // A space is added after each part until the built text reaches the input's length, so
            // doubled spaces survive. A null input gives null.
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
            // The preference stores the current AppConfig.encryptedAuthenticationKey, while the
            // argument goes to the application's deviceId.
            editor.putString("ENCRYPTEDAUTHENTICATIONKEY", AppConfig.encryptedAuthenticationKey);
            editor.apply();

            ((XnappPreSalesMain) appContext.getApplicationContext()).deviceId = deviceId;

        } catch (Exception e) {
            AppLogger.logException("updateAuthenticationKey", e, appContext.getClass().getName());
        }

    }

    // The names under which callers reach the helpers above.

    // Fixed-width text for the printed reports: value padded (or cut) to width, justified 'L' or 'R'
    // as in padString.
    public static String alignText(String value, int width, char justify) {
        return padString(value, width, justify);
    }

    public static String alignString(String value, int width, char justify) {
        return padString(value, width, justify);
    }

    public static String alignField(String value, int width, char justify) {
        return padString(value, width, justify);
    }

    // The number is padded as text: (42, 5, 'L') gives "   42".
    public static String alignField(int value, int width, char justify) {
        return padString(String.valueOf(value), width, justify);
    }

    public static String formatColumn(String value, int width, char justify) {
        return padString(value, width, justify);
    }

    public static String formatColumn(int value, int width, char justify) {
        return padString(String.valueOf(value), width, justify);
    }

    public static String padAligned(String value, int width, char justify) {
        return padString(value, width, justify);
    }

    public static String padText(String value, int width, char justify) {
        return padString(value, width, justify);
    }

    public static String padText(int value, int width, char justify) {
        return padString(String.valueOf(value), width, justify);
    }

    public static String repeatText(String value, int count) {
        return repeatString(value, count);
    }

    public static String spaces(int count) {
        return buildSpaces(count);
    }

    public static String blankSpaces(int count) {
        return buildSpaces(count);
    }

    public static String filler(int count) {
        return buildSpaces(count);
    }

    // Numbers from text, 0 when the text is empty or not a number.
    public static double parseDoubleSafe(String value) {
        return convertStringToDouble(value);
    }

    // Lets a double pass through the same name unchanged.
    public static double parseDoubleSafe(double value) {
        return value;
    }

    public static double parseDouble(String value) {
        return convertStringToDouble(value);
    }

    public static double toDouble(String value) {
        return convertStringToDouble(value);
    }

    public static float parseFloatSafe(String value) {
        return convertStringToFloat(value);
    }

    public static int parseIntSafe(String value) {
        return convertStringToInteger(value);
    }

    // A null Integer gives 0.
    public static int parseIntSafe(Integer value) {
        return value == null ? 0 : value;
    }

    // Casts toward zero: 2.9 gives 2 and -2.9 gives -2, while the String overload rounds "2.9" to
    // 3.
    public static int parseIntSafe(double value) {
        return (int) value;
    }

    public static int toInt(String value) {
        return convertStringToInteger(value);
    }

    public static int toInteger(String value) {
        return convertStringToInteger(value);
    }

    public static double round(double value, int decimals) {
        return roundDecimal(value, decimals);
    }

    public static double roundTo(double value, int decimals) {
        return roundDecimal(value, decimals);
    }

    public static double roundAmount(double value, int decimals) {
        return roundDecimal(value, decimals);
    }

    // Half-up to two places: 3.14159 gives 3.14.
    public static double toTwoDecimals(double value) {
        return roundDecimal(value, 2);
    }

    // Cash rounding of a total, up to the next multiple of 50.
    public static double roundUp(double value) {
        // Rounds up to the next multiple of 50: 1021 gives 1050.
        return roundUpToNearest50(value);
    }

    public static double roundBalanceAmount(double value) {
        return roundUpToNearest50(value);
    }

    public static String formatValue(double value) {
        return formatDecimal(value);
    }

    public static String formatCurrency(double value) {
        return formatDecimal(value);
    }

    public static String formatCentsValueHelper(double value) {
        return CommonMethodsV2.formatCentsValue(value);
    }

    // Both formatAmount overloads pass decimals then value to formatDoubleWithDigits, so they
    // differ only in parameter order.
    public static String formatAmount(double value, int decimals) {
        return formatDoubleWithDigits(decimals, value);
    }

    public static String formatAmount(int decimals, double value) {
        return formatDoubleWithDigits(decimals, value);
    }

    /**
     * The amount in a DecimalFormat pattern such as the currency-format setting; with no pattern,
     * the configured decimals (formatDecimal).
     */
    public static String formatAmount(double value, String pattern) {
        // A null or blank pattern falls back to the configured decimals without trailing zeros.
        if (pattern == null || pattern.trim().length() == 0) {
            return formatDecimal(value);
        }
        // Separators come from the default locale: "#,##0.00" turns 1234.5 into "1,234.50" under
        // an English locale. An invalid pattern throws IllegalArgumentException to the caller.
        return new DecimalFormat(pattern).format(value);
    }

    /** formatNumber in the device's locale. */
    public static String formatNumber(double value) {
        // Always two fraction digits, using the device's current default locale.
        return formatNumber(value, Locale.getDefault());
    }

    // Rounded to the places with no needless trailing zeros, so the V1 order keypad can go on from
    // it: 1 with 2 places gives "1" (the next key makes "11", not "1.001"), 1.50 gives "1.5".
    public static String formatDecimalPlaces(double value, int decimals) {
        // formatDoubleWithDigits formats in the default locale, so the \D$ step also strips a
        // trailing comma decimal separator.
        String text = formatDoubleWithDigits(decimals, value);
        return decimals > 0 ? text.replaceAll("0+$", "").replaceAll("\\D$", "") : text;
    }

    public static String getCurrentDate(String format) {
        return formatCurrentDate(format);
    }

    public static String getCurrentDateTime(String format) {
        return formatCurrentDate(format);
    }

    public static String convertDateFormat(String date, String inputFormat, String outputFormat) {
        return convertDateString(date, inputFormat, outputFormat);
    }

    // Text made safe for the SQL the callers build.
    public static String escapeValue(String value) {
        // The result carries no surrounding quotes. Null or empty input gives the word Null.
        // sqlQuoteOrNull is the variant that adds quotes.
        return escapeSingleQuotes(value);
    }

    public static String toDbValue(String value) {
        return escapeSingleQuotes(value);
    }

    // Appends to an existing file in storagePath, or creates it.
    public static void saveToFile(String data, String fileName) {
        writeTextFile(data, fileName);
    }

    // Same colon rule as insertColons.
    public static String formatBluetoothAddress(String address) {
        return insertColons(address);
    }

    // Search texts are kept in the search history.
    public static void handleSearch(Context context, String text) {
        // These four names all apply saveHistory's historyMode check and its 50-entry rule.
        saveHistory(context, text);
    }

    public static void handleSearchText(Context context, String text) {
        saveHistory(context, text);
    }

    public static void applySearchText(Context context, String text) {
        saveHistory(context, text);
    }

    public static void storeSearchText(Context context, String text) {
        saveHistory(context, text);
    }

    // An activity that is already open is not opened twice; see checkActivityLoaded.
    public static boolean shouldCloseActivity(Context context) {
        // true means the class was already recorded. false means it has just been recorded.
        return checkActivityLoaded(context);
    }

    public static void onActivityDestroy(Context context, String message) {
        // Removes the class from historyList so that checkActivityLoaded lets it open again.
        clearDestroyedActivity(context, message);
    }

    public static void onActivityDestroyed(Context context, String message) {
        clearDestroyedActivity(context, message);
    }

    public static void releaseActivity(Context context, String message) {
        clearDestroyedActivity(context, message);
    }

    // On resume a screen takes the app's language again.
    public static void onActivityResume(Context context) {
        // Applies the stored LANGUAGE locale and any forced screen size to this context's
        // resources again.
        setLanguage(context);
    }

    public static void applyScreenSettings(Context context) {
        setLanguage(context);
    }

    // Writes AppConstants.historyList to history.txt.
    public static void afterActivityFinish(Context context) {
        saveHistoryToFile(context);
    }

    // As formatDecimal(double) with the given places: trailing zeros are not kept (the keypad
    // shows a keyed 1 as "1", so the next key makes 12).
    public static String formatDecimal(double value, int decimals) {
        // Given places as the maximum, with grouping and separators from getMapDataUrl's locale:
        // 1234.5 with 2 in English gives "1,234.5".
        return formatDoubleLocalized(value, decimals);
    }

    // A zip file given by its path.
    public static boolean isValidZipFile(String path) {
        // Log tags come from appContext, so setAppContext must have run.
        return isValidZipFile(appContext, new File(path));
    }

    // After a full download the load sheet counts as not downloaded yet.
    public static void saveBooleanPref(boolean downloaded, Context context) {
        // Writes the given flag to LOADSHEET_DOWNLOADED, the key isLoadSheetDownloaded reads.
        saveLoadsheetDownloaded(downloaded, context);
    }
}
