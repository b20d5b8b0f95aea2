package app.util;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import app.data.RouteControlDao;
import app.data.LocationConfig;
import app.data.AppStartup;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
	
	
	public static Context appContext;	
	
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	
	
	public static AlertDialog dialog;
	

	
	public static void showDatabaseUpdateDialog()
	{
		// show needs an Activity context to attach a window. The dialog is kept in a static so a
		// caller can dismiss it later.
		dialog = new AlertDialog.Builder(appContext)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(appContext.getString(R.string.Msg_Loading))
	    .setMessage(appContext.getString(R.string.Msg_Database_Update_in_Progress))
	    .show();

	}
	
	   // function used to format double to have decimals as per the config
	public static String formatDecimal(double number) {
        // Trailing zeros are not kept: 3.10 with 2 places gives "3.1".
        return formatDoubleLocalized(number, AppStartup.getDecimalPlaces());
    }
	
	/**
	 * Truncates rather than rounds, and drops the fraction when the kept digits are all zero. With
	 * 2 places, 12.3456 gives "12.34", 5.001 gives "5" and 5.0 gives "5".
	 */
	public static String trimTrailingZeros(double doubleVal, int noOfDecimalPlaces) {

        String strVal = "";
        try {
            strVal = Double.toString(doubleVal);
            int decimalIndex = strVal.lastIndexOf('.');
            if (decimalIndex != -1) {
                String strDigits = strVal.substring(decimalIndex + 1);
                if (strDigits.length() > noOfDecimalPlaces) {
                    strDigits = strDigits.substring(0, noOfDecimalPlaces);
                    strVal = strVal.substring(0, decimalIndex + 1) + strDigits;
                }

                // The digits are empty when noOfDecimalPlaces is 0. In that case the decimal point
                // is removed too, so 3.75 gives "3".
                if ((strDigits.equals("")) || (Integer.parseInt(strDigits) == 0))
                    strVal = strVal.substring(0, decimalIndex);
            }

        } catch (NumberFormatException nfe) {
            // A NumberFormatException is logged, and the string built up to that point is
            // returned.
            FileLogger.logException("convertDoubleToStrTrimZero", nfe, appContext.getClass().getSimpleName());
        }
        return strVal;
    }
	
	public static String getSyncErrorMessage(int code)
	{
		// The code is stored on the application object before the lookup, so unknown codes are
		// recorded as well. appContext's application must be XnappPreSalesMain, or the cast
		// throws.
		FileLogger.logMessage("GetSyncErrorMessage " + code, AppConstants.logTag);
		((XnappPreSalesMain) appContext.getApplicationContext()).syncErrorCode = code;
		
	   	   switch(code)
	   	   {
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
       	   // Network failures share one text, so the code is prefixed to tell them apart.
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
	   	   
	   	   // Unknown codes map to "". The lookupSyncError methods test for this value.
	   	   return "";
	   }	
	   
	   	public static String formatDoubleWithDigits(int count, double value) {
			String valueStr = "";
			
			try{
					// The value is rounded first, then printed with exactly count decimals in the
					// default locale, so Locale.setDefault in setAppLocale changes the decimal
					// separator. A negative count makes an invalid pattern, and the exception
					// leaves "".
					valueStr = String.format("%.0" + count + "f", roundDecimal(value, count));
			} catch(Exception ex) {
				
			}			
		    
		    return valueStr;
	   }
	   
		public static String lookupSyncError(String errorCode) {
			
			String errorMessage="";
			
			if(errorCode.equals(""))
			{
				errorMessage=appContext.getString(R.string.Msg_DownloadFailed) + " - " + appContext.getString(R.string.Msg_tryAgain);
			
			}		
			
			try 
			{
				errorMessage = getSyncErrorMessage(Integer.parseInt(errorCode));
				if (errorMessage.equals("")) 
				{
					// Only unknown codes of at most two characters get the generic text. "99"
					// gives "Sync Failed - Unknown Error Message99", while "100" or "-10" stays
					// "".
					if(errorCode.length()<=2)
					errorMessage = "Sync Failed - Unknown Error Message" + errorCode;
				}		
			}
			catch(Exception ex)
			{
				// Non-numeric codes end here, for example "AB" gives "AB Error Not Found".
				errorMessage=  errorCode + " Error Not Found";
				
			}
			
			return errorMessage;
			
		}
		
		public static String formatDate(String strDate, int formatType)
		{
			SimpleDateFormat myFormat;
			
			// 1 is dd/MM/yyyy, 2 is yyyy/MM/dd, and any other value is MM/dd/yyyy.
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
		
		public static String padString(String str, int length, char padmode){
			int totalpad = 0;
			int totalstrlen = 0;
			int numberofsizes = 0;
			String padstring = "";
			String substr="";
			
			try
			{
				if (str==null){
					str = "";
				}
				totalpad = length;
				totalstrlen = str.length();
				// Longer input is cut to length, so ("ABCDEF", 4) gives "ABCD". A null input
				// counts as "". 'L' pads on the left, and any other mode pads on the right.
				if (totalstrlen>totalpad){
					substr=str.substring(0, totalpad);
					return substr;
				}
				numberofsizes = totalpad - str.length() *2;
				for (int i=0;i<numberofsizes;i++)
				{
					padstring=padstring+" ";
				}
				if (padmode == 'L')
				{
					str = padstring + str;
				}
				else
				{
					str = str + padstring;
				}
			}
			catch(Exception e)
			{
				FileLogger.logException("addStringPadding", e, appContext.getClass().getSimpleName());
			}
			return str;
		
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
				
				Calendar c = Calendar.getInstance((LocationConfig.getCurrencyName().equalsIgnoreCase("US")) ? Locale.US : Locale.UK);
				c.setTime(dt);
				// add moves across year boundaries. With a retention of 7, anything last modified
				// before this time of day seven days ago is deleted.
				c.add(Calendar.DAY_OF_YEAR, LocationConfig.getBackupRetentionDays() * -1);  
				long lastModDate = c.getTimeInMillis();
				
				if (backupFoldersList != null && backupFoldersList.length > 0) {


					for (File file : backupFoldersList) {
						if (file.lastModified() < lastModDate) {
							// File.delete fails on non-empty directories, and the result is not
							// checked.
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
		            // Past 50 entries, the oldest is dropped and the new text appended without a
		            // duplicate check, so the list stays at 51. Below that, duplicates are tested
		            // on the trimmed text while the text is stored as given.
		            if (AppConstants.historyEntries.size() > 50) {
		                AppConstants.historyEntries.remove(0);
		                AppConstants.historyEntries.add(inputText);
		            } else {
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
				
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The dialog is not cancelable, so only tvOk closes it.
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.custom_dialog_quota);

				// With both strings empty, view2 ends GONE, because the body branch runs after
				// this one and overrides the VISIBLE set here. Null arguments throw, and the
				// exception is caught and logged, so no dialog is shown.
				if (!quotaCap.isEmpty()) {
					((TextView) dialog.findViewById(R.id.tvCapBody)).setText(quotaCap);
				} else {
					dialog.findViewById(R.id.title_layout).setVisibility(View.GONE);
					dialog.findViewById(R.id.view1).setVisibility(View.GONE);
					dialog.findViewById(R.id.tvCapBody).setVisibility(View.GONE);
					dialog.findViewById(R.id.view2).setVisibility(View.VISIBLE);
				}

				if (!quotaBody.isEmpty()) {
					// setPadding takes pixels, not dp.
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

							// Only the first line is used.
							licenseKey = bufferedReader.readLine();

							bufferedReader.close();
							

							if (licenseKey != null && !licenseKey.equals("")) {
								FileLogger.logMessage("Authentication Key Found: ", AppConstants.logTag);
								authKeyFound = true;
								updateAuthenticationKey(licenseKey);
							}
							// The file is deleted whether or not a key was read, so its content is
							// used once.
							sdcardFile.delete();
						}
				
				if (authKeyFound == false)
				{
					AppConfig.encryptedAuthenticationKey.equals("");
				}
				FileLogger.logMessage("Authentication Key Not Found : ", AppConstants.logTag);
				return false;
				
			}				
			catch(Exception ex)
			{
				FileLogger.logException("checkXnappSyncAuthenticationKey ", ex , AppConstants.logTag);				
			}
			return false;
		}
		
		/**
		 * All config getters read the "AppConfig" preferences, defaulting to false or 0, and
		 * replace the shared prefs field.
		 */
		public static boolean getConfigBoolean(String prefName, Context context) {
			prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
			return prefs.getBoolean(prefName, false);
		}
		
		public static String[] splitIntoChunks(String strText, int noOfChars, int noOfRows) {

			int startPos = 0;
			String[] retArray = new String[noOfRows];
			String strTemp = "";
			int currArIndex = 0;

			// Returns up to noOfRows pieces of noOfChars. "ABCDEFG", 3, 3 gives ["ABC", "DEF",
			// "G"]. Slots without text stay null.
			for (int i = 0; i < noOfRows; i++) {

				strTemp = strText.substring(startPos);
				if (strTemp.length() >= noOfChars)
					retArray[currArIndex] = strTemp.substring(0, noOfChars);
				else if (strTemp.length() > 0) {
					retArray[currArIndex] = strTemp;
					break;
				}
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
                // No grouping, up to 40 fraction digits and no trailing zeros, so 2.50 gives
                // "2.5". DecimalFormat rounds HALF_EVEN.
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
                // The locale is built from whatever LocationConfig.getMapDataUrl returns. Grouping
                // is on and trailing zeros are dropped, so in an English locale 1234.50 with 2
                // digits gives "1,234.5".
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
			// Zero or negative counts give "".
			for (int i = 0; i < noOfSpaces; i++)
				spaceString.append(" ");

			return spaceString.toString();
		}
		
		public static String lookupSyncErrorQuietly(String errorCode) {
			
			String errorMessage="";
			
			if(errorCode.equals(""))
			{
				errorMessage=appContext.getString(R.string.Msg_DownloadFailed) + " - " + appContext.getString(R.string.Msg_tryAgain);
			
			}		
			
			// Unlike lookupSyncError, a non-numeric code keeps the text set above, and empty input
			// keeps the download-failed message.
			try {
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

			String[] strTempVal = strText.split(" ");

			for (int i = 0; i < strTempVal.length; i++) {
				// Greedy word wrap. Each word keeps a trailing space, so a line can reach
				// printerSize + 1 characters. With printerSize 10, "aaaa bbbb cc" gives "aaaa bbbb
				// \r\ncc ".
				if ((addText.length() + (strTempVal[i]).length()) <= printerSize) {
					addText += strTempVal[i] + " ";
				} else {
					// The i > 0 guard stops a line break from being emitted before the very first
					// word when that word alone is too long.
					text += addText + ((i > 0) ? "\r\n" : "");
					if ((strTempVal[i]).length() > printerSize) {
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
				// Returns null when parsing fails.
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
						// Age in whole days from the file's date. Math.abs makes the direction
						// irrelevant.
						int noofDays = (int) Math.abs(getDaysFromToday(currentDate));

						// A value of 0 or below turns the deletion off. Otherwise files at least
						// that many days old are removed.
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
				String fileName = "XnappPresalesDB.s3db";				
				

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

								// The result looks like
								// Backup/XnappPresalesDB_<routeKey>_<timestamp>.s3db. The name is
								// split at its first '.'.
								File destFile = new File(backupPath + destFileName + "_"
										+ RouteControlDao.getRouteKey() + "_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss") + "."
										+ fileType);

								// Create the file if not exist
								if (!destFile.exists()) {
									destFile.createNewFile();
								}
								InputStream instream = new FileInputStream(currentFile);
								OutputStream outstream = new FileOutputStream(destFile);

								byte[] buffer = new byte[1024];

								int length;
								// copy the file content in bytes
								while ((length = instream.read(buffer)) > 0) {

									outstream.write(buffer, 0, length);

								}

								// Close the streams
								instream.close();
								outstream.close();

							} catch (Exception e) {
								FileLogger.logException("createBackUp1", e, context.getClass().getSimpleName());
							}
						}

						// Every new backup triggers pruning of old backups and logs.
						clearBackup();

					} catch (Exception e) {
						FileLogger.logException("createBackUp", e, context.getClass().getSimpleName());
			}
		}
		
		public static void setAppLocale(Context context, String locale) {
		    Locale localeObj = null;
            Configuration conf = null;

	        // Matching is against the current localized labels. Null, empty or English selects
	        // "en". Any other unmatched value leaves the locale unchanged. context must be a
	        // ContextWrapper.
	        if ((locale == null) || (locale.length() == 0) || (locale.equals(context.getString(R.string.LblText_English)))) {
	            localeObj = new Locale("en", "EN");
                // The default locale also drives String.format and SimpleDateFormat elsewhere in
                // this class.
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
	                 // Scale, round, scale back. Math.round rounds halves toward positive
	                 // infinity, so -2.5 becomes -2. Binary doubles can round below the expected
	                 // result: 1.005 * 100 is 100.49999999999999, so roundValue(1.005, 2) gives
	                 // 1.0. A negative decimalPlace leaves the result 0.
	                 factor = (long) Math.pow(10, decimalPlace);
	                 preVal = (value * factor);
	                 long tmp = Math.round(preVal);
	                 resultVal = (double)tmp / factor ;
	             }

	         }catch(Exception e){
	             FileLogger.logException("getRoundedValue", e, appContext.getClass().getSimpleName());
	         }

	        return resultVal;
	    }
	
		public static long getConfigLong(String prefName, Context context) {
			prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
			return prefs.getLong(prefName, 0);
		}

		// Number of days between two date strings; 0 when either date is invalid
		public static long getDateDifference(String prevDate, String futDate) {
            long diff = 0;
            try {
                prevDate = removeDateSeparators(prevDate);
                futDate = removeDateSeparators(futDate);
                Calendar calPrevDate = getCalendar(prevDate);
                Calendar calFutDate = getCalendar(futDate);

                // A result of 0 means either an invalid date or the same day.
                if (calPrevDate == null) {
                    return 0;
                } else if (calFutDate == null) {
                    return 0;
                } else {
                    diff = daysBetween(calPrevDate, calFutDate);
                }
            } catch (Exception e) {
                FileLogger.logException("getDateDifference", e , appContext.getClass().getSimpleName());
            }

            return diff;
        }
	
			public static String getFormattedDecimalValue(double decimalInput) {

					// These patterns always print the given number of decimals and round
					// HALF_EVEN, so 0.125 with 2 places gives "0.12".
					DecimalFormat myFormatterThree = new DecimalFormat("0.000");
					DecimalFormat myFormatterTwo = new DecimalFormat("0.00");
					DecimalFormat myFormatterOne = new DecimalFormat("0.0");
					String formattedValue;
					
				try {
					if (AppStartup.getDecimalPlaces() == 1) {
						formattedValue = myFormatterOne.format(decimalInput);
					} else if (AppStartup.getDecimalPlaces() == 2) {
						formattedValue = myFormatterTwo.format(decimalInput);
					} else if (AppStartup.getDecimalPlaces() == 3){
						formattedValue = myFormatterThree.format(decimalInput);
					} else {
						// Any setting other than 1 to 3 falls back to Double's own text, for
						// example "2.5" or "1.0E7".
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
				// Integer division truncates to whole MB, and used RAM is derived from the
				// truncated figures.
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
					// Unquoted so that it goes into SQL as the NULL keyword, not as a string.
					strData = "Null";
				} else {
					// Quotes are doubled before trimming, so "O'Neil " becomes 'O''Neil'. A value
					// of only spaces is not empty here and becomes '' rather than Null.
					strData = "'" + data.replace("'", "''").trim() + "'";
				}
			} catch (Exception ex) {
				FileLogger.logException("checkForNullStrings", ex,	AppConstants.logTag);
			}

			return strData;
		}
	
		public static String indentMultiLine(String data, int noOfSpaces) {
			try {
				// The first line is not indented. "\r\n" breaks are indented too, since they
				// contain '\n'.
				data = data.replace("\n", "\n" + repeatSpace(noOfSpaces));
			} catch (Exception e) {
				FileLogger.logException("getMultiLine", e, appContext.getClass().getSimpleName());
			}
			return data;
		}
	
	
		public static void showCustomToast(Context context, String message){
		    try{
                // context must be an Activity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                /* inflate the layout */
                View customToastroot = inflater.inflate(R.layout.custom_toast, null);

                Toast customtoast = new Toast(context);
                /* set the layout to your custom toast */
                customtoast.setView(customToastroot);
                // The toast is placed 70 px below the centre.
                customtoast.setGravity(Gravity.CENTER, 0, 70);
                customtoast.setDuration(Toast.LENGTH_LONG);
                TextView textPos = (TextView)customToastroot.findViewById(R.id.tvToast);
                textPos.setText(message);
                customtoast.show();
            }catch(Exception e){
		        FileLogger.logException("showCustomToast", e,	AppConstants.logTag);
            }
        }
	
		public static InputFilter specialCharFilter = new InputFilter() { 
			public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {

				// An insertion is dropped only when the whole inserted text occurs as a run inside
				// this character list. Typing "%" or "<" alone is dropped, but "50%" is kept,
				// because the check looks at the full chunk, not each character. Returning null
				// accepts the input unchanged.
				if (charSequence != null && "&<>':[]\\\"%".contains("" + charSequence)) {
					return "";
				}
				return null;
			}
		};

		public static double roundDecimal(double value, int count) {
			double result = 0;
			try {
				result = roundValue(value, count);
			} catch (Exception ex) {
				FileLogger.logException("roundDecimal", ex, appContext.getClass()
						.getSimpleName());
			}
			return result;
		}
}
