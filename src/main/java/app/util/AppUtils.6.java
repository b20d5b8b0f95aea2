package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteSettings;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import org.xmlpull.v1.XmlSerializer;

public class AppUtils {

	/**
	 *  For handeling Text Input from EditText
	 */
	public static InputFilter	 specialCharFilter	= new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend) {
			// The whole inserted text must appear as one run inside the blocked set to be dropped.
			// A single typed blocked character is rejected, but a longer paste that contains one
			// passes. Returning null keeps the input unchanged.
			if( source!=null && "&<>':[]\\\"%".contains("" + source) ) {
				return "";
			}
			return null;
		}
	};



	public static Context appContext = null;

	public static int batteryLevel;

	// Result of the last mail sent by sendMail
	public static boolean busy;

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
			SimpleDateFormat sdf = new SimpleDateFormat(inputDateFormat);
			Date date = sdf.parse(dateInput);
			SimpleDateFormat outputDateForm = new SimpleDateFormat(outputDateFormat);
			formattedDate = outputDateForm.format(date);

		}
		catch (ParseException e) {
			// appContext must be set before any parse failure here can be logged. The result is
			// empty on failure.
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
				// SimpleDateFormat.equals compares the pattern and format settings, so the
				// caller's format must match these English-locale instances to select a branch.
				if( orignalFormat.equals(sd)) {
					dateString = dateString.substring(0,2)+"-"+dateString.substring(2,4)+"-"+dateString.substring(4,8);
				}
				else {
					String year = dateString.substring(2,4);
					String month = dateString.substring(4,6);
					String day = dateString.substring(6,8);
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
				// With the flag set the year keeps four digits. Otherwise only its last two are
				// used.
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
		// This is returned when the input is null or 10 characters or shorter.
		String time="00.00";
		if(null != dateTime && dateTime.length()>10)
		{
			dateTime = stripSeparators(dateTime);
			time = dateTime.substring(9);
			
			if(!is24TimeFormat)
			{
				int hour = Integer.parseInt(time.substring(0,2));
				// Only hours above 12 are shifted, so 00 and 12 stay as they are. For example,
				// "14:35:10" becomes "02:35:10" and is returned as "02.35".
				if(hour>12)
				{
					hour = hour-12;
					String hours = String.valueOf(hour);
					if(hours.length()==1)
						hours = "0"+hours;
					time = hours+time.substring(2);
				}
			
			}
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
		// Calendar.MONTH is zero-based, so index 2 is written as "03".
		String month = Integer.toString(cal.get(Calendar.MONTH)+1);
		if( month.length()==1 )
			month = "0"+month;
		String year = Integer.toString(cal.get(Calendar.YEAR));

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
			SimpleDateFormat sd = AppStartup.getDateFormat();
			strDate = sd.format(date);
		}
		catch (Exception e) {
			FileLogger.logException("getFormattedDateDisplay",e,appContext.getClass().getSimpleName());
			// Falls back to Date.toString when the configured format cannot be used.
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
			// Adding 0x100 forces three hex digits, and the leading "1" is cut off. For example,
			// byte 0x0A gives 266, which is "10a", then "0a". Byte -1 is masked to 255, which
			// gives 511, then "1ff", then "ff".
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
			if( tags.length!=values.length )
				return null;
			for( int i = 0; i<values.length; i++ ) {
				serializer.startTag(null,tags[i]);
				// Values are cleaned in place, so the caller's array is changed. A null or empty
				// value is written as the literal text "null".
				if( values[i]==null||values[i].length()==0 )
					values[i] = "null";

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
			// A failure part way through leaves the serializer holding the tags written so far.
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
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(header);
		alertDialog.setMessage(message);
		alertDialog.setButton(context.getString(R.string.Msg_Ok),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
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
		// Only receivers holding this permission get the broadcast.
		context.sendBroadcast(resultIntent,"com.evdenor.xnappsales.BROADCAST_PERMISSION");
	}

	// For creating BackUp of the DB
	public static void createBackUpDB(final Context context,String backUpPath,final String dbPath,String backupFileName) {
		try {
			File inputFile;
			FileInputStream fromFileStream;
			FileOutputStream toDBStream;
			inputFile = new File(dbPath);
			File dirObj = new File(backUpPath);
			if( !dirObj.isDirectory()||!dirObj.exists() ) {
				dirObj.mkdirs();
			}
			// No separator is inserted, so backUpPath must end with one. An existing backup file
			// is overwritten.
			File newBackUpDB = new File(backUpPath+backupFileName);
			if( inputFile.exists() ) {
				FileLogger.logWithTag("BackUp creation Started: ",context.getClass().getName());
				if( !newBackUpDB.exists() )
					newBackUpDB.createNewFile();
				fromFileStream = new FileInputStream(inputFile);
				toDBStream = new FileOutputStream(newBackUpDB);
				byte[] buffer = new byte[1024];
				int length;
				while(  (length = fromFileStream.read(buffer))>0 ) {
					toDBStream.write(buffer,0,length);
				}
				fromFileStream.close();
				toDBStream.close();
				FileLogger.logWithTag("BackUp creation End: ",context.getClass().getName());
			}
			// Runs even when the database file does not exist and no copy was made.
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
				// The text is trimmed only when an invalid string was found and removed.
				text = text.replace(invalidChars,"").trim();
			}
		editText.setText(text);

	}

	public static SharedPreferences			prefs	= null;

	public static SharedPreferences.Editor	editor	= null;

	public static void saveIntPref(String key,int val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putInt(key,val);
		// This is written asynchronously with apply. The other setters below block on commit.
		editor.apply();
	}

	public static void saveLongPref(String key,long val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putLong(key,val);
		editor.commit();
	}

	public static void saveStringPref(String key,String val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString(key,val);
		editor.commit();
	}

	public static void saveBooleanPref(String key,boolean val,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean(key,val);
		editor.commit();
	}

	public static void saveLoadsheetDownloaded(boolean downloaded,Context context) {
		prefs = context.getSharedPreferences("AppConfig",android.content.Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("LOADSHEET_DOWNLOADED",downloaded);
		editor.commit();
	}

	// For Battery Threshold
	public static boolean checkBatteryThreshold() {
		try {
			// Below the configured value the check fails. Any exception lets the caller proceed.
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
		// Class names recorded here must be removed by clearDestroyedActivity when the activity
		// goes away. Otherwise the next launch of that class is reported as already loaded. A null
		// history list records nothing and always allows the load.
		if( mainApplication.historyList!=null&&mainApplication.historyList.contains(context.getClass().getName()) ) {
			FileLogger.writeTaggedLog("Activity already loaded: "+context.getClass().getName(),context.getClass().getName(),Log.VERBOSE,"NAV");
			return true;
		}

		if( mainApplication.historyList!=null )
			mainApplication.historyList.add(context.getClass().getName());
		return false;
	}

	public static boolean isValidZipFile(Context context,File file) {
		ZipFile zipfile = null;
		ZipInputStream zipIScompressedSize = null;
		try {
			zipfile = new ZipFile(file);
			zipIScompressedSize = new ZipInputStream(new FileInputStream(file));
			// An archive with no entries counts as invalid.
			ZipEntry ze = zipIScompressedSize.getNextEntry();
			if (ze==null) {
				return  false;
			}
			// Entries are walked through the stream's local headers and each one is opened through
			// the ZipFile's central directory. A disagreement between the two, or a corrupt entry,
			// throws and yields false.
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
				// A failure to close overrides the true result computed above.
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the database file into the given folder.
	 */
	public static boolean copyDatabase(File inputFile,String outputFolderPath) throws IOException {

		String outputFilePath = outputFolderPath+"/"+"XnappPresalesDB.s3db";

		// The check avoids opening an output stream on the source itself, which would truncate it
		// before it is read. Only an exact match of the path strings is detected.
		if(inputFile.getAbsolutePath().equals(outputFilePath)){
			return true;
		}

		InputStream inputStream = new FileInputStream(inputFile);

		File dirObj = new File(outputFolderPath+"/");

		if( !dirObj.isDirectory()||!dirObj.exists() ) {
			dirObj.mkdirs();
		}

		File newBackUpDB = new File(outputFilePath);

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
			if( mailIds==null||mailIds.length()==0 ) {
				Toast.makeText(AppUtils.appContext,AppUtils.appContext.getString(R.string.Msg_Emailconfigfailed),Toast.LENGTH_LONG).show();
				return false;
			}
			final String[] mailArray = mailIds.split(",");

			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "";

					try {
						try {
							String subject = "";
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
	                            // Only when the license note equals the pre-order key does the
	                            // subject get the route code appended.
	                            if(LocationConfig.getLicenseNote().equals(AppConstants.preOrderKey)){
	                                subject	=	AppUtils.appContext.getString(R.string.LblText_PreOrderDocument) +" " +RouteSettings.getRouteCode();
	                            }
	                        }

	                        else if (reportId == 9) {
	                            subject = AppUtils.appContext.getString(R.string.LblText_PreOrderPriceList);
	                        }

							// An unlisted reportId leaves the subject empty. The mail is still
							// sent.
							MailSender sender = new MailSender(mailArray,subject,repNo);
							busy = sender.send(filePaths);
							result = busy ? AppUtils.appContext.getString(R.string.Msg_EmailSucess) : AppUtils.appContext.getString(R.string.Msg_Emailfailed);
						}
						catch (Exception e) {
							FileLogger.logException("sendMail-run",e,AppConstants.logTag);
							result = AppUtils.appContext.getString(R.string.Msg_Emailconfigfailed);
						}
					}
					finally {
						// Runs whether the send succeeded, failed or threw. Status 8 carries the
						// user-facing message in the document-number extra.
						AppUtils.sendPrintResult(AppUtils.appContext,8,result);
					}
				}
			}).start();
		}
		catch (Exception e) {
			FileLogger.logException("sendMail",e,AppConstants.logTag);
		}
		// The thread started above has usually not finished at this point, so this returns the
		// outcome of an earlier send, or false if none has completed. The outcome of this send
		// arrives only through the broadcast in the finally block.
		return busy;
	}

	public static double calculateTimeDiff(String fromTime,String toTime) {
		double duration = 0;
		try {
			// A null or empty fromTime returns 0 without parsing. A null or unparsable toTime
			// throws inside the try, so it also gives 0.
			if(null != fromTime && !fromTime.equals(""))
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date date1 = dateFormat.parse(fromTime);
				Date date2 = dateFormat.parse(toTime);
				// logic for calculating the time difference
				long diff = date2.getTime()-date1.getTime();
				long diffMinutes = diff/(60*1000);
				
				long hours =  diffMinutes / 60 ;
				// hundredths of an hour, always written with two digits
				long minFract = ((diffMinutes%60)*100)/60;
				// Minutes become hundredths of an hour, padded to two digits. For example, 90
				// minutes gives 1 and 50, so 1.50, and 65 minutes gives 1 and 8, so 1.08. When
				// toTime is earlier, the remainder is negative and the built string does not parse
				// unless the gap is whole hours. The exception is then caught and 0 is returned.
				duration =  Double.valueOf(hours + "." + (minFract<10 ? "0" : "") + minFract);
			}
		}
		
		catch (Exception e) {
			FileLogger.logException("calculateTimeDiff",e,appContext.getClass().getSimpleName());
		}
		return duration;
	}
}
