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

@SuppressWarnings({ "deprecation", "unused" })
public class AppUtils {

	public static Context appContext;
	public static int batteryLevel = 0;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static AlertDialog dialog;
	public static boolean statusFlag = false;

	/**
	 * Receives the device battery level.
	 */
	public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_LEVEL is the raw level against EXTRA_SCALE, not always a percentage. A missing
			// extra stores 0.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		}
	};

	public static BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the change. Constants.lastKnownDate is not updated here.
			FileLogger.logTrace("Date Changed From -> "
					+ Constants.lastKnownDate + ", To -> "
					+ AppUtils.formatCurrentDate("dd/MM/yyyy"));
		}

	};

	// Stores the auto-upload transaction key in memory and in preferences.
	public static void updateAutoUploadTransactionKey(String p_transactionKey) {
		try {
			AppConfig.autoUploadTransactionKey = p_transactionKey;
			SharedPreferences sPrefs = appContext.getSharedPreferences(
					"AppConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sPrefs.edit();
			edit.putString("AUTOUPLOADTRANSACTIONKEY",
					AppConfig.autoUploadTransactionKey);
			// commit writes synchronously before returning, unlike apply in the other setters.
			edit.commit();
		} catch (Exception e) {
			FileLogger.logException("updateAutoUploadTransactionKey", e, appContext.getClass().getName());
		}
	}

	// Has no try/catch, so a null appContext or a preferences failure reaches the caller.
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
			// Rejects only when the whole inserted text is one listed character, or a run of them
			// in this exact order. Returning "" drops the insertion and null keeps it. Empty input
			// is always contained, so it returns "".
			if (source != null
					&& "&<>':[]\\\"%".contains("" + source)) {
				return "";
			}
			return null;
		}
	};

	// Trims before removal. A null barcode throws.
	public static String stripForbiddenTokens(String barcode) {
		String frontBarcode = barcode.trim();
		// Tokens are removed in array order. Text that a later removal joins into an earlier token
		// is left in place.
		for (String token : Constants.forbiddenTokens) {
			if (frontBarcode.contains(token)) {
				frontBarcode = frontBarcode.replace(token, "");
			}

		}
		return frontBarcode;
	}

	// Prepares the PDF file path, deleting any existing file with that name.
	public static File preparePdfFile(String p_filename) {
		// Stays null only if building the path throws. The file itself is never created here.
		File filePath = null;
		try {
			String fileName = Constants.storagePath + "/" + p_filename;
			filePath = new File(fileName);
			if (filePath.exists())
				filePath.delete();
		} catch (Exception e) {
			FileLogger.logException("writePDFDoc", e, appContext.getClass().getName());
		}
		return filePath;
	}

}
