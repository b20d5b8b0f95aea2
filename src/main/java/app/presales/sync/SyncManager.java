/*
 * Wraps the device's SOAP calls to the sync, transaction and logging services. Each public call
 * method fills a PropertyInfo array of named parameters, sends it through a WebServiceCaller and
 * returns the raw reply string, or a fixed default such as "0", "" or "-1" when anything throws.
 * The smart-sync methods build a fresh caller in configuredClient on every call, while most others
 * share the client made by the constructor, so context and client must come from that constructor
 * before use. Upload paths take JSON from DataUploadBuilder, compress it with Compressor and
 * Base64-encode it. Several requests also carry the device ID signed with an RSA key when
 * LocationConfig.getTableCount() is 1. The loadsheet download imports a fetched file into the
 * local database and persists the InitialDownload state, and media upload walks database rows of
 * file paths, sends each file out and writes the returned location back.
 */
package app.presales.sync;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.background.WebServiceCaller;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.MediaDao;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesJsonExporter;
import app.data.SessionControlStore;
import app.data.media.MediaFile;
import app.sales.report.LoadSheet2;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.Compressor;
import app.util.CryptoUtil;
import app.util.DeviceSecurity;
import app.util.S3Uploader;

import com.google.common.io.Files;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.RouteList;
import com.evdenor.xnapppresales.forms.XnappSync;

import i.c.d.g_2;

import java.io.File;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class SyncManager {
	/**
	 * Caller rebuilt at the start of each smart-sync method from AppConfig.syncServiceUrl and
	 * AppConfig.syncServiceBaseUrl, so a value left from an earlier call is never reused.
	 */
	public WebServiceCaller configuredClient;
	/**
	 * Used to reach the application object (cast to XnappPreSalesMain for the signing key), system
	 * services, DAOs and stored config values; any method that signs, reads local data or builds
	 * device details needs it non-null.
	 */
	public Context context;
	/**
	 * Caller built once in the constructor and shared by every method except the three smart-sync
	 * calls and setTransactionData; authenticateDeviceLicense also passes it a g_2 array instead
	 * of PropertyInfo.
	 */
	public WebServiceCaller client;
	//---------------------------------------------Sync Calls--------------------------------------//

    //Get Smart Sync Status
	public String getSmartSyncStatus(String smartSyncKey){
		
		// Stays "0" when building the caller or the call throws, so a caller cannot tell a failed
		// request from a service that answers "0".
		String smartSyncStatus = "0";
		
		try
		{
			configuredClient = new WebServiceCaller(AppConfig.syncServiceUrl, AppConfig.syncServiceBaseUrl, LocationConfig.getPrintHeader());
			
			//Each request property is set with its name first, then its value
			PropertyInfo[] clientRequest = new PropertyInfo[2];
			
			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			// The smart-sync calls take the connection name from LocationConfig.getHeaderText(),
			// not from AppConfig.sqlConnectionName as most other calls here do.
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(LocationConfig.getHeaderText());
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("TransactionKey");
			clientRequest[1].setValue(smartSyncKey);

            // The reply is returned as is; nothing here parses it or maps it to an error.
            smartSyncStatus = configuredClient.callService("GetXnappSmartSyncStatus", clientRequest);

		}
		catch(Exception ex)
		{
			AppLogger.logException("GetXnappSmartSyncStatus", ex, SyncManager.class.getSimpleName());
		}
		
		return smartSyncStatus;
	}
	 //Call Smart Sync Service
		public String getSmartSyncKey(String transactionKey)
		{
			// Default "0" is returned if building the caller or sending the request throws;
			// otherwise the GetXnappSmartSyncKey reply is returned unchanged.
			String smartSyncServiceKey = "0";
			try
			{
				configuredClient = new WebServiceCaller(AppConfig.syncServiceUrl, AppConfig.syncServiceBaseUrl, LocationConfig.getPrintHeader());
				
				PropertyInfo[] clientRequest = new PropertyInfo[3];
				
				//set parameters for datatransfer request
				clientRequest[0] = new PropertyInfo();
				clientRequest[0].setName("SQLConnectionName");
				clientRequest[0].setValue(LocationConfig.getHeaderText());
				clientRequest[1] = new PropertyInfo();
				// The transactionKey argument is sent under the name DeviceTimeSyncKey, and
				// AppConfig.deviceId identifies the sending device.
				clientRequest[1].setName("DeviceTimeSyncKey");
				clientRequest[1].setValue(transactionKey);
				clientRequest[2] = new PropertyInfo();
				clientRequest[2].setName("DeviceID");
				clientRequest[2].setValue(AppConfig.deviceId);

		        smartSyncServiceKey = configuredClient.callService("GetXnappSmartSyncKey", clientRequest);
			}
			catch(Exception ex)
			{
				AppLogger.logException("GetXnappSmartSyncKey", ex, SyncManager.class.getSimpleName());
			}
			
			return smartSyncServiceKey;
		}
	    //Upload Data to Smart Sync Service
		public String uploadSmartSyncData(String tenantCode, String routeCode, String deviceTimeSyncKey)
		{
			// Built before the try, so an exception while creating this caller is not logged here
			// and reaches the caller of this method instead.
			configuredClient = new WebServiceCaller(AppConfig.syncServiceUrl, AppConfig.syncServiceBaseUrl, LocationConfig.getPrintHeader());
			String methodResponse = "";
			
			try
			{
				PropertyInfo[] clientRequest = new PropertyInfo[6];
				
				//set parameters for datatransfer request
				clientRequest[0] = new PropertyInfo();
				clientRequest[0].setName("SQLConnectionName");
				clientRequest[0].setValue(LocationConfig.getHeaderText());
				clientRequest[1] = new PropertyInfo();
				clientRequest[1].setName("DeviceID");
				clientRequest[1].setValue(AppConfig.deviceId);
				clientRequest[2] = new PropertyInfo();
				clientRequest[2].setName("TenantCode");
				clientRequest[2].setValue(tenantCode);
				clientRequest[3] = new PropertyInfo();
				clientRequest[3].setName("RouteCode");
				clientRequest[3].setValue(routeCode);
				
				// The midday upload JSON is built before the last two parameters are set; if it
				// holds no "RtCstTrnHeader" text the method returns "11" without calling the
				// service, and slots 4 and 5 stay unset.
				String uploadXml = new DataUploadBuilder(context).getMidDayUploadJson();
				AppLogger.logTrace("MidDay Upload: "+uploadXml);
				if(!uploadXml.contains("RtCstTrnHeader")){
					return String.valueOf(11);
				}
				// The JSON is compressed by Compressor and the bytes Base64-encoded with
				// Base64.DEFAULT, which inserts a line break every 76 characters and ends the text
				// with a newline.
				String uploadBase64Data = Base64.encodeToString(new Compressor().compress(uploadXml), Base64.DEFAULT);
				
				clientRequest[4] = new PropertyInfo();
				clientRequest[4].setName("UploadDataString");
				clientRequest[4].setValue(uploadBase64Data);
				
				clientRequest[5] = new PropertyInfo();
				clientRequest[5].setName("DeviceTimeSyncKey");
				clientRequest[5].setValue(deviceTimeSyncKey);
				
	            // Any exception during the build or the call resets the reply to "", which
	            // uploadSmartSync counts as a failure.
	            methodResponse = configuredClient.callService("XnappSmartSyncUpload", clientRequest);
	
		}
		catch(Exception ex)
		{
			AppLogger.logException("XnappSmartMiddayUpload", ex, SyncManager.class.getSimpleName());
			methodResponse = "";
		}
		
		return methodResponse;			
		
	}
	//Upload Data to Smart Sync Service: true when the service took it
	public boolean uploadSmartSync() {
		// Tenant code, route code and the stored device time sync key all come from shared static
		// config, so those values must be loaded before this is called.
		String result = uploadSmartSyncData(LocationConfig.getTenantCode(), RouteSettings.getRouteCode(), AppConfig.deviceTimeSyncKey);
		// Success needs a non-empty reply that AppUtils.lookupSyncErrorQuietly maps to ""; for
		// example a "" reply from a thrown exception fails the first test and the lookup is never
		// run.
		return !result.equals("") && AppUtils.lookupSyncErrorQuietly(result).equals("");
	}
	//--Check License Key with Server---//
	public String authenticateDeviceLicense() {

		String methodResult = "";

		try {
			// This request is built from g_2 objects rather than PropertyInfo; it carries a fixed
			// connection name string and, as the license key, the value from
			// AppUtils.getDeviceId2().
			g_2[] clientRequest = new g_2[2];

			//set parameters for datatransfer request
			clientRequest[0] = new g_2();
			clientRequest[0].a("SQLConnectionName");
			clientRequest[0].b((Object) "XFULPRD_SELFIE_Connection");
			clientRequest[1] = new g_2();
			clientRequest[1].a("LicenseKey");
			clientRequest[1].b((Object) AppUtils.getDeviceId2());

			// Sent through the shared client; any exception while building or sending leaves the
			// result as "".
			methodResult = client.callService("AuthenticateDeviceLicenseKey", clientRequest);

		} catch (Exception ex) {

			AppLogger.logException("AuthenticateDeviceLicenseKey", ex,
					SyncManager.class.getSimpleName());
			methodResult = "";
		}

		return methodResult;
	}

	//---------Call Real time Sync--------//
	public String realTimeDownloadSync(int syncRequestModeValue)
	{
		// Default "0" is returned on any failure, including a bad signing key, an unsupported key
		// algorithm or a failed call.
		String realTimeSyncTransKey = "0";
		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[8];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("DeviceDBType");
			// DeviceDBType is the constant 2 in every request of this class that carries it, and
			// in the device-details JSON as well.
			clientRequest[0].setValue(Integer.valueOf(2));
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(AppConfig.sqlConnectionName);
			// The UTF-8 bytes of AppConfig.deviceId are the message that gets signed below when
			// signing applies.
			byte[] data = AppConfig.deviceId.getBytes("UTF-8");

			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("DeviceID");
			clientRequest[2].setValue(AppConfig.deviceId);

			String signedBase64Device = "";

			// Signing happens only when LocationConfig.getTableCount() is 1; for any other count
			// DeviceIDSigned is sent as an empty string.
			if(LocationConfig.getTableCount() == 1)
			{
				// The application object's deviceId field is read as Base64 text of a
				// PKCS#8-encoded RSA private key; text that is not valid Base64 or not a valid key
				// makes the decode or generatePrivate throw, and the method then returns "0".
				String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);

				// The signature bytes from CryptoUtil.signWithRsaMd5 are Base64-encoded with
				// DEFAULT flags, so the sent value may carry line breaks and a trailing newline.
				signedBase64Device = Base64.encodeToString(CryptoUtil.signWithRsaMd5(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes))), Base64.DEFAULT);

			}
			clientRequest[3] = new PropertyInfo();
			clientRequest[3].setName("DeviceIDSigned");
			clientRequest[3].setValue(signedBase64Device);

			clientRequest[4] = new PropertyInfo();
			clientRequest[4].setName("DeviceTimeSyncKey");
			clientRequest[4].setValue(AppConfig.deviceTimeSyncKey);
			clientRequest[5] = new PropertyInfo();
			clientRequest[5].setName("RouteKey");
			clientRequest[5].setValue(Integer.valueOf(RouteControlDao.getRouteKey()));
			clientRequest[6] = new PropertyInfo();
			clientRequest[6].setName("SyncRequestMode");
			clientRequest[6].setValue(Integer.valueOf(syncRequestModeValue));
			clientRequest[7] = new PropertyInfo();
			clientRequest[7].setName("LastSyncTime");
			// LastSyncTime is the stored config value under the key LAST_SYNC_TIME, read through
			// the context.
			clientRequest[7].setValue(AppUtils.getConfigValue("LAST_SYNC_TIME", context));

			// The reply is returned as the real-time sync transaction key; getRealTimeSyncStatus
			// sends such an ID back under TransactionID.
			realTimeSyncTransKey = client.callService("RealTimeDownloadSync", clientRequest);
		}catch (Exception ex)
		{
			AppLogger.logException("getOnGOSyncTransKey", ex, SyncManager.class.getSimpleName());
			realTimeSyncTransKey = "0";
		}

		return realTimeSyncTransKey;
	}
	//---------Get Real time Sync Status--------//
	public String getRealTimeSyncStatus(String transactionId)
	{
		// Returns "0" on failure; the device ID is signed by the same table-count rule and key as
		// in realTimeDownloadSync.
		String realTimeSyncStatus = "0";
		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[4];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("TransactionID");
			clientRequest[0].setValue(transactionId);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(AppConfig.sqlConnectionName);
			byte[] data = AppConfig.deviceId.getBytes("UTF-8");

			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("DeviceID");
			clientRequest[2].setValue(AppConfig.deviceId);

			String signedBase64Device = "";

			if(LocationConfig.getTableCount() == 1)
			{
				String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);

				signedBase64Device = Base64.encodeToString(CryptoUtil.signWithRsaMd5(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes))), Base64.DEFAULT);

			}
			clientRequest[3] = new PropertyInfo();
			clientRequest[3].setName("DeviceIDSigned");
			clientRequest[3].setValue(signedBase64Device);

			// Reply from GetRealTimeSyncStatus is returned unchanged.
			realTimeSyncStatus = client.callService("GetRealTimeSyncStatus", clientRequest);
		}catch (Exception ex)
		{
			AppLogger.logException("GetRealTimeSyncStatus", ex, SyncManager.class.getSimpleName());
			realTimeSyncStatus = "0";
		}

		return realTimeSyncStatus;
	}
	//----------Prepare Download Data from server  ---------------------//
	public String prepareDownloadDbPath(String sqlConnectionName, String deviceId, String deviceTimeSyncKey)
	{	
		
		// Stays "" when anything fails, unlike the "0" default used by the sync-key and status
		// calls.
		String downloadRef = "";
		 
		try
		{
			PropertyInfo[] requestObj = new PropertyInfo[5];
			
			requestObj[0] = new PropertyInfo();
			requestObj[0].setName("DeviceDBType");
			requestObj[0].setValue(Integer.valueOf(2));
			requestObj[1] = new PropertyInfo();
			requestObj[1].setName("SQLConnectionName");
			requestObj[1].setValue(sqlConnectionName);
			// These UTF-8 bytes of the deviceId argument are what gets signed when the table count
			// is 1.
			byte[] data = deviceId.getBytes("UTF-8");
			String base64Device = Base64.encodeToString(data, Base64.DEFAULT);
			
			requestObj[2] = new PropertyInfo();
			requestObj[2].setName("DeviceID");
			requestObj[2].setValue(deviceId);
			
			
			String signedBase64Device;

			// The signed value is built from the deviceId argument here rather than from
			// AppConfig.deviceId, so the argument must match the ID the key belongs to.
			if(LocationConfig.getTableCount() == 1)
			{
				String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);

				signedBase64Device = Base64.encodeToString(CryptoUtil.signWithRsaMd5(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes))), Base64.DEFAULT);

			}
			else
			{
				signedBase64Device = "";
			}
			
			requestObj[3] = new PropertyInfo();
			requestObj[3].setName("DeviceIDSigned");
			requestObj[3].setValue(signedBase64Device);
			
			
			requestObj[4] = new PropertyInfo();
			requestObj[4].setName("DeviceTimeSyncKey");
			requestObj[4].setValue(deviceTimeSyncKey);

			// The PrepareDownloadDBPath reply is returned unchanged as the download reference.
			downloadRef = client.callService("PrepareDownloadDBPath", requestObj);
		}
		
		catch (Exception ex)
		{
			AppLogger.logException("DownloadData", ex, SyncManager.class.getSimpleName());
		}
		
		return downloadRef;
	}

	//----------Get Sync Key/Transaction Key ---------------------//
	public String getSyncKey(String deviceTimeSyncKey, String sqlConnectionName, String deviceId, int syncType)  {

		// Returns "0" on failure, otherwise the GetXnappSyncKey reply.
		String methodResult = "0";
		
		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[6];
			
			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("DeviceTimeSyncKey");
			clientRequest[0].setValue(deviceTimeSyncKey);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(sqlConnectionName);
			byte[] data = deviceId.getBytes("UTF-8");
			
			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("DeviceID");
			clientRequest[2].setValue(deviceId);
			
			String signedBase64Device = "";

			// Same signing rule as the other calls: only with a table count of 1, otherwise an
			// empty DeviceIDSigned.
			if(LocationConfig.getTableCount() == 1)
			{
				String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);

				signedBase64Device = Base64.encodeToString(CryptoUtil.signWithRsaMd5(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes))), Base64.DEFAULT);

			}
			
			clientRequest[3] = new PropertyInfo();
			clientRequest[3].setName("DeviceIDSigned");
			clientRequest[3].setValue(signedBase64Device);
			clientRequest[4] = new PropertyInfo();
			clientRequest[4].setName("SyncType");
			// syncType is passed through unchanged as an Integer.
			clientRequest[4].setValue(Integer.valueOf(syncType));
			clientRequest[5] = new PropertyInfo();
			clientRequest[5].setName("DeviceTimeSyncKey");
			clientRequest[5].setValue(deviceTimeSyncKey);

            methodResult = client.callService("GetXnappSyncKey", clientRequest);
			
		}
		catch(Exception ex) 
		{
			AppLogger.logException("checkSyncTransKeyStatus", ex, SyncManager.class.getSimpleName());	
			methodResult = "0";
		}
		
		return methodResult;
	}
	//----------Get  Sync Status---------------------//
	public String getSyncStatus(String transactionKey, String sqlConnectionName, String deviceId, int syncType) {

		// The default "0" is kept when the call throws, because the catch block only logs and does
		// not reset the result.
		String methodResult = "0";

		try {

			PropertyInfo[] clientRequest = new PropertyInfo[5];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("TransactionID");
			clientRequest[0].setValue(transactionKey);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(sqlConnectionName);

			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("DeviceID");
			clientRequest[2].setValue(deviceId);

			// This variant never signs: DeviceIDSigned is always the literal "0" whatever the
			// table count, whereas getSyncStatusV1 sends the signed value or an empty string.
			String signedBase64Device = "0" ;
			clientRequest[3] = new PropertyInfo();
			clientRequest[3].setName("DeviceIDSigned");
			clientRequest[3].setValue(signedBase64Device);
			clientRequest[4] = new PropertyInfo();
			clientRequest[4].setName("SyncType");
			clientRequest[4].setValue(Integer.valueOf(syncType));

            methodResult = client.callService("GetXnappSyncStatus", clientRequest);

		} 
		catch (Exception ex) 
		{
			AppLogger.logException("getLoadSheetUrl", ex, SyncManager.class.getSimpleName());	
		}
		
		return methodResult;
	}
	//----------Get  Sync Status V1---------------------//
	public String getSyncStatusV1(String transactionKey, String sqlConnectionName, String deviceId, int syncType) {

		// Returns "0" on failure, otherwise the GetXnappSyncStatusV1 reply.
		String methodResult = "0";

		try {

			PropertyInfo[] clientRequest = new PropertyInfo[5];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("TransactionID");
			clientRequest[0].setValue(transactionKey);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(sqlConnectionName);
			
			byte[] data = deviceId.getBytes("UTF-8");
			
			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("DeviceID");
			clientRequest[2].setValue(deviceId);
			
			String signedBase64Device = "";

			// Signing applies here by the same table-count rule, using the deviceId argument's
			// UTF-8 bytes.
			if(LocationConfig.getTableCount() == 1)
			{
				String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);

				signedBase64Device = Base64.encodeToString(CryptoUtil.signWithRsaMd5(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes))), Base64.DEFAULT);

			}
			
			clientRequest[3] = new PropertyInfo();
			clientRequest[3].setName("DeviceIDSigned");
			clientRequest[3].setValue(signedBase64Device);
			clientRequest[4] = new PropertyInfo();
			clientRequest[4].setName("SyncType");
			clientRequest[4].setValue(Integer.valueOf(syncType));

            methodResult = client.callService("GetXnappSyncStatusV1", clientRequest);

		}
		catch (Exception ex) 
		{
			AppLogger.logException("checkSyncTransKeyStatusV1", ex, SyncManager.class.getSimpleName());	
			methodResult = "0";
		}
		
		return methodResult;
	}
	//----------Download Sync XnappLoadsheetXnapp---------------------//
	public String getLoadSheetDownload(String sqlConnectionName, int routeKey,  String deviceId, String syncKey) {
		
		// Returns "" on failure, otherwise the GetXnappLoadSheetDownload reply.
		String downloadRef = "";
		try {

			PropertyInfo[] clientRequest = new PropertyInfo[5];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("DeviceDBType");
			clientRequest[0].setValue(Integer.valueOf(2));
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(sqlConnectionName);
			clientRequest[2] = new PropertyInfo();
			// The syncKey argument is sent under DeviceTimeSyncKey, and the routeKey argument goes
			// below under aintRouteKey as an Integer.
			clientRequest[2].setName("DeviceTimeSyncKey");
			clientRequest[2].setValue(syncKey);
			
			clientRequest[3] = new PropertyInfo();
			clientRequest[3].setName("DeviceID");
			clientRequest[3].setValue(deviceId);
			clientRequest[4] = new PropertyInfo();
			clientRequest[4].setName("aintRouteKey");
			clientRequest[4].setValue(Integer.valueOf(routeKey));

            downloadRef = client.callService("GetXnappLoadSheetDownload", clientRequest);
		} 
		catch (Exception ex) 
		{
			AppLogger.logException("downloadLoadSheet",ex, this.getClass().getSimpleName());		
			downloadRef = "";
		}
		
		return downloadRef;
	}
	//---------------Download Sync Xnapp LoadSheet Separate-----------------------------------//
		public long downloadLoadSheet(int downloadTo, String downLoadUrl, final XnappSync.SyncTask syncTask) {
			
			// Returns the download helper's value when it is neither -1 nor -2; both of those
			// become -2 after InitialDownload is set to 11, and 0 comes back if an exception
			// occurs before the download result is stored.
			long downloadResult = 0;			
			try 
			{
				// A URL with no "http" anywhere in it is treated as a relative path and prefixed
				// with the scheme and host taken from AppConfig.webServiceUrl.
				if(downLoadUrl.contains("http") == false)
				{
					String baseUrl = AppConfig.webServiceUrl.substring(0, AppConfig.webServiceUrl.indexOf("//")+2);
					String url = AppConfig.webServiceUrl.substring(AppConfig.webServiceUrl.indexOf("//")+2);
					
					
					// If the service URL has no "/" after the host, indexOf gives -1,
					// baseReplaceUrl becomes empty, and the relative path is appended straight
					// after the scheme.
					String baseReplaceUrl = url.substring(0, url.indexOf("/")+1);
					
					downLoadUrl = baseUrl + baseReplaceUrl + downLoadUrl;
				}
				//Download and write file contents to internal storage 
				downloadResult = AppUtils.downloadAndWriteToFile(downLoadUrl, "loadsheet.xml", "XnappSyncData");
				
				// The helper is given the name loadsheet.xml and the folder argument
				// XnappSyncData; the check below treats -1 and -2 from it as a file not obtained.
				AppLogger.logWithTag("Loadsheet download with result - " + downloadResult, this.getClass().getName());
				
				//Check if the file was successfully downloaded or not
				if(downloadResult != -1 && downloadResult != -2)
				{
					//Start importing data from xml to local database
					new DataUploadBuilder(context).importLoadSheetData(downloadTo);

					//Delete datafile
					File file = new File(AppConstants.basePath+"/loadsheet.xml");
					// The XML file under AppConstants.basePath is deleted right after import and
					// before inventory is recalculated, so a later failure in updateRouteInventory
					// does not leave it on disk.
					if(file.exists()){
						file.delete();
					}
					try {
						// Keys are cleared and InitialDownload set to 5 only when
						// LoadSheet2.updateRouteInventory returns true; on false the keys and
						// state stay as they were, and the download result is still returned.
						if (new LoadSheet2(context).updateRouteInventory()) {

							// Reset the Transaction key and Smart Sync keys
							AppUtils.updateLoadSheetTransactionKey("");
							AppUtils.setDeviceTimeSyncKey("");

							// The store object is created first, the static setter is called next
							// and saveSessionControl runs last, so the new state is the value that
							// gets written.
							SessionControlStore controlStore = new SessionControlStore(context);
							SessionControlStore.setInitialDownload((byte) 5);
							controlStore.saveSessionControl();

							AppLogger.logWithTag("Loadsheet downloaded, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
						}

					} catch (Exception ex) {
						AppLogger.logException("downloadLoadSheet3", ex, this.getClass().getSimpleName());
					}
				}
				else
				{
					//Update the initial download state
					try
					{
						SessionControlStore controlStore = new SessionControlStore(context);
						// State 11 is persisted for a failed download, then the result is forced
						// to -2 so both failure codes look the same to the caller.
						SessionControlStore.setInitialDownload((byte) 11);
						controlStore.saveSessionControl();
						
						AppLogger.logWithTag("Loadsheet not downloaded, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
					}
					catch (Exception ex)
					{
						AppLogger.logException("downloadLoadSheet3", ex, this.getClass().getSimpleName());
					}
					
					downloadResult = -2;
				}
			}
			catch(Exception ex){
				AppLogger.logException("downloadLoadSheet", ex, this.getClass().getSimpleName());
			}
			return downloadResult;
		}


		/**
		 * Same flow as the other overload, but the file is written with a null folder argument and
		 * route inventory is recalculated only outside the checker path below.
		 */
		public long downloadLoadSheet(int downloadTo, String downLoadUrl)
		{

			long downloadResult = 0;
			try 
			{
				if(downLoadUrl.contains("http") == false)
				{
					String baseUrl = AppConfig.webServiceUrl.substring(0, AppConfig.webServiceUrl.indexOf("//")+2);
					String url = AppConfig.webServiceUrl.substring(AppConfig.webServiceUrl.indexOf("//")+2);
					String baseReplaceUrl = url.substring(0, url.indexOf("/")+1);
					
					downLoadUrl = baseUrl + baseReplaceUrl + downLoadUrl;
				}
				//Download and write file contents to internal storage
				downloadResult = AppUtils.downloadAndWriteToFile(downLoadUrl, "loadsheet.xml", (String) null);
				
				AppLogger.logWithTag("Loadsheet download with result - " + downloadResult, this.getClass().getName());
				
				//Check if the file was successfully downloaded or not
				if(downloadResult != -1 && downloadResult != -2)
				{
					//Start importing data from xml to local database
					new DataUploadBuilder(context).importLoadSheetData(downloadTo);
					
					//Delete datafile
					File file = new File(AppConstants.basePath+"/loadsheet.xml");
					if(file.exists()){
						file.delete();
					}
					try 
					{
						// Checker path: route type 0 with sync mode 0 or checker flag 1 clears the
						// keys and sets state 5 without recalculating inventory; for example
						// routeType 0, syncMode 1, checkerFlag 1 takes this branch, while any
						// other route type always goes to updateRouteInventory.
						if (AppConfig.routeType == 0 && (RouteSettings.getSyncMode() == 0 || RouteSettings.getCheckerFlag() == 1)) {

							AppUtils.updateLoadSheetTransactionKey("");
							AppUtils.setDeviceTimeSyncKey("");

							SessionControlStore controlStore = new SessionControlStore(context);
							SessionControlStore.setInitialDownload((byte) 5);
							controlStore.saveSessionControl();

							AppLogger.logWithTag("Loadsheet downloaded with checker flow, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
						}
						// Otherwise the inventory has to be re-calculated
						else if (new LoadSheet2(context).updateRouteInventory()) {

							AppUtils.updateLoadSheetTransactionKey("");
							AppUtils.setDeviceTimeSyncKey("");

							SessionControlStore controlStore = new SessionControlStore(context);
							SessionControlStore.setInitialDownload((byte) 5);
							controlStore.saveSessionControl();

							AppLogger.logWithTag("Loadsheet downloaded, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
						}
					} catch (Exception ex) {
						AppLogger.logException("downloadLoadSheet3", ex, this.getClass().getSimpleName());
					}
				}
				else
				{

					//Update the initial download state
					try
					{
						SessionControlStore controlStore = new SessionControlStore(context);
						SessionControlStore.setInitialDownload((byte) 11);
						controlStore.saveSessionControl();
						
						AppLogger.logWithTag("Loadsheet not downloaded, InitialDownload reset to DOWNLOAD_COMPLETED ", this.getClass().getName());
					}
					catch (Exception ex)
					{
						AppLogger.logException("downloadLoadSheet3", ex, this.getClass().getSimpleName());
					}
					
					// A failed download always reports -2 to the caller, after state 11 has been
					// saved or the save has failed and been logged.
					downloadResult = -2;
				}
			}
			catch(Exception ex)
			{
				AppLogger.logException("downloadLoadSheet", ex, this.getClass().getSimpleName());
			}
			return downloadResult;
		}
	//-----------Fetch Customer Stock Update----------//

	public String getCustomerStockUpdate(String postingDateTime)
	{
		// Returns "" on failure; the route number is read from RouteControlDao and sent as an
		// Integer with the posting time as given.
		String methodResult = "";
		
		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[3];
			
			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(AppConfig.sqlConnectionName);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("aintRouteNumber");
			clientRequest[1].setValue(Integer.valueOf(RouteControlDao.getRouteNumber()));
			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("astrPostingDateTime");
			clientRequest[2].setValue(postingDateTime);

			// The trace log records both request values exactly as they are sent.
			AppLogger.logWithTag("GetCustomerStockUpdate aintRouteNumber:"+RouteControlDao.getRouteNumber()+" astrPostingDateTime : "+postingDateTime, this.getClass().getSimpleName());

            methodResult = client.callService("GetCustomerStockUpdate", clientRequest);

		}
		catch(Exception ex) 
		{
			AppLogger.logException("GetCustomerStockUpdate", ex, this.getClass().getSimpleName());	
			methodResult = "";
		}
		
		return methodResult;
	}
	//-----------Fetch Modified Time Customer Stock Update----------//

	public String getCustomerStockUpdateModifiedTime()
	{
		// Returns "" on failure; this call sends only the connection name and route number, with
		// no time filter.
		String methodResult = "";

		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[2];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(AppConfig.sqlConnectionName);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("aintRouteNumber");
			clientRequest[1].setValue(Integer.valueOf(RouteControlDao.getRouteNumber()));

            methodResult = client.callService("GetCustomerStockUpdateModifiedTime", clientRequest);

		}
		catch(Exception ex)
		{
			AppLogger.logException("GetCustomerStockUpdateModifiedTime", ex, this.getClass().getSimpleName());
			methodResult = "";
		}

		return methodResult;
	}

	//-----------------------Fetch Warehouse Stock Update------------------------------//
	
	public String getWarehouseStockUpdate(String warehouseId, String lastUpdatedTime)
	{
		// Returns "" on failure; warehouseId is sent as a String under aintWarehouseID and
		// lastUpdatedTime under astrModifiedTime, both as given.
		String methodResult = "";
		
		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[3];
			
			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(AppConfig.sqlConnectionName);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("aintWarehouseID");
			clientRequest[1].setValue(warehouseId);
			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("astrModifiedTime");
			clientRequest[2].setValue(lastUpdatedTime);

            methodResult = client.callService("GetWarehouseStockUpdate", clientRequest);

		} catch(Exception ex) 
		{
			AppLogger.logException("GetWarehouseStockUpdate", ex, this.getClass().getSimpleName());	
			methodResult = "";
		}
		
		return methodResult;
	}
	//-------Get Warehouse Stock modified time----//
	public String getWarehouseStockModifiedTime(String strWarehouseId) {

		// Returns "" on failure, otherwise the GetWarehouseStockModifiedTime reply for the given
		// warehouse ID string.
		String methodResult = "";

		try {
			PropertyInfo[] clientRequest = new PropertyInfo[2];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(AppConfig.sqlConnectionName);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("aintWarehouseID");
			clientRequest[1].setValue(strWarehouseId);

            methodResult = client.callService("GetWarehouseStockModifiedTime", clientRequest);

		} catch (Exception ex) {
			AppLogger.logException("GetWarehouseStockModifiedTime",
					ex, this.getClass().getSimpleName());
			methodResult = "";
		}

		return methodResult;
	}
	//-------------------Set Transaction Data ------------------------------
	public boolean setTransactionData(){
		// Stays false if building, compressing or sending throws.
		boolean uploadSuccess= false;
		
		// Uses its own caller on the transaction service URL with
		// LocationConfig.getPrintHeaderFlag() as the third argument, not the shared client.
		WebServiceCaller client1 = new WebServiceCaller(AppConfig.transactionServiceUrl, AppConfig.transactionServiceBaseUrl, LocationConfig.getPrintHeaderFlag());
		
		try {				
			
			Compressor compressor = new Compressor();
			
			PropertyInfo[] clientRequest = new PropertyInfo[1];

			// Sales data come from SalesJsonExporter; the whole JSON is compressed and
			// Base64-encoded into the single JSONStringCompressed parameter.
			String salesJsonString = new SalesJsonExporter(context).buildSalesJson();

			//set parameters for datatransfer request
			String jsonBase64Data = Base64
					.encodeToString(compressor.compress(salesJsonString),
							Base64.DEFAULT);
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("JSONStringCompressed");
			clientRequest[0].setValue(jsonBase64Data);

            String methodResult = client1.callService("SetTransactionData", clientRequest);

			// An empty reply or "true" in any letter case counts as success; any other text, such
			// as "false" or an error message, is a failure.
			if(methodResult.equals("") || methodResult.equalsIgnoreCase("true")) {
				uploadSuccess = true;
			}
			else {
				uploadSuccess = false;
			}



		}// End try
		catch (Exception ex) {
			AppLogger.logException("SetTransactionData", ex, SyncManager.class.getSimpleName());
		}		

		return uploadSuccess;
	}
	//-------------------Check Clear App Data Status ------------------------------
	public String checkClearAppDataStatus()
	{
		// Returns "" on failure; the exception is logged under the tag ClearActivity.java rather
		// than this class name.
		String methodResult = "";

		try
		{
			String sqlConnectionName = AppConfig.sqlConnectionName;
			String deviceId = AppConfig.deviceId;
			PropertyInfo[] clientRequest = new PropertyInfo[2];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(sqlConnectionName);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("DeviceID");
			clientRequest[1].setValue(deviceId);

			methodResult = client.callService("CheckClearAppDataStatus", clientRequest);
		}
		catch (Exception ex)
		{
			AppLogger.logException("CheckClearAppDataStatus", ex, "ClearActivity.java");
			methodResult = "";
		}

		return methodResult;
	}
	//-------------------Get Authentication Key ------------------------------
	public String getAuthenticationKey()
	{
		// Starts at "-1" and keeps it on failure, a different sentinel from the "0" and "" used by
		// other calls here.
		String methodResult = "-1";

		try
		{
			PropertyInfo[] clientRequest = new PropertyInfo[2];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("SQLConnectionName");
			clientRequest[0].setValue(AppConfig.sqlConnectionName);
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("DeviceID");
			clientRequest[1].setValue(AppConfig.deviceId);

			methodResult = client.callService("CheckActiveAndGenerateAuthenticationKey", clientRequest);
		}
		catch (Exception ex)
		{
			// Logging sits in its own try so an exception thrown while logging cannot escape; the
			// inner catch logs again under another name.
			try
			{
				AppLogger.logException("checkSyncTransKeyStatus", ex, getClass().getSimpleName());
			}
			catch (Exception ex1)
			{
				AppLogger.logException("getAuthenticationKey", ex1, SyncManager.class.getSimpleName());
			}
		}

		return methodResult;
	}
	
	//-------------------Auto Upload ------------------------------------//
	public String autoUpload(String sqlConnectionName, String deviceID, String deviceTimeSyncKey)
	{
		// Returns "" on exception, "11" when the auto-upload JSON holds no "RtCstTrnHeader" text,
		// and otherwise the XnappUploadCompressed reply.
		String autoSyncStatus = "";
		try
		{
			String uploadJSonString = new DataUploadBuilder(context).getMidDayAutoUploadJson();

			AppLogger.logTrace("AutoUpload: "+uploadJSonString);
			
			Compressor compressor = new Compressor();
			if(uploadJSonString.contains("RtCstTrnHeader")){
				PropertyInfo[] uploadRequest = new PropertyInfo[7];
				
				//set parameters for datatransfer request
				uploadRequest[0] = new PropertyInfo();
				uploadRequest[0].setName("DeviceDBType");
				uploadRequest[0].setValue(Integer.valueOf(2));
				uploadRequest[1] = new PropertyInfo();
				uploadRequest[1].setName("SQLConnectionName");
				uploadRequest[1].setValue(sqlConnectionName);
				uploadRequest[2] = new PropertyInfo();
				uploadRequest[2].setName("DeviceID");
				uploadRequest[2].setValue(AppConfig.deviceId);
				
				// The compressed, Base64-encoded JSON is what goes into the parameter named
				// XmlString.
				String uploadXmlString = Base64.encodeToString(compressor.compress(uploadJSonString), Base64.DEFAULT);
				
				uploadRequest[3] = new PropertyInfo();
				uploadRequest[3].setName("XmlString");
				uploadRequest[3].setValue(uploadXmlString);
				
				String signedBase64Data;

				// What gets signed is the UTF-8 of the deviceID argument, not the payload, and it
				// is sent as XmlStringSigned; the DeviceID parameter itself comes from
				// AppConfig.deviceId, not from deviceID.
				if(LocationConfig.getTableCount() == 1)
				{
					String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

					KeyFactory keyFactory = KeyFactory.getInstance("RSA");

					byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);


					PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

					signedBase64Data = Base64.encodeToString(CryptoUtil.signWithRsaMd5(deviceID.getBytes("UTF-8"), privateKey), Base64.DEFAULT);
				}
				else
				{
					signedBase64Data = "";
				}
				
				uploadRequest[4] = new PropertyInfo();
				uploadRequest[4].setName("XmlStringSigned");
				uploadRequest[4].setValue(signedBase64Data);
				uploadRequest[5] = new PropertyInfo();
				uploadRequest[5].setName("uploadType");
				// uploadType is 4 here; middayUpload sends 2 and fullUpload sends 1 to the same
				// XnappUploadCompressed method.
				uploadRequest[5].setValue(Integer.valueOf(4));

				uploadRequest[6] = new PropertyInfo();
				uploadRequest[6].setName("DeviceTimeSyncKey");
				uploadRequest[6].setValue(deviceTimeSyncKey);

				autoSyncStatus = client.callService("XnappUploadCompressed", uploadRequest);
			}
			else{
				autoSyncStatus= Integer.toString(11);
			}
		}
		catch(Exception ex)
		{
			AppLogger.logException("autoUpload", ex, getClass().getSimpleName());
		}
		
		return autoSyncStatus;
	}
	//-------------------Mid Day Upload ------------------------------------//
	public String middayUpload(String sqlConnectionName, String deviceID, String deviceTimeSyncKey)
	{
		// Returns "" on exception and when the JSON lacks "NewDataSet", "11" for the empty data
		// set below, and otherwise the service reply.
		String autoSyncStatus = "";
		try
		{
			String uploadJSonString = new DataUploadBuilder(context).getMidDayUploadJson();

			AppLogger.logTrace("MidDay Upload: "+uploadJSonString);
			
			Compressor compressor = new Compressor();
			if (uploadJSonString.contains("NewDataSet")) {

				// Exact string match: only this spacing counts as empty, so the same empty set
				// written without the spaces would still be uploaded.
				if (uploadJSonString.equals("{ \"NewDataSet\": [ {}]}")) {
					autoSyncStatus = Integer.toString(11);
				} else {
				PropertyInfo[] uploadRequest = new PropertyInfo[7];
				
				//set parameters for datatransfer request
				uploadRequest[0] = new PropertyInfo();
				uploadRequest[0].setName("DeviceDBType");
				uploadRequest[0].setValue(Integer.valueOf(2));
				uploadRequest[1] = new PropertyInfo();
				uploadRequest[1].setName("SQLConnectionName");
				uploadRequest[1].setValue(sqlConnectionName);
				uploadRequest[2] = new PropertyInfo();
				uploadRequest[2].setName("DeviceID");
				uploadRequest[2].setValue(AppConfig.deviceId);
				
				String uploadXmlString = Base64.encodeToString(compressor.compress(uploadJSonString), Base64.DEFAULT);
				
				uploadRequest[3] = new PropertyInfo();
				uploadRequest[3].setName("XmlString");
				uploadRequest[3].setValue(uploadXmlString);

				String signedBase64Data;

				if(LocationConfig.getTableCount() == 1)
				{
					String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

					KeyFactory keyFactory = KeyFactory.getInstance("RSA");

					byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);


					PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

					// The signed message is the deviceID argument, as in autoUpload; a table count
					// other than 1 sends an empty XmlStringSigned.
					signedBase64Data = Base64.encodeToString(CryptoUtil.signWithRsaMd5(deviceID.getBytes("UTF-8"), privateKey), Base64.DEFAULT);

				}
				else
				{
					signedBase64Data = "";
				}

				uploadRequest[4] = new PropertyInfo();
				uploadRequest[4].setName("XmlStringSigned");
				uploadRequest[4].setValue(signedBase64Data);
				uploadRequest[5] = new PropertyInfo();
				uploadRequest[5].setName("uploadType");
				uploadRequest[5].setValue(Integer.valueOf(2));

				uploadRequest[6] = new PropertyInfo();
				uploadRequest[6].setName("DeviceTimeSyncKey");
				uploadRequest[6].setValue(deviceTimeSyncKey);

                autoSyncStatus = client.callService("XnappUploadCompressed", uploadRequest);

				}
			}
		}
		catch(Exception ex)
		{
			AppLogger.logException("MiddayUpload", ex, getClass().getSimpleName());
		}
		
		return autoSyncStatus;
	}
	
	
	//----------------------Full Upload--------------------------//
	public String fullUpload(String sqlConnectionName, String deviceID, String deviceTimeSyncKey)
	{
		// Returns "" on exception and when the JSON lacks "NewDataSet"; unlike middayUpload there
		// is no empty-set check, so a data set with no rows is still sent.
		String fullUploadStatus = "";
		try
		{
				// The full upload JSON is built for the current route key from RouteControlDao.
				String uploadJSONString = new DataUploadBuilder(context).getFullUploadJson(RouteControlDao.getRouteKey());
				AppLogger.logTrace("Full Upload: "+ uploadJSONString);
				
				//Compress upload xml string
				Compressor compressor = new Compressor();
				if(uploadJSONString.contains("NewDataSet")){
					 PropertyInfo[] uploadRequest = new PropertyInfo[7];
					
					//set parameters for datatransfer request
					uploadRequest[0] = new PropertyInfo();
					uploadRequest[0].setName("DeviceDBType");
					uploadRequest[0].setValue(Integer.valueOf(2));
					uploadRequest[1] = new PropertyInfo();
					uploadRequest[1].setName("SQLConnectionName");
					uploadRequest[1].setValue(sqlConnectionName);
					uploadRequest[2] = new PropertyInfo();
					uploadRequest[2].setName("DeviceID");
					uploadRequest[2].setValue(AppConfig.deviceId);
					
					String uploadXmlString = Base64.encodeToString(compressor.compress(uploadJSONString), Base64.DEFAULT);
					
					uploadRequest[3] = new PropertyInfo();
					uploadRequest[3].setName("XmlString");
					uploadRequest[3].setValue(uploadXmlString);

					String signedBase64Data;

					if(LocationConfig.getTableCount() == 1)
					{
						String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

						KeyFactory keyFactory = KeyFactory.getInstance("RSA");

						byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);


						PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

						signedBase64Data = Base64.encodeToString(CryptoUtil.signWithRsaMd5(deviceID.getBytes("UTF-8"), privateKey), Base64.DEFAULT);

					}
					else
					{
						signedBase64Data = "";
					}

					uploadRequest[4] = new PropertyInfo();
					uploadRequest[4].setName("XmlStringSigned");
					uploadRequest[4].setValue(signedBase64Data);
					uploadRequest[5] = new PropertyInfo();
					uploadRequest[5].setName("uploadType");
					// uploadType 1 marks the full upload; the other six parameters follow the same
					// layout as autoUpload and middayUpload.
					uploadRequest[5].setValue(Integer.valueOf(1));
					uploadRequest[6] = new PropertyInfo();
					uploadRequest[6].setName("DeviceTimeSyncKey");
					uploadRequest[6].setValue(deviceTimeSyncKey);

					fullUploadStatus = client.callService("XnappUploadCompressed", uploadRequest);
		}//End If
}
	catch(Exception ex){
		AppLogger.logException("fullUpload", ex, getClass().getSimpleName());
	}

		return fullUploadStatus;
}

		//-------------------------------Logging Calls--------------------------------//
	//---------------------------Upload Log-------------------------------//
	public String uploadLogFile(File logFile, String logFilename,String s3FolderPath) {

		// Returns "" when the file is missing, when the S3 upload gives "", or on an outer
		// exception; otherwise the UploadLogDetailsV1 reply.
		String methodResponse = "";

		try {
			if (logFile.exists()) {

				PropertyInfo[] clientRequest = new PropertyInfo[6];

				//set parameters for datatransfer request
				clientRequest[0] = new PropertyInfo();
				clientRequest[0].setName("SQLConnectionName");
				clientRequest[0].setValue(AppConfig.sqlConnectionName);
				clientRequest[1] = new PropertyInfo();
				clientRequest[1].setName("DeviceID");
				clientRequest[1].setValue(AppConfig.deviceId);

				//push route number to route key
				clientRequest[2] = new PropertyInfo();
				clientRequest[2].setName("RouteKey");
				// The route key from RouteControlDao, not the route number, goes under RouteKey.
				clientRequest[2].setValue(Integer.valueOf(RouteControlDao.getRouteKey()));

				clientRequest[3] = new PropertyInfo();
				clientRequest[3].setName("LogFileName");
				clientRequest[3].setValue(logFilename);

				// With code format 1 the file goes to S3 first and only its returned path is sent,
				// with a null byte array; otherwise the file bytes are Base64-encoded inline and
				// the path is sent empty.
				if (LocationConfig.getCodeFormat() == 1) {

					// S3Uploader receives s3FolderPath and logFilename, not logFile itself.
					String uploadReponse = new S3Uploader().uploadFile(s3FolderPath, logFilename);
					if (!uploadReponse.equals("")) {

						Log.i("xnapppresales", "uploadReponse: " + uploadReponse);

						clientRequest[4] = new PropertyInfo();
						clientRequest[4].setName("LogFilePath");
						clientRequest[4].setValue(uploadReponse);
						clientRequest[5] = new PropertyInfo();
						clientRequest[5].setName("FileByteArray");
						clientRequest[5].setValue(null);


					} else {
						// Returning on an empty S3 response skips the service call and the delete
						// below, so the log file stays on disk.
						return methodResponse;
					}
				} else {
					// Set file content
					String imageBase64Data = Base64.encodeToString(Files.toByteArray(logFile), Base64.DEFAULT);
					clientRequest[4] = new PropertyInfo();
					clientRequest[4].setName("LogFilePath");
					clientRequest[4].setValue("");
					clientRequest[5] = new PropertyInfo();
					clientRequest[5].setName("FileByteArray");
					clientRequest[5].setValue(imageBase64Data);

				}


				try {

					// A failing service call is caught here so the file is still deleted
					// afterwards; methodResponse then stays "".
					methodResponse = client.callService("UploadLogDetailsV1", clientRequest);
				}catch (Exception ex){
					Log.i("xnapppresales", "uploadReponse2: " + methodResponse);
					AppLogger.logException("uploadLog->serviceCall", ex, getClass().getSimpleName());
				}
				Log.i("xnapppresales", "uploadReponse2: " + methodResponse);

				//Delete the file now
				logFile.delete();


			}// End if(logFile.exists())
		} // End try
		catch (Exception ex) {
		}

		return methodResponse;
	}
	// ------------------------------------Get Application Upgrade Path -----------------------------//
	public String getApplicationUpgradePath()
	{
		// Returns "" on failure; the only parameter is the device-details JSON from
		// getDeviceDetails.
		String upgradePath = "";
		try{
			PropertyInfo[] clientRequest = new PropertyInfo[1];
			
			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("strDataDetails");
			clientRequest[0].setValue(getDeviceDetails());

            upgradePath = client.callService("GetXnappApplicationUpgradePathV1", clientRequest);
		}
		catch(Exception ex)
		{
			AppLogger.logException("GetXnappApplicationUpgradePath", ex, context.getClass().getName());
			upgradePath = "";
		}
		
		return upgradePath;
	}
	
	/**
	 * Builds {"Data":{...}} with app, device and hardware facts; any exception, such as a missing
	 * package name, yields "{}" because dataObject is attached to responseObject only as the last
	 * step.
	 */
	public final String getDeviceDetails()
	{
		JSONObject responseObject = new JSONObject();
		
		try
		{	
			JSONObject dataObject = new JSONObject();
			
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(mi);
	        
	        // Bytes to whole MiB by integer division: 4294967296 bytes gives 4096, and 1572864
	        // gives 1, dropping the remainder.
	        long totalRAM = mi.totalMem/1048576L;
	        long availRAM = mi.availMem/1048576L;
	        
	        // Storage totals come as doubles from AppUtils and are put in the JSON unchanged.
	        double totalStorage = AppUtils.getTotalInternalStorageMb();

	    	double estimatedStorage = AppUtils.getAvailableInternalMemoryMb();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    	windowManager.getDefaultDisplay().getMetrics(dm);
	    	int width = dm.widthPixels;
	    	int height = dm.heightPixels;
	    	
	        // Formatted as width, then " x ", then height, for example "1080 x 2340".
	        String screenSize = width + " x " + height;
			
			dataObject.put("DeviceDBType", 2);
			dataObject.put("SQLConnectionName", AppConfig.sqlConnectionName);
			dataObject.put("SerialNumber", AppConfig.deviceId);
			dataObject.put("ApkVersionNo", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			dataObject.put("ConfigVersionNo", AppConfig.appConfigVersion);
			dataObject.put("TransactionID", AppConfig.transactionKey);
			dataObject.put("device_model", Build.MODEL);
			dataObject.put("device_brand", Build.BRAND);
			dataObject.put("os_version", Build.VERSION.RELEASE);
			dataObject.put("total_ram", totalRAM);
			dataObject.put("avbl_ram", availRAM);
			dataObject.put("avbl_storage_mem", estimatedStorage);
			// Root state is sent as 1 or 0 rather than a JSON boolean.
			dataObject.put("is_rooted", DeviceSecurity.isRooted()?1:0);
			dataObject.put("screen_size", screenSize);
			dataObject.put("total_storage", totalStorage);
			// battery_level is whatever AppUtils.batteryLevel held last; it is not read fresh
			// here.
			dataObject.put("battery_level", AppUtils.batteryLevel);
			
			responseObject.put("Data", dataObject);
		}
		catch(Exception ex)
		{
			AppLogger.logException("getDeviceDetails", ex, context.getClass().getName());
		}
		
		return responseObject.toString();
	}
	
	  /**
	   * Only constructor: it stores the context and builds the shared client from the three given
	   * arguments, so every call through client targets that endpoint.
	   */
	  public SyncManager(Context context, String urlStr, String namespace, String methodName) {

	 		this.context = context;
	 		client = new WebServiceCaller(urlStr,namespace,methodName);
		}

	//PrepareDownloadDBPathBySupervisor
	public String prepareDownloadDbPathBySupervisor(String sqlConnectionName, String deviceId, String deviceTimeSyncKey)
	{
		// Returns "" on failure; the request matches prepareDownloadDbPath with one extra
		// SupervisorID parameter.
		String downloadRef = "";

		try
		{
			PropertyInfo[] requestObj = new PropertyInfo[6];
			
			requestObj[0] = new PropertyInfo();
			requestObj[0].setName("DeviceDBType");
			requestObj[0].setValue(Integer.valueOf(2));
			requestObj[1] = new PropertyInfo();
			requestObj[1].setName("SQLConnectionName");
			requestObj[1].setValue(sqlConnectionName);
			byte[] data = deviceId.getBytes("UTF-8");
			
			requestObj[2] = new PropertyInfo();
			requestObj[2].setName("DeviceID");
			requestObj[2].setValue(deviceId);
			
			String signedBase64Device;

			if(LocationConfig.getTableCount() == 1)
			{
				String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				byte[] privateKeyBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);

				signedBase64Device = Base64.encodeToString(CryptoUtil.signWithRsaMd5(data, keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes))), Base64.DEFAULT);

			}
			else
			{
				signedBase64Device = "";
			}
			
			requestObj[3] = new PropertyInfo();
			requestObj[3].setName("DeviceIDSigned");
			requestObj[3].setValue(signedBase64Device);
			
			requestObj[4] = new PropertyInfo();
			requestObj[4].setName("DeviceTimeSyncKey");
			requestObj[4].setValue(deviceTimeSyncKey);

			requestObj[5] = new PropertyInfo();
			requestObj[5].setName("SupervisorID");
			// SupervisorID comes from the static RouteList.selectedRouteId, so that value must be
			// set before this is called.
			requestObj[5].setValue(Integer.valueOf(RouteList.selectedRouteId));

			downloadRef = client.callService("PrepareDownloadDBPathBySupervisor", requestObj);
		}
		catch (Exception ex)
		{	
			AppLogger.logException("DownloadDataBySupervisor", ex, SyncManager.class.getSimpleName());
		}
		return downloadRef;
	}
//--------------UpdatePromotionQuota---------//

	public String updatePromotionQuota(int quotaUploadMode)
	{
		try
		{
			// Logs a trace entry at level 5 before the request is built.
			AppLogger.writeTaggedLog("updatePromotionQuota", this.getClass().getName(), 5, "TRACE");

			PropertyInfo[] clientRequest = {new PropertyInfo()};
			clientRequest[0].setName("strDataDetails");

			//set parameters for datatransfer request
			String detailsRequest = buildLocationPromoQuotaJson(quotaUploadMode);
			// The value is set before the null check; when the builder returns null nothing is
			// sent and "0" is returned.
			clientRequest[0].setValue(detailsRequest);

			if (detailsRequest != null)
			{
				AppLogger.writeTaggedLog("updatePromotionQuota , Req Data: "+detailsRequest, this.getClass().getName(), 5, "TRACE");
								
                // The reply is returned directly; "0" results from a null body or any exception.
                return client.callService("UpdatePromotionQuota", clientRequest);
			}
		}
		catch (Exception ex)
		{
            AppLogger.logException("updatePromotionQuota", ex, SyncManager.class.getSimpleName());
		}
		return "0";
	}

	/**
	 * Builds {"data":{...}} with both quota arrays; returns null only when both arrays are null,
	 * and "{}" if an exception happens before data is attached.
	 */
	public final String buildLocationPromoQuotaJson(int quotaUploadMode)
	{
		JSONObject responseObject = new JSONObject();
		try
		{
			AppLogger.writeTaggedLog("getLocationPromoQuotaJson", this.getClass().getName(), 5, "TRACE");
			JSONArray locationQuotaJSonArray = PromotionQueries.getLocationPromoQuotaJson(context);
			JSONArray customerQuotaJSonArray = PromotionQueries.getCustomerPromotionQuotaJson(context, quotaUploadMode);

			// If just one array is null, JSONObject.put with a null value drops that key, so the
			// JSON carries only the other array.
			if (locationQuotaJSonArray == null && customerQuotaJSonArray == null)
			{
				return null;
			}

			JSONObject resultJson = new JSONObject();
			// Connection name, customer ID and location ID are added alongside both quota arrays.
			resultJson.put("connection_name", AppConfig.sqlConnectionName);

			resultJson.put("customer_id", CustomerData.getCustomerId());
			resultJson.put("location_id", LocationConfig.getLocationId());
			resultJson.put("LocationPromotionQuota", locationQuotaJSonArray);
			resultJson.put("CustomerPromotionQuota", customerQuotaJSonArray);
			responseObject.put("data", resultJson);
		}

		catch (Exception ex)
		{
            AppLogger.logException("getLocationPromoQuotaJson", ex, context.getClass().getName());
		}
		return responseObject.toString();
	}
	//-------------getShortenedUrl---------//
	public String getShortenedUrl(String longUrl)
	{
		try
		{
			// Returns the input unchanged unless the reply is non-null, non-empty and contains
			// "http"; an error text, "" or any exception keeps longUrl.
			PropertyInfo[] clientRequest = {new PropertyInfo()};
			clientRequest[0].setName("LongURL");
			clientRequest[0].setValue(longUrl);

			String shortUrl = client.callService("GetShortenedURL", clientRequest);
			if (shortUrl != null && !shortUrl.equals("") && shortUrl.contains("http"))
			{
				longUrl = shortUrl;
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("getShortenedURL", ex, SyncManager.class.getSimpleName());
		}
		return longUrl;
	}
	//-------------getLocationPromotionQuota---------//
	public String getLocationPromotionQuota()
	{
		// Returns "" on failure, otherwise the reply, which is also written to the trace log.
		String methodResponse = "";

		try
		{
			AppLogger.writeTaggedLog("getLocationPromotionQuota", this.getClass().getName(), 5, "TRACE");

			PropertyInfo[] clientRequest = {new PropertyInfo()};
			clientRequest[0].setName("strDataDetails");
			clientRequest[0].setValue(buildPromotionQuotaDetails());

            methodResponse = client.callService("GetLocationPromotionQuota", clientRequest);

			AppLogger.writeTaggedLog("GetLocationPromotionQuota , Response Data: "+methodResponse, this.getClass().getName(), 5, "TRACE");


		}
		catch (Exception ex)
		{
            AppLogger.logException("getLocationPromotionQuota", ex, context.getClass().getName());
		}
		return methodResponse;
	}
	/**
	 * Builds {"data":{...}} with location, customer, route number, last quota sync time from the
	 * config value LAST_PROMOTIONQUOTA_SYNC_TIME and connection name; "{}" if any step throws
	 * before data is attached.
	 */
	public final String buildPromotionQuotaDetails()
	{
		JSONObject responseObject = new JSONObject();

		try
		{
			AppLogger.writeTaggedLog("getPromotionQuotaDetails", this.getClass().getName(), 5, "TRACE");
			JSONObject resultJson = new JSONObject();
			resultJson.put("location_id", LocationConfig.getLocationId());
			resultJson.put("customer_id", CustomerData.getCustomerId());
			resultJson.put("route_number", RouteControlDao.getRouteNumber());
			resultJson.put("last_synctime", AppUtils.getConfigValue("LAST_PROMOTIONQUOTA_SYNC_TIME", context));
			resultJson.put("connection_name", AppConfig.sqlConnectionName);
			responseObject.put("data", resultJson);
			AppLogger.writeTaggedLog("getPromotionQuotaDetails:data:" + responseObject.toString(), this.getClass().getName(), 5, "TRACE");

		}
		catch (Exception ex)
		{
			AppLogger.logException("getPromotionQuotaDetails", ex, context.getClass().getName());
		}
		return responseObject.toString();

	}

	//get Multi Locations for route starts
	public String getMultiLocationRoutes() {

		// Returns "0" on failure; the device is named by AppUtils.getDeviceId2() under
		// AltDeviceID, the same value authenticateDeviceLicense sends as LicenseKey.
		String methodResult = "0";

		try {
			PropertyInfo[] clientRequest = new PropertyInfo[3];

			//set parameters for datatransfer request
			clientRequest[0] = new PropertyInfo();
			clientRequest[0].setName("DeviceDBType");
			clientRequest[0].setValue(Integer.valueOf(2));
			clientRequest[1] = new PropertyInfo();
			clientRequest[1].setName("SQLConnectionName");
			clientRequest[1].setValue(AppConfig.sqlConnectionName);

			clientRequest[2] = new PropertyInfo();
			clientRequest[2].setName("AltDeviceID");
			clientRequest[2].setValue(AppUtils.getDeviceId2());

			methodResult = client.callService("GetMultiLocationRoutes", clientRequest);

		} catch (Exception ex) {

			AppLogger.logException("GetMultiLocationRoutes",
					ex, SyncManager.class.getSimpleName());
			methodResult = "0";
		}
		return methodResult;
	}
	//get Multi Locations for route ends

	//---------------------------Upload Media Files-------------------------------//
	// mediaType: 1 POD, 2 digital photo, 3 survey, 4 asset, 5 task, 6 task thumbnail
	public boolean fullMediaUpload(int mediaType)
	{
		// True when no rows are listed or when every listed entry is skipped or uploaded; false as
		// soon as one upload fails, which stops the loop and leaves the later files untouched.
		boolean uploadStatus = false;
		try
		{
			String mediaName;
			File backupFolder;
			ArrayList<MediaFile> mediaFiles;
			// Types 1 and 2 read the same transaction rows and types 5 and 6 the same task rows;
			// the type then picks which path column of each row is uploaded.
			switch (mediaType)
			{
				case 1:
					mediaName = "POD";
					backupFolder = new File(AppConstants.basePath + "/PODBackup/");
					mediaFiles = getTransactionImageFiles();
					break;
				case 2:
					mediaName = "Digital photo";
					backupFolder = new File(AppConstants.basePath + "/DigitalPhotoBackup/");
					mediaFiles = getTransactionImageFiles();
					break;
				case 3:
					mediaName = "Survey";
					backupFolder = new File(AppConstants.basePath + "/SurveytBackup/");
					mediaFiles = getSurveyFiles();
					break;
				case 4:
					mediaName = "Asset";
					backupFolder = new File(AppConstants.basePath + "/AssetBackup/");
					mediaFiles = getAssetFiles();
					break;
				case 5:
					mediaName = "Task";
					backupFolder = new File(AppConstants.basePath + "/MediaBackup/");
					mediaFiles = getTaskFiles();
					break;
				case 6:
					mediaName = "Task Thumb";
					backupFolder = new File(AppConstants.basePath + "/MediaBackup/");
					mediaFiles = getTaskFiles();
					break;
				default:
					mediaFiles = null;
					backupFolder = null;
					mediaName = "";
					break;
			}
			AppLogger.logWithTag("Upload " + mediaName + " started with routekey - " + RouteControlDao.getRouteKey(), getClass().getName());
			// The backup folder is created when absent; this runs even when there is nothing to
			// upload.
			if (!backupFolder.isDirectory() && !backupFolder.exists())
			{
				backupFolder.mkdirs();
			}
			// No rows counts as success.
			if (mediaFiles == null || mediaFiles.size() == 0)
			{
				return true;
			}
			Iterator<MediaFile> iterator = mediaFiles.iterator();
			while (iterator.hasNext())
			{
				MediaFile mediaFile = iterator.next();
				File mediaPath;
				// Type 2 uses the digital photo path, type 6 the thumbnail path, and all others
				// getFilePath(); a null path is skipped and counted as success.
				if (mediaType == 2)
				{
					if (mediaFile.getDigitalPhotoPath() == null)
					{
						uploadStatus = true;
						continue;
					}
					mediaPath = new File(mediaFile.getDigitalPhotoPath());
				}
				else if (mediaType == 6)
				{
					if (mediaFile.getThumbnailPath() == null)
					{
						uploadStatus = true;
						continue;
					}
					mediaPath = new File(mediaFile.getThumbnailPath());
				}
				else
				{
					if (mediaFile.getFilePath() == null)
					{
						uploadStatus = true;
						continue;
					}
					mediaPath = new File(mediaFile.getFilePath());
				}
				long length = mediaPath.length();
				// Missing or zero-length files are skipped as successes, and their rows keep the
				// local path because no update is made for them.
				if (!mediaPath.exists() || length <= 0L)
				{
					uploadStatus = true;
					AppLogger.logWithTag("File Not Found: " + mediaFile.getFilePath(), getClass().getName());
					continue;
				}
				try
				{
					String fileName;
					if (mediaType == 2)
					{
						// File name is the text after the last "/"; a path ending in
						// "/POD/img_7.jpg" gives "img_7.jpg", and a path with no "/" is used whole
						// since lastIndexOf gives -1.
						fileName = mediaFile.getDigitalPhotoPath().substring(mediaFile.getDigitalPhotoPath().lastIndexOf("/") + 1);
					}
					else if (mediaType == 6)
					{
						fileName = mediaFile.getThumbnailPath().substring(mediaFile.getThumbnailPath().lastIndexOf("/") + 1);
					}
					else
					{
						fileName = mediaFile.getFilePath().substring(mediaFile.getFilePath().lastIndexOf("/") + 1);
					}
					//Keep a backup copy of the file
					try
					{
						// The copy to the backup folder is best effort; a failed copy is logged
						// and the upload goes on.
						Files.copy(mediaPath, new File(backupFolder, fileName));
					}
					catch (Exception ex)
					{
						AppLogger.logException("fullMediaUpload->Copying BackupFile", ex, getClass().getSimpleName());
					}
					String imageUrl;
					// Code format 1 sends the file to S3; an empty URL from S3Uploader ends the
					// whole run with false.
					if (LocationConfig.getCodeFormat() == 1)
					{
						imageUrl = new S3Uploader().uploadImage(mediaPath.getPath(), fileName);
						if (imageUrl.equals(""))
						{
							uploadStatus = false;
							AppLogger.logWithTag("Upload " + mediaName + " Failed: " + fileName, getClass().getName());
							return false;
						}
						AppLogger.logWithTag("S3 Upload " + mediaName + " response URL: " + imageUrl, getClass().getName());
						uploadStatus = true;
						// With shortening mode 0 the S3 URL goes through getShortenedUrl, which
						// hands back the original on failure, so imageUrl is not replaced by an
						// empty string here.
						if (LocationConfig.getUrlShorteningMode() == 0)
						{
							String shortUrl = getShortenedUrl(imageUrl);
							AppLogger.logWithTag("getShortenedURL: " + mediaName + " ShortURL: " + shortUrl, getClass().getName());
							if (!shortUrl.equals(""))
							{
								imageUrl = shortUrl;
							}
						}
					}
					else
					{
						PropertyInfo[] clientRequest = new PropertyInfo[2];
						String imageBase64Data = Base64.encodeToString(Files.toByteArray(mediaPath), Base64.DEFAULT);
						clientRequest[0] = new PropertyInfo();
						clientRequest[0].setName("ImageFile");
						clientRequest[0].setValue(imageBase64Data);
						clientRequest[1] = new PropertyInfo();
						clientRequest[1].setName("ImageFileName");
						clientRequest[1].setValue(fileName);
						// Otherwise the file goes Base64-encoded to UploadImageV1, and a reply
						// without ".jpg" in it counts as failure and ends the run.
						imageUrl = client.callService("UploadImageV1", clientRequest);
						if (!imageUrl.contains(".jpg"))
						{
							uploadStatus = false;
							AppLogger.logWithTag("Upload " + mediaName + " Failed: " + fileName, getClass().getName());
							return false;
						}
						uploadStatus = true;
					}
					//Store the uploaded location against the record
					switch (mediaType)
					{
						// Types 1 and 2 update the same transaction row, choosing the
						// SignaturePath or DigitalPhotoPath column; 5 and 6 likewise choose
						// TaskURL or Thumbnail_TaskURL.
						case 1:
							MediaDao.updateTransactionImagePath(context, mediaFile.getRouteKey(), mediaFile.getVisitKey(), mediaFile.getTransactionKey(), imageUrl, "SignaturePath");
							break;
						case 2:
							MediaDao.updateTransactionImagePath(context, mediaFile.getRouteKey(), mediaFile.getVisitKey(), mediaFile.getTransactionKey(), imageUrl, "DigitalPhotoPath");
							break;
						case 3:
							MediaDao.updateSurveyResponsePath(context, mediaFile.getRouteKey(), mediaFile.getVisitKey(), mediaFile.getSurveyId(), mediaFile.getQuestionId(), imageUrl);
							break;
						case 4:
							MediaDao.updateAssetPhotoPath(context, mediaFile.getAssetId(), imageUrl);
							break;
						case 5:
							MediaDao.updateTaskMediaPath(context, mediaFile.getRouteKey(), mediaFile.getVisitKey(), mediaFile.getTaskId(), imageUrl, "TaskURL");
							break;
						case 6:
							MediaDao.updateTaskMediaPath(context, mediaFile.getRouteKey(), mediaFile.getVisitKey(), mediaFile.getTaskId(), imageUrl, "Thumbnail_TaskURL");
							break;
						default:
							break;
					}
					AppLogger.logWithTag("Upload " + mediaName + " Success: " + fileName, getClass().getName());
					// The local file is deleted only after its new location is stored, so a
					// failure before this point leaves the file in place for a later run.
					mediaPath.delete();
				}
				catch (Exception ex)
				{
					// Any exception for one file, a failed database update among them, ends the
					// run with false.
					AppLogger.logException("fullMediaUpload->UploadToS3", ex, getClass().getSimpleName());
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("fullMediaUpload", ex, SyncManager.class.getSimpleName());
		}
		return uploadStatus;
	}

	/**
	 * Each of these helpers turns one MediaDao cursor into MediaFile objects, one per row, closing
	 * the cursor in finally; an error mid-way returns the rows read so far, and a null or empty
	 * cursor gives an empty list.
	 */
	public final ArrayList<MediaFile> getAssetFiles()
	{
		ArrayList<MediaFile> mediaFiles = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = MediaDao.getAssetPhotos(context);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					MediaFile mediaFile = new MediaFile();
					mediaFile.setRouteKey(cursor.getInt(cursor.getColumnIndex("RouteKey")));
					mediaFile.setVisitKey(cursor.getInt(cursor.getColumnIndex("VisitKey")));
					mediaFile.setAssetId(cursor.getInt(cursor.getColumnIndex("AssetID")));
					// AssetPhotoPath becomes the file path that fullMediaUpload uploads for type
					// 4.
					mediaFile.setFilePath(cursor.getString(cursor.getColumnIndex("AssetPhotoPath")));
					mediaFiles.add(mediaFile);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("getAssetFiles", ex, getClass().getSimpleName());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mediaFiles;
	}

	/**
	 * Reads the transaction image rows used by both type 1 and type 2 uploads.
	 */
	public final ArrayList<MediaFile> getTransactionImageFiles()
	{
		ArrayList<MediaFile> mediaFiles = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = MediaDao.getTransactionImages(context);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					MediaFile mediaFile = new MediaFile();
					mediaFile.setRouteKey(cursor.getInt(cursor.getColumnIndex("RouteKey")));
					mediaFile.setVisitKey(cursor.getInt(cursor.getColumnIndex("VisitKey")));
					mediaFile.setTransactionKey(cursor.getInt(cursor.getColumnIndex("TransactionKey")));
					// SignaturePath fills getFilePath() for type 1, and DigitalPhotoPath a
					// separate field read for type 2.
					mediaFile.setFilePath(cursor.getString(cursor.getColumnIndex("SignaturePath")));
					mediaFile.setDigitalPhotoPath(cursor.getString(cursor.getColumnIndex("DigitalPhotoPath")));
					mediaFiles.add(mediaFile);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("getFilesPaths", ex, getClass().getSimpleName());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mediaFiles;
	}

	public final ArrayList<MediaFile> getSurveyFiles()
	{
		ArrayList<MediaFile> mediaFiles = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = MediaDao.getSurveyImages(context);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					MediaFile mediaFile = new MediaFile();
					mediaFile.setRouteKey(cursor.getInt(cursor.getColumnIndex("RouteKey")));
					mediaFile.setVisitKey(cursor.getInt(cursor.getColumnIndex("VisitKey")));
					mediaFile.setSurveyId(cursor.getInt(cursor.getColumnIndex("SurveyID")));
					mediaFile.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionID")));
					// The SurveyResponse column holds the file path used for type 3.
					mediaFile.setFilePath(cursor.getString(cursor.getColumnIndex("SurveyResponse")));
					mediaFiles.add(mediaFile);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("getSurveyFiles", ex, getClass().getSimpleName());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mediaFiles;
	}

	public final ArrayList<MediaFile> getTaskFiles()
	{
		ArrayList<MediaFile> mediaFiles = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = MediaDao.getTaskMedia(context);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					MediaFile mediaFile = new MediaFile();
					mediaFile.setRouteKey(cursor.getInt(cursor.getColumnIndex("RouteKey")));
					mediaFile.setVisitKey(cursor.getInt(cursor.getColumnIndex("VisitKey")));
					mediaFile.setTaskId(cursor.getInt(cursor.getColumnIndex("TaskID")));
					mediaFile.setSubTaskId(cursor.getString(cursor.getColumnIndex("SubTaskID")));
					// TaskURL becomes the file path for type 5 and Thumbnail_TaskURL the thumbnail
					// path for type 6.
					mediaFile.setFilePath(cursor.getString(cursor.getColumnIndex("TaskURL")));
					mediaFile.setThumbnailPath(cursor.getString(cursor.getColumnIndex("Thumbnail_TaskURL")));
					mediaFiles.add(mediaFile);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("getTaskFiles", ex, getClass().getSimpleName());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return mediaFiles;
	}

}
