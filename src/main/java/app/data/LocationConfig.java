/*
 * Loads one sales location's configuration from the app's SQLite database into static fields and
 * hands those fields out through static getters, so every LocationConfig instance and every caller
 * sees the same values. The Context constructor resets the fields to defaults and captures the
 * application object whose database the loaders query. loadLocationDetails then fills the tenant
 * and address fields, calls loadBaseCurrencyCode and finally loadParameters with -1.
 * loadParameters walks parameter rows ordered by ParameterID, sends each ID to one field, turns
 * some minute or second values into milliseconds, and reconciles language and theme with the
 * AppConfig shared preferences. The getters at the end of the class read no fields; they ask
 * AppDataGateway for a named setting on each call.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.Map;

/**
 * Every configuration field is static, so an instance only carries the Context and application
 * object the loaders need. Constructing another instance resets the shared values for the whole
 * process, so construction has to come before the load calls, not after them.
 */
public class LocationConfig {
	/**
	 * Set only by the Context constructor and read by loadLocationDetails, which passes it on to
	 * loadParameters; after the no-argument constructor it stays null.
	 */
	public Context context;
	
	/**
	 * Reads parameter rows for businessType, or for the location when businessType is -1, and
	 * writes each recognised ParameterID into its field; an ID with no case is skipped and leaves
	 * every field unchanged. The rows come either all from the business-type table or all from the
	 * location table, never a mix of both. Rows are ordered by ParameterID, so a duplicated ID is
	 * applied twice and the later row wins. Errors are logged, not thrown, so a caller cannot tell
	 * a failed load from a complete one.
	 */
	public void loadParameters(Context context, int businessType) {
		Cursor cursor = null;
		// Assigned here, so the method also works after the no-argument constructor, as long as
		// the Context passed in has the app class as its application object.
		app = (XnappPreSalesMain) context.getApplicationContext();
		// Private preferences file AppConfig: cases 1022 and 1024 read the stored language and
		// theme from it and write the parameter value back when nothing usable is stored.
		SharedPreferences prefs = context
				.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		// prefsMap is taken once, before the loop, and serves the LANGUAGE checks, while case 1024
		// reads APPTHEME through prefs itself; the single editor is shared by both cases.
		Map<String, ?> prefsMap = prefs.getAll();
		SharedPreferences.Editor editor = prefs.edit();
		try {
			String SQL = "";
			// Example: businessType 3 selects the RtBusinessTypeParameters rows whose BusinessType
			// is 3, while -1 goes straight to RtLocationParameters. businessType is an int, so
			// concatenating it can only put a number into the SQL text.
			if (businessType == -1)
				SQL = "SELECT ParameterID,ParameterValue FROM RtLocationParameters ORDER BY ParameterID";
			else
				SQL = "SELECT ParameterID,ParameterValue FROM RtBusinessTypeParameters WHERE BusinessType  = "
						+ businessType + " ORDER BY ParameterID";

			// No bind arguments are passed; the database is the one held by the application object
			// assigned at the top of the method.
			cursor = app.database.rawQuery(SQL, null);
			// no business type parameters: fall back to the location parameters
			if (cursor == null ||  cursor.getCount() == 0) {
				// The empty first cursor is closed before the variable is reused, because the
				// finally block can only close the cursor the variable holds at the end.
				if (cursor != null)
					cursor.close();
				// With businessType -1 this is the same location query a second time; with any
				// other type it is the fallback for a type that has no rows of its own.
				SQL = "SELECT ParameterID,ParameterValue FROM RtLocationParameters ORDER BY ParameterID";
				cursor = app.database.rawQuery(SQL, null);
			}
			// Returning here still runs the finally block, which then has nothing to close; every
			// field keeps its current value.
			if (cursor == null)
				return;
			// An empty result makes moveToFirst false, so no field changes and the preferences are
			// not touched.
			if (cursor.moveToFirst()) {
				do {
					// The row's ParameterID chooses the target field, and the value column is read
					// with the cursor getter that matches that field's type (getInt, getDouble,
					// getFloat, getLong or getString).
					int ParamID = cursor.getInt(cursor.getColumnIndex("ParameterID"));
					switch (ParamID) {
					case 1:
						// The (byte) cast keeps only the low eight bits, so stored values must lie
						// in -128..127: 200 becomes -56 and 256 becomes 0. The same holds for
						// every other byte field filled in this switch.
						lockMode = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 2:
						shiftStart = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 3:
						discountMode = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 4:
						// Kept as text, not parsed into a date, so whatever string the row holds
						// replaces the constructor default "1900-01-01".
						minDate = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 5:
						cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 6:
						cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
						break;
					case 11:
					    taxCalcMode = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 12:
					    maxOpenOrders =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 13:
					     minRate = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 14:
					     maxRate = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 17:
					    currencyRoundMode = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 18:
					     cashLimit =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 20:
					     maxAmount =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 50:
					     specialNote = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 51:
					     indentLevel =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 52:
					     alignMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 53:
					     printStyle =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 54:
					     flag54 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 55:
					     flag55 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 56:
					     printHeader = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 57:
					     headerText = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 58:
					     codeFormat =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 59:
					     // Stored as minutes and kept as milliseconds: 5 becomes 300000. The
					     // multiplication is done in int, so only values up to 35791 minutes give
					     // the exact product; from 35792 upward the result wraps around.
					     minutesDelay =cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
					    break;
					case 60:
					     barcodeType =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 81:
						priceFormat = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 82:
						discountLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 83:
						refundLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 84:
						voidLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 85:
						serviceLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 86:
						tipLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 87:
						cashOutLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 88:
						dateFormatLabel = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 89:
						currencyLabel9 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
						break;
					case 91:
					     label1 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 92:
						label2 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 93:
					     label3 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 94:
					     label4 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 95:
					     label5 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 96:
					     label6 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 97:
					     label7 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 98:
					     label8 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 99:
					     label9 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 523:
					     checkFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 524:
					     printerLines =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 525:
					     flag525 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 526:
					     flag526 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 527:
					     flag527 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 528:
					     flag528 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 529:
					     flag529 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 530:
					     // Read with getFloat, so a fractional value such as 1.5 is kept as a
					     // fraction in the float field.
					     scaleFactor =cursor.getFloat(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 531:
					     flag531 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 532:
					     flag532 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 533:
					     flag533 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 534:
					     flag534 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					// values read but not kept
					case 19:
					case 21:
					case 22:
					case 23:
					case 24:
					case 26:
					case 27:
					case 29:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 38:
					case 44:
					case 45:
					case 538:
						cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 25:
						taxMode = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 37:
						orderType = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 43:
						shiftMode = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 46:
						roundMode = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 47:
						receiptMode = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 48:
						taxIncluded = (byte)cursor.getInt(cursor.getColumnIndex("ParameterValue"));
						break;
					case 501:
					     volumeFactor =cursor.getFloat(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 502:
					     licenseNote = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 503:
					     printDensity =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 504:
					     batchSize =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 505:
					     maxBatch =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 506:
					     pollMs =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 507:
					     tillFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 508:
					     lockFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 509:
					     sequenceFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 510:
					     kioskFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 511:
					     printFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 512:
					     defaultFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 513:
					     receiptFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 514:
					     loyaltyFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 515:
					     cardFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 516:
					     voidFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 517:
					     refundFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 518:
					     cashFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 519:
					     chequeFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 520:
					     giftFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    // The row's value is replaced by 0 when RouteSession reports route type 6.
					    // The check runs only while row 520 is being read, so without a 520 row
					    // giftFlag keeps the value it already had, which is 0 after construction.
					    if(RouteSession.getRouteType() == 6){
							giftFlag	= 0;
					    }	    
					    break;
					case 521:
					     altFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;	
					case 536:
					     appVersionCode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 537:
					     dayCloseHour =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 539:
					     footerFormat =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 540:
					     printerBaudRate =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 542:
					     printerPort =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 543:
					     priceMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 544:
					     themeMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 545:
					     reportDays =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 546:
					     dateMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 547:
					     serverTag = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 548:
					     subTotalMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 549:
					     receiptLines =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 550:
					     cashDrawerMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 551:
					     secondaryLimit =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 552:
					     resetFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 553:
					     sequenceStart =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 554:
					     lockTimeout =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 555:
					     footerText =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 556:
					     dayOpenHour =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 557:
					     cashierLimit =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 558:
					     cashierRounding =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 559:
					     grossMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 560:
					     printCopies =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 561:
					     maxItems =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 562:
					     maxQty =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 563:
					     autoLogoutMin =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 564:
					     barcodeMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
	
					case 566:
					     bufferSize =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 567:
					     defaultLocale = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 568:
					     decimalPlaces =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 569:
					     maxTender =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 570:
					     minTender =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 571:
					     roundingDigits =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 572:
					     taxDecimals =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 573:
					     maxLineItems =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 574:
					     sortOrder =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 578:
					     currencyPrecision =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 580:
					     appTitle = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 582:
					     defaultQty = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;	
					case 583:
					     clockMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					     // Besides storing clockMode, this case sets FlagHolder.defaultMode, a
					     // field outside this class: 12 when the parameter is 1 and 1 for any
					     // other value, including 0. Without a 583 row defaultMode is not touched
					     // here.
					     if (clockMode == 1) 							    	 
					    	 FlagHolder.defaultMode = 12;
					    else
					    	FlagHolder.defaultMode = 1;
					    break;
					case 584:
					     taxPercentRounding =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 585:
					     locationSeq =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 588:
					     printWidth =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 589:
					     retryDelay =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 591:
					     printerType =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 601:
					     syncTimeoutSec =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 602:
					     altLanguage = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 603:
					     maxDiscountPct =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 620:
					     roundCash =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 622:
					     decimalCount =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 632:
					     sortMode =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 637:
					     amountRounding =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 643:
					     receiptFooter = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 645:
					     printCopies2 =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 646:
					     waitSec =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 647:
					     orderSeq =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 650:
					     posServerUrl =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 655:
					     // getLong, so a value beyond the int range is kept whole in the long
					     // field.
					     syncInterval =cursor.getLong(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 656:
					     lastSyncFlag =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 676:
					     maxRetries =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 692:
					     sessionTimeout =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 698:
					     maxOpenTabs =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1003:
					     reportPrefix = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 1004:
					     reportTitle = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 1005:
					     signatureText = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 1006:
					     supportEmail = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					     break;
					case 1007:
					     apiEndpoint =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1008:
					     backupPath =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1009:
					     cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1010:
					     licenseKey =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1011:
					     deviceId =cursor.getInt(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1012:
					     positionKey = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1013:
					     routeName = cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1014:
					     receiptFooter2 =cursor.getString(cursor.getColumnIndex("ParameterValue"));
					    break;
					case 1015:
						pollIntervalSec = cursor
								.getInt(cursor
										.getColumnIndex("ParameterValue"));
						break;
					case 1016:
						// Minutes turned into milliseconds in long arithmetic (the 60000L
						// operand), so large values do not wrap: 30 becomes 1800000.
						idleTimeoutMs = cursor.getLong(cursor
								.getColumnIndex("ParameterValue")) * 60000L;
						break;
					case 1017:
						retryCount = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1018:
						// Seconds turned into milliseconds in long arithmetic: 45 becomes 45000.
						requestTimeoutMs = cursor.getLong(cursor
								.getColumnIndex("ParameterValue")) * 1000L;
						break;
					case 1019:
						scanTimeoutSec = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1020:
						printerTimeoutSec = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1021:
						mapDataUrl = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1022:
						// the stored language preference wins over the parameter
						if (prefsMap.get("LANGUAGE") == null
								|| (prefsMap.get("LANGUAGE") != null && prefsMap
										.get("LANGUAGE").toString()
										.length() == 0)) {
							AppConfig.language = cursor.getString(cursor
									.getColumnIndex("ParameterValue"));
							// An absent LANGUAGE entry and an empty one both count as unset: the
							// parameter value is used and saved, so from then on later loads take
							// the stored value even if the parameter changes. apply() writes in
							// the background, unlike the blocking commit() used for the theme.
							editor.putString("LANGUAGE",
									AppConfig.language);
							editor.apply();
						} else
							AppConfig.language = String.valueOf(prefsMap
									.get("LANGUAGE"));
						break;
					case 1023:
						localeTag = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1024:

						// The parameter is used when the APPTHEME key is missing or holds 0;
						// it is then written back with commit(), which blocks until stored.
						// Otherwise the else branch runs and the stored theme is used. A non-int
						// value under APPTHEME makes getInt throw, which ends the loop.
						if (prefsMap.get("APPTHEME") == null
								|| prefs.getInt("APPTHEME", 0) == 0) {
							AppConfig.appTheme = cursor
									.getInt(cursor
											.getColumnIndex("ParameterValue"));
							editor.putInt("APPTHEME",
									AppConfig.appTheme);
							editor.commit();
						} else
							AppConfig.appTheme = prefs.getInt(
									"APPTHEME", 0);
						break;
					case 1025:
						cacheTtlSec = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1026:
						currencyName = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1027:
						// Read as minutes but kept in milliseconds: 2 becomes 120000. As in case
						// 59 the product is an int, exact only up to 35791 minutes.
						timeoutMinutes = cursor
								.getInt(cursor
										.getColumnIndex("ParameterValue"))*60000;
						break;
					case 1028:
						priceDecimals = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1029:
						// Replaces the class-load default of 50.0 only when a 1029 row exists; the
						// constructor does not reset taxRate.
						taxRate = cursor.getDouble(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1030:
						sessionLimitMs = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1031:
						startPage = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1033:
						helpUrl = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1034:
						supportUrl = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1035:
						logoUrl = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1036:
						syncCount = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1037:
						apiKey = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1038:
						apiSecret = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1039:
						// This inner try keeps a bad denominations row from ending the loop. The
						// exception is logged, denominations keeps its previous array and the rows
						// after it are still processed. A NULL value is one such case, since split
						// is then called on null.
						try {
							// Splits on commas only: "100,50,20" gives three entries, spaces stay
							// part of each entry, and String.split drops trailing empty entries,
							// so "100,50," gives two. getDenominations parses these strings later.
							denominations = cursor.getString(
									cursor.getColumnIndex("ParameterValue"))
									.split(",");
						} catch (Exception e) {
							FileLogger.logWithTag(
									"invalid Denomination:" + e, "AppConfig");
						}
						break;
					case 1042:
						tableCount = cursor.getInt(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1045:
						gstLabel = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;
					case 1046:
						paymentNote = cursor.getString(cursor
								.getColumnIndex("ParameterValue"));
						break;

					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any other exception from a row lands here and stops the loop. Rows already read keep
			// their new values, rows with higher ParameterIDs are left as they were, and the
			// exception is only logged.
			FileLogger.logException("getLocationParameters", e, this
					.getClass().getSimpleName());
		} finally {
			// Closes whichever cursor the variable holds at the end, whether the method ends
			// normally, returns early or catches an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads the code of the currency whose ID is the location's BaseCurrencyID. app must already
	 * be set, either by the Context constructor or by an earlier loadParameters call. Without a
	 * matching row baseCurrencyCode keeps its value, which is null if nothing set it before,
	 * because neither the constructor nor an initializer assigns it.
	 */
	public final void loadBaseCurrencyCode() {
		Cursor cursor = null;
		try {
			// An inner join, so a location whose BaseCurrencyID matches no currency gives no row
			// at all rather than a null code.
			String SQL = "SELECT CM.CurrencyCode AS Code FROM RtCurrencyMaster CM "
					+ "INNER JOIN RtLocationDetails LD ON LD.BaseCurrencyID = CM.CurrencyID";
			cursor = app.database.rawQuery(SQL, null);
			if (cursor == null)
				return;
			// Only the first joined row is used; if several rows match, the order SQLite returns
			// decides which code is taken.
			if (cursor.moveToFirst()) {
				baseCurrencyCode = cursor.getString(cursor.getColumnIndex("Code"));
			}
		} catch (Exception e) {
			FileLogger.logException("getBaseCurrencyCode", e, this.getClass()
					.getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * Fills the tenant, location and address fields from the first joined row, then loads the base
	 * currency code and the location-level parameters. It uses the instance fields app and
	 * context, so it needs the Context constructor; after the no-argument one the resulting
	 * exception is only logged and nothing is loaded.
	 */
	public void loadLocationDetails() {
		try {
			// COALESCE turns NULL address and contact columns into empty strings, so those fields
			// are never null once a row is read. TenantCode, LocationCode, LocationName,
			// TradeIDNumber, SalesTaxNumber, ReferenceCode, Fax and ExciseTaxNumber have no such
			// guard and can come back null.
			String SQL = "SELECT B.TenantID, B.TenantCode, A.LocationID, A.LocationCode, A.LocationName, A.TradeIDNumber,A.SalesTaxNumber,A.ReferenceCode,A.Fax, COALESCE(A.Address,'') AS Address, COALESCE(A.City,'') AS City, COALESCE(A.State,'') AS State, COALESCE(A.Country,'') AS Country, COALESCE(A.Zip,'') AS Zip, COALESCE(A.Phone,'') AS Phone, COALESCE(A.Email,'') AS Email, COALESCE(A.Website,'') AS Website, COALESCE(A.BaseCurrencyID,0) AS BaseCurrencyID , A.ExciseTaxNumber  FROM RtLocationDetails AS A INNER JOIN RtTenantDetails AS B ON A.TenantID = B.TenantID";
			Cursor cursor = app.database.rawQuery(SQL, null);
			// With no row or a null cursor all these fields keep their earlier values and the base
			// currency code is not loaded, but the parameters below are still read.
			if (cursor != null && cursor.moveToFirst()) {
				// The ID columns are read as text and converted with AppUtils.toInt, not read with
				// getInt.
				tenantId = AppUtils.toInt(cursor.getString(cursor.getColumnIndex("TenantID")));
				tenantCode = cursor.getString(cursor.getColumnIndex("TenantCode"));
				locationId = AppUtils.toInt(cursor.getString(cursor.getColumnIndex("LocationID")));
				locationCode = cursor.getString(cursor.getColumnIndex("LocationCode"));
				locationName = cursor.getString(cursor.getColumnIndex("LocationName"));
				address = cursor.getString(cursor.getColumnIndex("Address"));
				city = cursor.getString(cursor.getColumnIndex("City"));
				state = cursor.getString(cursor.getColumnIndex("State"));
				country = cursor.getString(cursor.getColumnIndex("Country"));
				zipCode = cursor.getString(cursor.getColumnIndex("Zip"));
				phone = cursor.getString(cursor.getColumnIndex("Phone"));
				email = cursor.getString(cursor.getColumnIndex("Email"));
				cursor.getString(cursor.getColumnIndex("Website"));
				AppUtils.toInt(cursor.getString(cursor.getColumnIndex("BaseCurrencyID")));
				tradeId = cursor.getString(cursor.getColumnIndex("TradeIDNumber"));
				salesTaxNumber = cursor.getString(cursor.getColumnIndex("SalesTaxNumber"));
				referenceCode = cursor.getString(cursor.getColumnIndex("ReferenceCode"));
				fax = cursor.getString(cursor.getColumnIndex("Fax"));
				ExciseTaxNumber = cursor.getString(cursor.getColumnIndex("ExciseTaxNumber"));
				// Runs a second query while this cursor is still open; that query uses a cursor of
				// its own and closes it itself.
				loadBaseCurrencyCode();
			}
			if (cursor != null)
				cursor.close();
			// Always loads the location-level parameters (-1) after the details, whether or not a
			// location row was found. A failure inside loadParameters is logged there and does not
			// reach the catch below.
			loadParameters(context, -1);
		} catch (Exception e) {
			// An exception from the details query skips the parameter load; it is logged under
			// this class's simple name.
			FileLogger.logException("getLocationDetails", e,
					LocationConfig.class.getSimpleName());
		}
	}

	/**
	 * Application object whose database field every loader queries; set by the Context constructor
	 * and assigned again by each loadParameters call.
	 */
	public XnappPreSalesMain app;

	/**
	 * Leaves context and app null. loadParameters sets app itself, but loadBaseCurrencyCode and
	 * loadLocationDetails need app assigned first.
	 */
	public LocationConfig() {}
	
	/**
	 * Assigns defaults to the static fields, so building a new instance discards values loaded
	 * earlier through any instance. baseCurrencyCode, waitSec and sortMode are not assigned here,
	 * and taxRate, priceDecimals and sessionLimitMs get their defaults only once, from their
	 * initializers at class load; all six keep whatever they last held.
	 */
	public LocationConfig(Context context) {
		
		this.context = context;
		// Same cast as in loadParameters: if the application object is not the app class, the cast
		// throws ClassCastException out of the constructor.
		app = (XnappPreSalesMain) context.getApplicationContext();
		tenantId = 0;
		tenantCode = "";				
		locationId = 0;
		locationCode = "";			
		locationName = "";
		address = "";
		city = "";
	    state = "";
	    country ="";
	    zipCode ="";
		phone ="";
		email ="";
		appVersionCode = 0;
		lockMode =0;
	    shiftStart=0;
	    discountMode=0;
	    // Kept as date text, not a Date object; parameter 4 replaces it as read.
	    minDate="1900-01-01";
	    taxCalcMode =0;
	    maxOpenOrders=0;
	    minRate =0;
	    maxRate =0;
	    currencyRoundMode=0;
	    cashLimit =0;
		maxAmount = 0;
		taxMode = 0;
	    orderType =0;
	    shiftMode =0;
	    roundMode =0;
	    receiptMode =0;
	    taxIncluded =0;
	    docPrefix ="";
	    priceFormat ="";
	    discountLabel  ="";   
	    refundLabel="";
	    voidLabel ="";     
	    serviceLabel="";   
	    tipLabel ="";    
	    cashOutLabel="";    
	    dateFormatLabel="";
	    currencyLabel9="";
	    label1="";
		label2 ="";
		label3 ="";
		label4 ="";
		label5 ="";
		label6 ="";
		label7 ="";
		label8 ="";
		label9 ="";
		tradeId ="";
		dayCloseHour = 0;
		footerFormat = "";
		salesTaxNumber = "";
		fax = "";
		printerBaudRate = 1;
		timeoutMinutes = 0;
		referenceCode = "";
		startPage = 24;
		printerPort = 0;
		themeMode = 0;
		helpUrl = "";
		supportUrl = "";
		logoUrl = "";
		syncCount = 0;
		apiKey = "";
		apiSecret = "";
		reportDays = 0;
		dateMode = 0;
		serverTag = "";
		subTotalMode = 0;
		receiptLines = 0;
		cashDrawerMode = 0;
		secondaryLimit = 0;
		resetFlag = 1;
		sequenceStart = 0;
		dayOpenHour = 0;
		footerText = "";
		lockTimeout  = 0;
		cashierLimit = 0;
		grossMode = 0;
		cashierRounding = 0;
		printCopies  = 0;
		maxItems = 0;
		maxQty  = 0;
		autoLogoutMin = 0;
		barcodeMode = 0;
		defaultLocale = "";
		bufferSize = 0;
		decimalPlaces = 1;
	    // The same twelve values, as text, that getDenominations falls back to when parsing fails.
	    denominations = new String[]{"2000", "1000", "500", "200", "100", "50", "20", "10", "5", "1", "0.50", "0.25"};
		maxTender =  0;
		minTender = 0;
		ExciseTaxNumber = "";
	    roundingDigits = 0;
		taxDecimals = 0;
		maxLineItems = 0;
		sortOrder = 0;
		currencyPrecision = 0;
		appTitle = "Sales";
		taxPercentRounding = 0;
		clockMode = 0;
		defaultQty =  "100";
		locationSeq = 0;
		printWidth = 0;
		retryDelay = 0;
		printerType = 1;
		priceMode = 0;
		syncTimeoutSec = 0;
		altLanguage = "";
		maxDiscountPct = 0;
		roundCash = 0;
		decimalCount = 0;
		amountRounding = 0;
		tableCount = 0;
		gstLabel = "";
		paymentNote = "";
		receiptFooter = "";
		printCopies2 = 0;
		specialNote = "";
		indentLevel = 1;
		alignMode = 2;
		printStyle = 1;
		flag54 = 2;
		flag55 = 0;
		printHeader = "";
		headerText = "";
		codeFormat = 0;
		minutesDelay = 0;
		barcodeType = 0;
		reportPrefix = "";
		reportTitle = "";
		signatureText = "";
		supportEmail = "";
		apiEndpoint = "xnapproute";
	    backupPath = "exchxnapp";
	    licenseKey = "ws.broker.example";
	    deviceId = 5672;
	    positionKey = "position";
	    routeName = "xnapproute";
	    receiptFooter2 = "";
		pollIntervalSec = 0;
		idleTimeoutMs = 0L;
		retryCount = 0;
		requestTimeoutMs = 0L;
		scanTimeoutSec = 7;
		printerTimeoutSec = 10;
		// Default taken from AppConstants and replaced by parameter 1021 when that row exists.
		mapDataUrl = AppConstants.DEFAULT_MAP_DATA_URL;
		localeTag = "English";
		cacheTtlSec = 1500L;
		currencyName = "UK";
		// Replaced by parameter 501, read with getFloat so the fraction survives.
		volumeFactor = 2.5f;
		licenseNote = "";
		printDensity = 0;
	    batchSize = 30;
		maxBatch = 10;
		pollMs = 300L;
		tillFlag = 0;
		lockFlag = 1;
		sequenceFlag = 0;
		kioskFlag = 0;
		printFlag = 0;
		defaultFlag = 1;
		receiptFlag = 1;
		loyaltyFlag = 1;
		cardFlag = 0;
		voidFlag = 0;
		refundFlag = 1;
		cashFlag = 0;
		chequeFlag = 0;
		giftFlag = 0;
		altFlag = 0;
		checkFlag = 0;
		printerLines = 0;
		flag525 = 0;
		flag526 = 0;
		flag527 = 0;
		flag528 = 0;
		flag529 = 0;
		scaleFactor = 0.0f;
		flag531 = 0;
		flag532 = 0;
		flag533 = 1;
		flag534 = 0;
		orderSeq = 0;
		posServerUrl = "";
		syncInterval = 500L;
		lastSyncFlag = 0;
		maxRetries = 0;
		sessionTimeout = 0;
		maxOpenTabs = 1;
	}
	
	/**
	 * Process-wide configuration, filled by the constructor and the loaders and read through the
	 * getters. The parameter ID that fills a field is the case label that assigns it in
	 * loadParameters. Fields and case labels are not in the same order, so search the switch by
	 * field name.
	 */
	public static int cashLimit;
	public static int cashDrawerMode;
	public static int printStyle;
	public static int flag525;
	public static int maxAmount;
	public static int secondaryLimit;
	public static int flag54;
	public static int flag526;
	public static byte taxMode;
	public static int sequenceStart;
	public static int flag55;
	public static int flag527;
	public static byte orderType;
	public static int dayOpenHour;
	public static String printHeader;
	public static int flag528;
	public static byte shiftMode;
	public static String footerText;
	public static String headerText;
	public static int flag529;
	public static byte roundMode;
	public static int lockTimeout;
	public static int codeFormat;
	public static float scaleFactor;
	public static byte receiptMode;
	public static int cashierLimit;
	/**
	 * Holds milliseconds: loadParameters multiplies parameter 59 by 60000.
	 */
	public static int minutesDelay;
	public static int flag531;
	public static byte taxIncluded;
	public static int grossMode;
	public static int barcodeType;
	public static int flag532;
	public static String docPrefix;
	public static int cashierRounding;
	public static String reportPrefix;
	public static int flag533;
	public static String priceFormat;
	public static int printCopies;
	public static String reportTitle;
	public static int flag534;
	public static String discountLabel;
	public static int maxItems;
	public static String signatureText;
	public static String posServerUrl;
	public static String refundLabel;
	public static int maxQty;
	public static String supportEmail;
	public static long syncInterval;
	public static String voidLabel;
	public static int autoLogoutMin;
	public static String apiEndpoint;
	public static int lastSyncFlag;
	public static String serviceLabel;
	public static int barcodeMode;
	public static String backupPath;
	public static int maxRetries;
	public static String tipLabel;
	public static String defaultLocale;
	public static String licenseKey;
	public static int sessionTimeout;
	public static String cashOutLabel;
	public static int bufferSize;
	public static int deviceId;
	public static int maxOpenTabs;
	public static String dateFormatLabel;
	public static int decimalPlaces;
	public static String positionKey;
	public static String currencyLabel9;
	/**
	 * Text entries that getDenominations parses into numbers; parameter 1039 replaces the whole
	 * array.
	 */
	public static String[] denominations;
	public static String routeName;
	public static String label1;
	public static int maxTender;
	public static String receiptFooter2;
	public static String label2;
	public static int minTender;
	public static int pollIntervalSec;
	public static String label3;
	public static String ExciseTaxNumber;
	/**
	 * Milliseconds, from parameter 1016, which is given in minutes.
	 */
	public static long idleTimeoutMs;
	public static String label4;
	public static int roundingDigits;
	public static int retryCount;
	public static String label5;
	public static int taxDecimals;
	/**
	 * Milliseconds, from parameter 1018, which is given in seconds.
	 */
	public static long requestTimeoutMs;
	public static String label6;
	public static int maxLineItems;
	public static int scanTimeoutSec;
	public static String label7;
	public static int sortOrder;
	public static int printerTimeoutSec;
	public static String label8;
	public static int currencyPrecision;
	public static String mapDataUrl;
	public static String label9;
	public static String appTitle;
	public static String localeTag;
	public static String tradeId;
	public static int taxPercentRounding;
	public static long cacheTtlSec;
	public static int tenantId;
	/**
	 * Set only by loadBaseCurrencyCode; null until that method finds a row.
	 */
	public static String baseCurrencyCode;
	public static int clockMode;
	public static String currencyName;
	public static String tenantCode;
	public static int dayCloseHour;
	public static String defaultQty;
	public static float volumeFactor;
	public static int locationId;
	public static int printerBaudRate;
	public static int locationSeq;
	public static String licenseNote;
	public static String locationCode;
	public static String footerFormat;
	public static int printWidth;
	public static int printDensity;
	public static String locationName;
	/**
	 * Holds milliseconds: parameter 1027 is multiplied by 60000.
	 */
	public static int timeoutMinutes;
	public static int retryDelay;
	public static int batchSize;
	public static String address;
	public static String referenceCode;
	public static int printerType;
	public static int maxBatch;
	public static String city;
	/**
	 * Initializer default, applied once when the class loads; the constructor leaves it alone, and
	 * only parameter 1029 changes it.
	 */
	public static double taxRate = 50.0;
	public static int priceMode;
	public static long pollMs;
	public static String state;
	/**
	 * Initializer default applied once at class load; only parameter 1028 changes it, and the
	 * constructor does not reset it.
	 */
	public static int priceDecimals = 20;
	public static String altLanguage;
	public static int tillFlag;
	public static String country;
	/**
	 * Initializer default applied once at class load; only parameter 1030 changes it, and the
	 * constructor does not reset it.
	 */
	public static int sessionLimitMs = 1800;
	public static int maxDiscountPct;
	public static int lockFlag;
	public static String zipCode;
	public static int startPage;
	public static int roundCash;
	public static int sequenceFlag;
	public static String phone;
	public static int resetFlag;
	public static int decimalCount;
	public static int kioskFlag;
	public static String email;
	public static int printerPort;
	/**
	 * Set only by parameter 632; the constructor does not reset it, so it holds its Java default 0
	 * until that row is read.
	 */
	public static int sortMode;
	public static int printFlag;
	public static int appVersionCode;
	public static int themeMode;
	public static int amountRounding;
	public static int defaultFlag;
	public static String fax;
	public static int reportDays;
	public static int tableCount;
	public static int receiptFlag;
	public static String salesTaxNumber;
	public static String helpUrl;
	public static String gstLabel;
	public static int loyaltyFlag;
	public static byte lockMode;
	public static String supportUrl;
	public static String paymentNote;
	public static int cardFlag;
	public static byte shiftStart;
	public static String logoUrl;
	public static String receiptFooter;
	public static int voidFlag;
	public static byte discountMode;
	public static int syncCount;
	public static int syncTimeoutSec;
	public static int refundFlag;
	public static String minDate;
	public static String apiKey;
	/**
	 * Set only by parameter 646; the constructor does not reset it, so it holds its Java default 0
	 * until that row is read.
	 */
	public static int waitSec;
	public static int cashFlag;
	public static byte taxCalcMode;
	public static String apiSecret;
	public static int printCopies2;
	public static int chequeFlag;
	public static int maxOpenOrders;
	public static int dateMode;
	public static int orderSeq;
	public static int giftFlag;
	public static double minRate;
	public static String serverTag;
	public static String specialNote;
	public static int altFlag;
	public static double maxRate;
	public static int subTotalMode;
	public static int indentLevel;
	public static int checkFlag;
	public static byte currencyRoundMode;
	public static int receiptLines;
	public static int alignMode;
	public static int printerLines;
	
	/**
	 * Same value as getLabel(5).
	 */
	public static String getLabel5() {
		return label5;
	}

	public static int getSecondaryLimit() {
		return secondaryLimit;
	}

	public static long getPollMs() {
		return pollMs;
	}

	public static double getMaxRate() {
		return maxRate;
	}

	public static int getIndentLevel() {
		return indentLevel;
	}

	public static int getMaxDiscountPct() {
		return maxDiscountPct;
	}

	public static String getRouteName() {
		return routeName;
	}

	public static int getAlignMode() {
		return alignMode;
	}

	public static int getReportDays() {
		return reportDays;
	}

	public static String getApiEndpoint() {
		return apiEndpoint;
	}

	public static byte getReceiptMode() {
		return receiptMode;
	}

	public static int getSortOrder() {
		return sortOrder;
	}

	public static String getReferenceCode() {
		return referenceCode;
	}

	public static String getMinDate() {
		return minDate;
	}

	public static byte getShiftMode() {
		return shiftMode;
	}

	public static String getAppTitle() {
		return appTitle;
	}

	public static byte getDiscountMode() {
		return discountMode;
	}

	public static int getCardFlag() {
		return cardFlag;
	}

	public static String getSalesTaxNumber() {
		return salesTaxNumber;
	}

	public static String getSpecialNote() {
		return specialNote;
	}

	public static byte getLockMode() {
		return lockMode;
	}

	public static byte getShiftStart() {
		return shiftStart;
	}

	public static int getThemeMode() {
		return themeMode;
	}

	public static int getStartPage() {
		return startPage;
	}

	public static byte getOrderType() {
		return orderType;
	}

	public static int getCashLimit() {
		return cashLimit;
	}

	public static float getScaleFactor() {
		return scaleFactor;
	}

	public static String getHeaderText() {
		return headerText;
	}

	public static String getFooterText() {
		return footerText;
	}

	public static String getExciseTaxNumber() {
		return ExciseTaxNumber;
	}

	public static String getPrintHeader() {
		return printHeader;
	}

	/**
	 * Returns the cash denominations as numbers. When licenseNote (parameter 502) equals
	 * AppConstants.LARGE_DENOMINATION_CODE, a fixed list of eleven large values replaces the
	 * configured ones. Otherwise each entry of denominations is parsed in order, so the result has
	 * exactly as many elements as there are entries.
	 */
	public static double[] getDenominations() {
		// Sized before the try, so a null denominations throws NullPointerException to the caller
		// instead of reaching the fallback; the constructor sets an array, so this arises only if
		// no instance was ever constructed.
		double[] returnDenominations = new double[denominations.length];
		try{
			// A null licenseNote makes equals throw; the catch then returns the twelve-value
			// default list, not the configured one.
			if(getLicenseNote().equals(AppConstants.LARGE_DENOMINATION_CODE)){
				returnDenominations = new double[]{500000,200000,100000,50000,
						20000,10000,5000,2000,1000,500,200};
			}else{
				// Double.valueOf ignores surrounding whitespace, so " 50" parses as 50.0. An empty
				// or non-numeric entry throws, though: "100,,50" splits into "100", "" and "50",
				// and the empty middle entry sends the whole result to the fallback.
				for(int i=0;i<denominations.length;i++){
					returnDenominations[i] = Double.valueOf(denominations[i]);
				}
			}
		}catch(Exception e){
			// Any failure replaces the whole result, never only part of it; these values match the
			// constructor's default text list.
			returnDenominations = new double[]{2000, 1000, 500, 200, 100, 50, 20, 10, 5, 1, 0.50, 0.25};
		}
		return returnDenominations;
	}

	public static int getMaxOpenOrders() {
		return maxOpenOrders;
	}

	public static String getState() {
		return state;
	}

	public static int getSessionTimeout() {
		return sessionTimeout;
	}

	public static String getFax() {
		return fax;
	}

	public static String getReportPrefix() {
		return reportPrefix;
	}

	public static int getReceiptLines() {
		return receiptLines;
	}

	public static int getDayCloseHour() {
		return dayCloseHour;
	}

	public static String getReportTitle() {
		return reportTitle;
	}

	public static byte getTaxIncluded() {
		return taxIncluded;
	}

	public static double getTaxRate() {
		return taxRate;
	}

	public static String getSupportEmail() {
		return supportEmail;
	}

	public static int getMaxQty() {
		return maxQty;
	}

	public static int getSessionLimitMs() {
		return sessionLimitMs;
	}

	public static String getSignatureText() {
		return signatureText;
	}

	public static int getVoidFlag() {
		return voidFlag;
	}

	public static int getPriceDecimals() {
		return priceDecimals;
	}

	/**
	 * Parameter 502; getDenominations compares it with AppConstants.LARGE_DENOMINATION_CODE to
	 * choose the large fixed list.
	 */
	public static String getLicenseNote() {
		return licenseNote;
	}

	public static int getPrintWidth() {
		return printWidth;
	}

	public static String getReceiptFooter() {
		return receiptFooter;
	}

	public static String getMapDataUrl() {
		return mapDataUrl;
	}

	public static int getAutoLogoutMin() {
		return autoLogoutMin;
	}

	public static double getMinRate() {
		return minRate;
	}

	public static String getCurrencyName() {
		return currencyName;
	}

	public static int getOrderSeq() {
		return orderSeq;
	}

	public static int getPrinterPort() {
		return printerPort;
	}

	public static String getDefaultLocale() {
		return defaultLocale;
	}

	public static int getGrossMode() {
		return grossMode;
	}

	public static int getFlag526() {
		return flag526;
	}

	/**
	 * Milliseconds, not the seconds stored in parameter 1018.
	 */
	public static long getRequestTimeoutMs() {
		return requestTimeoutMs;
	}

	public static int getRoundingDigits() {
		return roundingDigits;
	}

	public static int getAltFlag() {
		return altFlag;
	}

	public static String getTenantCode() {
		return tenantCode;
	}

	public static int getRetryDelay() {
		return retryDelay;
	}

	public static int getBatchSize() {
		return batchSize;
	}

	public static String getDocPrefix() {
		return docPrefix;
	}

	public static int getBarcodeType() {
		return barcodeType;
	}

	public static int getPrintDensity() {
		return printDensity;
	}

	public static int getTenantId() {
		return tenantId;
	}

	public static int getDecimalCount() {
		return decimalCount;
	}

	public static int getMaxBatch() {
		return maxBatch;
	}

	public static int getChequeFlag() {
		return chequeFlag;
	}

	public static String getDefaultQty() {
		return defaultQty;
	}

	/**
	 * Returns milliseconds, not the minutes stored in parameter 1027.
	 */
	public static int getTimeoutMinutes() {
		return timeoutMinutes;
	}

	public static int getCashierLimit() {
		return cashierLimit;
	}

	public static int getPollIntervalSec() {
		return pollIntervalSec;
	}

	public static String getLocationCode() {
		return locationCode;
	}

	public static String getTradeId() {
		return tradeId;
	}

	/**
	 * Maps index k to labelk, which loadParameters fills from parameter 90+k (91..99); any other
	 * index, such as 0 or 10, returns label1.
	 */
	public static String getLabel(int index) {
		switch (index) {
		case 1:
			return label1;
		case 2:
			return label2;
		case 3:
			return label3;
		case 4:
			return label4;
		case 5:
			return label5;
		case 6:
			return label6;
		case 7:
			return label7;
		case 8:
			return label8;
		case 9:
			return label9;
		default:
			return label1;
		}
	}

	public static String getAltLanguage() {
		return altLanguage;
	}

	public static int getLocationId() {
		return locationId;
	}

	public static int getFlag532() {
		return flag532;
	}

	/**
	 * Maps index k to the field filled by parameter 80+k (81..89), priceFormat for 1 through
	 * currencyLabel9 for 9; any other index returns priceFormat.
	 */
	public static String getSecondaryLabel(int index) {
		switch (index) {
		case 1:
			return priceFormat;
		case 2:
			return discountLabel;
		case 3:
			return refundLabel;
		case 4:
			return voidLabel;
		case 5:
			return serviceLabel;
		case 6:
			return tipLabel;
		case 7:
			return cashOutLabel;
		case 8:
			return dateFormatLabel;
		case 9:
			return currencyLabel9;
		default:
			return priceFormat;
		}
	}

	public static int getBarcodeMode() {
		return barcodeMode;
	}

	public static String getLocationName() {
		return locationName;
	}

	public static int getCashDrawerMode() {
		return cashDrawerMode;
	}

	public static int getRefundFlag() {
		return refundFlag;
	}

	public static String getEmail() {
		return email;
	}

	public static byte getTaxCalcMode() {
		return taxCalcMode;
	}

	/**
	 * Returns milliseconds, not the minutes stored in parameter 59.
	 */
	public static int getMinutesDelay() {
		return minutesDelay;
	}

	public static int getAmountRounding() {
		return amountRounding;
	}

	public static byte getCurrencyRoundMode() {
		return currencyRoundMode;
	}

	public static int getCashierRounding() {
		return cashierRounding;
	}

	public static String getLogoUrl() {
		return logoUrl;
	}

	public static String getAddress() {
		return address;
	}

	public static int getTaxDecimals() {
		return taxDecimals;
	}

	public static long getCacheTtlSec() {
		return cacheTtlSec;
	}

	public static String getApiSecret() {
		return apiSecret;
	}

	public static int getLockFlag() {
		return lockFlag;
	}

	public static int getFlag534() {
		return flag534;
	}

	public static long getSyncInterval() {
		return syncInterval;
	}

	public static int getSyncCount() {
		return syncCount;
	}

	public static int getSubTotalMode() {
		return subTotalMode;
	}

	public static int getMaxLineItems() {
		return maxLineItems;
	}

	public static float getVolumeFactor() {
		return volumeFactor;
	}

	public static String getHelpUrl() {
		return helpUrl;
	}

	public static int getFlag527() {
		return flag527;
	}

	public static int getDayOpenHour() {
		return dayOpenHour;
	}

	public static int getSequenceFlag() {
		return sequenceFlag;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static int getPrinterBaudRate() {
		return printerBaudRate;
	}

	public static int getLockTimeout() {
		return lockTimeout;
	}

	public static int getPrinterType() {
		return printerType;
	}

	public static String getSupportUrl() {
		return supportUrl;
	}

	public static int getTillFlag() {
		return tillFlag;
	}

	public static int getCurrencyPrecision() {
		return currencyPrecision;
	}

	public static int getWaitSec() {
		return waitSec;
	}

	public static String getPosServerUrl() {
		return posServerUrl;
	}

	public static String getGstLabel() {
		return gstLabel;
	}

	public static int getGiftFlag() {
		return giftFlag;
	}

	/**
	 * Milliseconds, not the minutes stored in parameter 1016.
	 */
	public static long getIdleTimeoutMs() {
		return idleTimeoutMs;
	}

	public static String getZipCode() {
		return zipCode;
	}

	public static String getPaymentNote() {
		return paymentNote;
	}

	public static int getMaxItems() {
		return maxItems;
	}

	public static int getAppVersionCode() {
		return appVersionCode;
	}

	public static int getPrintCopies2() {
		return printCopies2;
	}

	public static int getScanTimeoutSec() {
		return scanTimeoutSec;
	}

	public static int getMinTender() {
		return minTender;
	}

	public static String getPhone() {
		return phone;
	}

	public static int getPrinterLines() {
		return printerLines;
	}

	public static int getPrinterTimeoutSec() {
		return printerTimeoutSec;
	}

	public static int getFlag528() {
		return flag528;
	}

	public static int getMaxAmount() {
		return maxAmount;
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static int getLocationSeq() {
		return locationSeq;
	}

	public static int getLastSyncFlag() {
		return lastSyncFlag;
	}

	public static int getSortMode() {
		return sortMode;
	}

	public static int getRoundCash() {
		return roundCash;
	}

	public static int getCashFlag() {
		return cashFlag;
	}

	public static int getPrintFlag() {
		return printFlag;
	}

	public static String getFooterFormat() {
		return footerFormat;
	}

	public static int getFlag529() {
		return flag529;
	}

	public static int getReceiptFlag() {
		return receiptFlag;
	}

	public static int getMaxOpenTabs() {
		return maxOpenTabs;
	}

	public static String getLocaleTag() {
		return localeTag;
	}

	public static int getPrintCopies() {
		return printCopies;
	}

	public static String getServerTag() {
		return serverTag;
	}

	public static int getDefaultFlag() {
		return defaultFlag;
	}

	public static int getPrintStyle() {
		return printStyle;
	}

	public static int getFlag531() {
		return flag531;
	}

	public static String getCity() {
		return city;
	}

	/**
	 * Returns the field loaded from parameter 676. The static method maxRetries() at the end of
	 * the class reads the MaxRetries setting instead, so the two can differ.
	 */
	public static int getMaxRetries() {
		return maxRetries;
	}

	public static int getFlag54() {
		return flag54;
	}

	public static int getMaxTender() {
		return maxTender;
	}

	public static int getFlag55() {
		return flag55;
	}

	public static int getSyncTimeoutSec() {
		return syncTimeoutSec;
	}

	public static byte getRoundMode() {
		return roundMode;
	}

	public static int getDecimalPlaces() {
		return decimalPlaces;
	}

	public static int getPriceMode() {
		return priceMode;
	}

	public static int getCodeFormat() {
		return codeFormat;
	}

	public static int getFlag533() {
		return flag533;
	}

	public static int getFlag525() {
		return flag525;
	}

	public static String getCountry() {
		return country;
	}

	public static int getDateMode() {
		return dateMode;
	}

	public static String getBackupPath() {
		return backupPath;
	}

	public static int getResetFlag() {
		return resetFlag;
	}

	/**
	 * Null until loadBaseCurrencyCode has found a row.
	 */
	public static String getBaseCurrencyCode() {
		return baseCurrencyCode;
	}

	public static int getLoyaltyFlag() {
		return loyaltyFlag;
	}

	public static String getReceiptFooter2() {
		return receiptFooter2;
	}

	public static int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Same value as getLabel(1), and as getLabel called with an out-of-range index.
	 */
	public static String getLabel1() {
			return label1;
	}

	public static byte getTaxMode() {
		return taxMode;
	}

	public static int getDeviceId() {
		return deviceId;
	}

	public static int getSequenceStart() {
		return sequenceStart;
	}

	public static String getLabel2() {
		return label2;
	}

	public static int getKioskFlag() {
		return kioskFlag;
	}

	public static String getPositionKey() {
		return positionKey;
	}

	public static int getCheckFlag() {
		return checkFlag;
	}

	public static String getLabel3() {
		return label3;
	}

	public static int getTableCount() {
		return tableCount;
	}

	public static String getLicenseKey() {
		return licenseKey;
	}

	public static int getTaxPercentRounding() {
		return taxPercentRounding;
	}

    // ---- Location settings the parameter table above does not carry: named settings of the route database
    // (AppDataGateway.getSetting, table RtAppSettings), each under the name of its getter without "get".

    public static int getAddUnorderedItemsFlag() { return (int) AppDataGateway.getNumberSetting("AddUnorderedItemsFlag"); }
    /**
     * Like every getter from here down except getCategoryLevel1, getCategoryLevel2 and
     * getDivisionId, this calls AppDataGateway each time instead of reading a field, so it returns
     * whatever the setting holds at the moment of the call. The numeric result is narrowed with an
     * (int) cast.
     */
    public static int getAltItemCodeFlag() { return (int) AppDataGateway.getNumberSetting("AltItemCodeFlag"); }
    public static int getAmountFormat() { return (int) AppDataGateway.getNumberSetting("AmountFormat"); }
    public static int getApplyTaxFlag() { return (int) AppDataGateway.getNumberSetting("ApplyTaxFlag"); }
    public static int getBackupRetentionDays() { return (int) AppDataGateway.getNumberSetting("BackupRetentionDays"); }
    public static int getBalanceCapacityMode() { return (int) AppDataGateway.getNumberSetting("BalanceCapacityMode"); }
    public static int getBatchMode() { return (int) AppDataGateway.getNumberSetting("BatchMode"); }
    public static int getBrokenCaseFlag() { return (int) AppDataGateway.getNumberSetting("BrokenCaseFlag"); }
    /**
     * Setting CashLimit2, separate from the cashLimit field that parameter 18 fills.
     */
    public static int getCashLimit2() { return (int) AppDataGateway.getNumberSetting("CashLimit2"); }
    public static int getCategoryFilterMode() { return (int) AppDataGateway.getNumberSetting("CategoryFilterMode"); }
    /**
     * Not a setting: the text form of printStyle (parameter 53, default 1), for example "1".
     */
    public static String getCategoryLevel1() { return String.valueOf(printStyle); }
    /**
     * Not a setting: the text form of flag54 (parameter 54, default 2), for example "2".
     */
    public static String getCategoryLevel2() { return String.valueOf(flag54); }
    public static String getCountryCode() { return AppDataGateway.getSetting("CountryCode", ""); }
    public static String getCurrencyCode() { return AppDataGateway.getSetting("CurrencyCode", ""); }
    /**
     * The key is the name followed by the level number: level 2 reads CurrencyLabel2. The empty
     * string is passed as getSetting's second argument.
     */
    public static String getCurrencyLabel(int level) { return AppDataGateway.getSetting("CurrencyLabel" + level, ""); }
    public static int getCustStockFlag() { return (int) AppDataGateway.getNumberSetting("CustStockFlag"); }
    public static int getDailyAchievementMode() { return (int) AppDataGateway.getNumberSetting("DailyAchievementMode"); }
    /**
     * Setting DayCloseHourFlag, separate from the dayCloseHour field that parameter 537 fills.
     */
    public static int getDayCloseHourFlag() { return (int) AppDataGateway.getNumberSetting("DayCloseHourFlag"); }
    public static int getDefaultDozenMode() { return (int) AppDataGateway.getNumberSetting("DefaultDozenMode"); }
    public static int getDefaultUomPricingFlag() { return (int) AppDataGateway.getNumberSetting("DefaultUomPricingFlag"); }
    /**
     * Key built the same way as in getCurrencyLabel: level 1 reads DenominationLabel1.
     */
    public static String getDenominationLabel(int level) { return AppDataGateway.getSetting("DenominationLabel" + level, ""); }
    public static int getDiscountDistributionMode() { return (int) AppDataGateway.getNumberSetting("DiscountDistributionMode"); }
    public static int getDistributePromotionFlag() { return (int) AppDataGateway.getNumberSetting("DistributePromotionFlag"); }
    public static String getDivisionCodes() { return AppDataGateway.getSetting("DivisionCodes", ""); }
    public static int getDivisionFilterEnabled() { return (int) AppDataGateway.getNumberSetting("DivisionFilterEnabled"); }
    /** The business type the unit look-ups filter by (DbCommon.getAllUOMByItemCode), as BatchSelection passes it. */
    public static int getDivisionId() { return getLocationSeq(); }
    public static String getDozenSetting() { return AppDataGateway.getSetting("DozenSetting", ""); }
    public static String getExpiryDays() { return AppDataGateway.getSetting("ExpiryDays", ""); }
    public static int getFirstCategoryLevel() { return (int) AppDataGateway.getNumberSetting("FirstCategoryLevel"); }
    /**
     * Reads the setting Flag510, not parameter 510, which loadParameters stores in kioskFlag;
     * getFlag519 and getFlag523 likewise read settings, not the chequeFlag and checkFlag fields
     * filled by parameters 519 and 523.
     */
    public static int getFlag510() { return (int) AppDataGateway.getNumberSetting("Flag510"); }
    public static int getFlag519() { return (int) AppDataGateway.getNumberSetting("Flag519"); }
    public static int getFlag523() { return (int) AppDataGateway.getNumberSetting("Flag523"); }
    public static int getFulfillmentCount() { return (int) AppDataGateway.getNumberSetting("FulfillmentCount"); }
    public static int getGroupCountMode() { return (int) AppDataGateway.getNumberSetting("GroupCountMode"); }
    /**
     * Parses the returned text with Double.parseDouble. Text that is not a number throws
     * NumberFormatException and null throws NullPointerException; nothing here catches either, so
     * they reach the caller.
     */
    public static double getHeaderDiscountTaxRate() { return Double.parseDouble(AppDataGateway.getSetting("HeaderDiscountTaxRate", "0")); }
    public static int getHeaderTaxFlag() { return (int) AppDataGateway.getNumberSetting("HeaderTaxFlag"); }
    public static int getItemCodeDisplayMode() { return (int) AppDataGateway.getNumberSetting("ItemCodeDisplayMode"); }
    public static int getKeepPromotionsFlag() { return (int) AppDataGateway.getNumberSetting("KeepPromotionsFlag"); }
    /**
     * Narrowed to byte, so only values in -128..127 pass through unchanged.
     */
    public static byte getLoadLimitType() { return (byte) AppDataGateway.getNumberSetting("LoadLimitType"); }
    public static String getLocationDivisionCode() { return AppDataGateway.getSetting("LocationDivisionCode", ""); }
    public static int getLocationQuotaMode() { return (int) AppDataGateway.getNumberSetting("LocationQuotaMode"); }
    /**
     * Setting LoyaltyFlag2, separate from the loyaltyFlag field that parameter 514 fills.
     */
    public static int getLoyaltyFlag2() { return (int) AppDataGateway.getNumberSetting("LoyaltyFlag2"); }
    public static int getMarketDemandFlag() { return (int) AppDataGateway.getNumberSetting("MarketDemandFlag"); }
    public static int getMinLinesMode() { return (int) AppDataGateway.getNumberSetting("MinLinesMode"); }
    public static int getMrpDisplayMode() { return (int) AppDataGateway.getNumberSetting("MrpDisplayMode"); }
    public static int getNormCountLevel() { return (int) AppDataGateway.getNumberSetting("NormCountLevel"); }
    public static int getOrderCount() { return (int) AppDataGateway.getNumberSetting("OrderCount"); }
    public static int getOrderMode() { return (int) AppDataGateway.getNumberSetting("OrderMode"); }
    public static int getOrderSummaryMode() { return (int) AppDataGateway.getNumberSetting("OrderSummaryMode"); }
    public static int getPdfExportMode() { return (int) AppDataGateway.getNumberSetting("PdfExportMode"); }
    public static int getPoReferenceMode() { return (int) AppDataGateway.getNumberSetting("PoReferenceMode"); }
    public static int getPricedItemsMode() { return (int) AppDataGateway.getNumberSetting("PricedItemsMode"); }
    public static int getPricingMode() { return (int) AppDataGateway.getNumberSetting("PricingMode"); }
    public static String getPrintHeaderFlag() { return AppDataGateway.getSetting("PrintHeaderFlag", ""); }
    /**
     * Level n reads ProductLevelLabeln: level 3 reads ProductLevelLabel3.
     */
    public static String getProductLevelLabel(int level) { return AppDataGateway.getSetting("ProductLevelLabel" + level, ""); }
    public static int getPromoIncludeTax() { return (int) AppDataGateway.getNumberSetting("PromoIncludeTax"); }
    public static int getPromotionTaxFlag() { return (int) AppDataGateway.getNumberSetting("PromotionTaxFlag"); }
    public static int getQtyCapMode() { return (int) AppDataGateway.getNumberSetting("QtyCapMode"); }
    public static String getQtyEntryMode() { return AppDataGateway.getSetting("QtyEntryMode", ""); }
    public static String getQuantityMode() { return AppDataGateway.getSetting("QuantityMode", ""); }
    public static int getReturnsMode() { return (int) AppDataGateway.getNumberSetting("ReturnsMode"); }
    public static int getRoundingFlag() { return (int) AppDataGateway.getNumberSetting("RoundingFlag"); }
    public static int getRoundingMode() { return (int) AppDataGateway.getNumberSetting("RoundingMode"); }
    public static int getSalesModeFlag() { return (int) AppDataGateway.getNumberSetting("SalesModeFlag"); }
    public static int getSalesTaxLabelFlag() { return (int) AppDataGateway.getNumberSetting("SalesTaxLabelFlag"); }
    public static int getSecondCategoryLevel() { return (int) AppDataGateway.getNumberSetting("SecondCategoryLevel"); }
    public static int getSecondaryHierarchyLevel() { return (int) AppDataGateway.getNumberSetting("SecondaryHierarchyLevel"); }
    public static int getShowActualOrder() { return (int) AppDataGateway.getNumberSetting("ShowActualOrder"); }
    public static int getShowAllUoms() { return (int) AppDataGateway.getNumberSetting("ShowAllUoms"); }
    public static int getShowInclTaxLpat() { return (int) AppDataGateway.getNumberSetting("ShowInclTaxLpat"); }
    public static int getShowNetPriceFlag() { return (int) AppDataGateway.getNumberSetting("ShowNetPriceFlag"); }
    public static int getShowRsp() { return (int) AppDataGateway.getNumberSetting("ShowRsp"); }
    public static int getShowWeight() { return (int) AppDataGateway.getNumberSetting("ShowWeight"); }
    public static int getStandardSortFlag() { return (int) AppDataGateway.getNumberSetting("StandardSortFlag"); }
    public static int getStartMode() { return (int) AppDataGateway.getNumberSetting("StartMode"); }
    public static int getStockTakeMode() { return (int) AppDataGateway.getNumberSetting("StockTakeMode"); }
    public static int getSuggestedOrderSource() { return (int) AppDataGateway.getNumberSetting("SuggestedOrderSource"); }
    public static int getTargetPerfectStoreFlag() { return (int) AppDataGateway.getNumberSetting("TargetPerfectStoreFlag"); }
    public static int getTargetThresholdMode() { return (int) AppDataGateway.getNumberSetting("TargetThresholdMode"); }
    public static int getTaxDiscountRate() { return (int) AppDataGateway.getNumberSetting("TaxDiscountRate"); }
    public static String getTenderStamp() { return AppDataGateway.getSetting("TenderStamp", ""); }
    public static int getTotalValueMode() { return (int) AppDataGateway.getNumberSetting("TotalValueMode"); }
    public static String getUnitType() { return AppDataGateway.getSetting("UnitType", ""); }
    public static int getUomEnabled() { return (int) AppDataGateway.getNumberSetting("UomEnabled"); }
    public static int getUomMode() { return (int) AppDataGateway.getNumberSetting("UomMode"); }
    public static int getUomPriceMode() { return (int) AppDataGateway.getNumberSetting("UomPriceMode"); }
    public static int getUomSplitMode() { return (int) AppDataGateway.getNumberSetting("UomSplitMode"); }
    public static int getUrlShorteningMode() { return (int) AppDataGateway.getNumberSetting("UrlShorteningMode"); }
    public static int getUseDefaultTaxRate() { return (int) AppDataGateway.getNumberSetting("UseDefaultTaxRate"); }
    public static int getVatFlag() { return (int) AppDataGateway.getNumberSetting("VatFlag"); }
    public static int getVolumeCheckFlag() { return (int) AppDataGateway.getNumberSetting("VolumeCheckFlag"); }
    public static int getWeekSummaryFlag() { return (int) AppDataGateway.getNumberSetting("WeekSummaryFlag"); }
    public static int getWeightEnabled() { return (int) AppDataGateway.getNumberSetting("WeightEnabled"); }
    /**
     * Has the same name as the static field maxRetries but reads the MaxRetries setting;
     * getMaxRetries returns the field from parameter 676 instead.
     */
    public static int maxRetries() { return (int) AppDataGateway.getNumberSetting("MaxRetries"); }
}
