/*
 * Holds session state (the initial-download flag, the application state and the download status)
 * in static fields shared by the whole process, and moves it to and from the RtSessionControl
 * table. loadSessionControl fills the statics from the first row and falls back to initialDownload
 * 0 when there is no cursor, no row or an error. saveSessionControl and updateApplicationState
 * write the current statics along with the installed package's versionName. Because the fields are
 * static, a value set through one instance is what every other instance saves.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class SessionControlStore {

	/**
	 * Static, so the value is shared by all instances and by the static accessors.
	 */
	public static byte initialDownload;
	public static byte applicationState;

	public Context context;
	public XnappPreSalesMain app;

	public SessionControlStore(Context context) {
		this.context = context;
		this.app = (XnappPreSalesMain) context.getApplicationContext();
	}

	// =========
	// Basic IO
	// =========
	public static void setApplicationState(byte applicationState) {
		SessionControlStore.applicationState = applicationState;
	}

	public static void setInitialDownload(byte initialDownload) {
		SessionControlStore.initialDownload = initialDownload;
	}

	public static byte getApplicationState() {
		return applicationState;
	}

	public static byte getInitialDownload() {
		return initialDownload;
	}

	public void loadSessionControl() {
		Cursor rsCursor = null;
		String strQuery = null;
		try {
			strQuery = "SELECT ProgramName, ProgramVersion, InitialDownload, ApplicationState FROM RtSessionControl";
			rsCursor = app.database.query(strQuery, null);
			if (rsCursor != null) {
				if (rsCursor.moveToFirst()) {
					AppUtils.sqlQuoteOrNull(rsCursor
							.getString(rsCursor
									.getColumnIndex("ProgramName")));
					AppUtils.sqlQuoteOrNull(rsCursor
							.getString(rsCursor
									.getColumnIndex("ProgramVersion")));
					// Casting to byte keeps only the low 8 bits, so a stored value of 300 would
					// load as 44.
					initialDownload = (byte) rsCursor.getInt(rsCursor
							.getColumnIndex("InitialDownload"));
					applicationState = (byte) rsCursor.getInt(rsCursor
							.getColumnIndex("ApplicationState"));
				} else
					setInitialDownload((byte) 0);
				rsCursor.close();
			} else
				setInitialDownload((byte) 0);
		} catch (Exception e) {
			// On failure initialDownload is reset to 0, while applicationState keeps whatever
			// value it held before.
			setInitialDownload((byte) 0);
			FileLogger.logException("getSessionControlDetails", e,
					SessionControlStore.class.getSimpleName());
		}
	}

	public void saveSessionControl() {
		ContentValues cinsert = null;
		try {
			cinsert = new ContentValues();
			cinsert.put("InitialDownload", initialDownload);
			cinsert.put("ApplicationState", applicationState);
			cinsert.put(
					"ProgramVersion",
					context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName);
			// The values go through update with no where clause; unlike updateApplicationState,
			// this also writes InitialDownload.
			app.database.update(cinsert, "RtSessionControl", null, null);
		} catch (Exception e) {
			FileLogger.logException("setSessionControlDetails", e,
					SessionControlStore.class.getSimpleName());
		}
	}

	/**
	 * Writes only ApplicationState and ProgramVersion, leaving the stored InitialDownload
	 * unchanged.
	 */
	public void updateApplicationState() {
		ContentValues cupdate = null;
		String cwhere = "";
		try {
			cupdate = new ContentValues();
			cupdate.put("ApplicationState", applicationState);
			cupdate.put(
					"ProgramVersion",
					context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName);
			cwhere = null;
			app.database.update(cupdate, "RtSessionControl", cwhere, null);
		} catch (Exception e) {
			FileLogger.logException("updateApplicationState", e,
					SessionControlStore.class.getSimpleName());
		} finally {
			cupdate = null;
		}
	}

	/** Download status of the last sync (kept for the session). */
	public static byte downloadStatus;

	public static void setDownloadStatus(byte downloadStatus) {
		SessionControlStore.downloadStatus = downloadStatus;
	}

	/** The download state the session was loaded or last saved with. */
	public static byte getLastInitialDownload() {
		return getInitialDownload();
	}

	/**
	 * Alias for saveSessionControl, with the same columns written and the same error handling.
	 */
	public void save() {
		saveSessionControl();
	}
}
