/*
 * Wraps one web-service caller and builds ksoap parameter arrays for three operations.
 * checkSyncStatus asks for a transaction's status, downloadSofData fetches SOF data and imports it
 * while holding the application's session lock, and uploadSofData sends compressed SOF JSON. When
 * LocationConfig.getTableCount() is 1, the requests are signed with an RSA key decoded from the
 * application's deviceId. An upload counts as successful only when checkSyncStatus, given the key
 * the upload returned, answers "1". Creating the client clears the two stored sync-key
 * preferences.
 */
package app.sync.transport;

import android.content.Context;
import android.util.Base64;

import app.background.WebServiceCaller;
import app.data.LocationConfig;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.Compressor;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.ksoap2.serialization.PropertyInfo;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class DeviceSyncClient {

    public WebServiceCaller syncClient;
    public Context context;
    public XnappPreSalesMain app;
    /**
     * Preference key names; the constructor writes "" under both.
     */
    public String sofTransactionKeyName = "SOFTransactionKey";
    public String sofTimeSyncKeyName = "SOFTimeSyncKey";


    public DeviceSyncClient(Context context, String wsEndPointUrl, String wsNamespace, String wsMethodName) {
        this.context = context;
        app = ((XnappPreSalesMain) context.getApplicationContext());
        syncClient = new WebServiceCaller(wsEndPointUrl, wsNamespace, wsMethodName);
        AppUtils.saveStringPref(sofTimeSyncKeyName, "", context);
        AppUtils.saveStringPref(sofTransactionKeyName, "", context);
    }


    /**
     * Sends five parameters. DeviceIDSigned is the Base64 signature of AppConfig.deviceId's UTF-8
     * bytes when the table count is 1, and "" otherwise. Returns the service's raw string, or "-1"
     * on any exception.
     */
    public String checkSyncStatus(String transKey) {
        try {

            String base64Signature = "";
            byte[] signature;

            byte[] devId = AppConfig.deviceId.getBytes("UTF-8");

            PropertyInfo socType = new PropertyInfo();

            PropertyInfo[] parameters = new PropertyInfo[5];
            parameters[0] = new PropertyInfo();
            parameters[0].setName("TransactionID");
            parameters[0].setValue(transKey);
            parameters[1] = new PropertyInfo();
            parameters[1].setName("SQLConnectionName");
            parameters[1].setValue(AppConfig.sqlConnectionName);
            parameters[2] = new PropertyInfo();
            parameters[2].setName("DeviceID");
            parameters[2].setValue(AppConfig.deviceId);

            if (LocationConfig.getTableCount() == 1) {

                // The application's deviceId is Base64-decoded and read as a PKCS#8 RSA private
                // key.
                String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

                KeyFactory kf = KeyFactory.getInstance("RSA");
                byte[] encodePK = Base64.decode(base64PrivateKey, Base64.DEFAULT);
                PrivateKey pkk = kf.generatePrivate(new PKCS8EncodedKeySpec(encodePK));
                signature = CryptoUtil.signWithRsaMd5(devId, pkk);
                base64Signature = Base64.encodeToString(signature, Base64.DEFAULT);
            }

            parameters[3] = new PropertyInfo();
            parameters[3].setName("DeviceIDSigned");
            parameters[3].setValue(base64Signature);
            socType.setName("SyncType");
            // SyncType is always 7 here.
            socType.setValue(7);
            parameters[4] = socType;

            String resultStr = syncClient.callWebService("GetXnappSyncStatus", parameters);
            return resultStr;
        } catch (Exception exe) {
            FileLogger.logException("checkSyncTransKeyStatus", exe,DeviceSyncClient.class.getSimpleName());
            return "-1";
        }
    }

    /**
     * Returns the importer's result. It returns false when the response is empty or contains
     * "anyType{}", and also when any exception occurs, including a null response.
     */
    public boolean downloadSofData(String sqlConnectionName, int routeNumber) {

        try {
            PropertyInfo[] paramters = new PropertyInfo[2];

            paramters[0] = new PropertyInfo();
            paramters[0].setName("SQLConnectionName");
            paramters[0].setValue(sqlConnectionName);
            paramters[1] = new PropertyInfo();
            paramters[1].setName("aintRouteNumber");
            paramters[1].setValue(routeNumber);

            String resultStr = syncClient.callWebService("GetSOFData", paramters);


            if (!resultStr.equals("") && !resultStr.contains("anyType{}")) {
                SofXmlImporter processor = new SofXmlImporter(context);
                // lock() blocks until the session lock is free, so the import never overlaps other
                // holders.
                app.sessionLock.lock();
                return processor.importSofXml(resultStr);
            }

        } catch (Exception e) {
            FileLogger.logException("downloadSOFData", e, getClass().getSimpleName());
            return false;
        } finally {
            // Unlocks only if this thread holds the lock, so failures before lock() do not release
            // a lock taken elsewhere.
            if (app.sessionLock.isHeldByCurrentThread())
                app.sessionLock.unlock();
        }
        return false;
    }

    /**
     * Returns true only when an upload happened and the follow-up status is "1". It returns false
     * when there is no data, on a different status, or on an exception.
     */
    public boolean uploadSofData(String sqlConnectionName, String xmlData, String timeSyncKey) {
        try {
            SofXmlImporter processor = new SofXmlImporter(context);

            // The payload is rebuilt from local data by the importer, not taken from xmlData.
            String sofData = processor.buildSofJson();

            Compressor compressor = new Compressor();

            PrivateKey pk = null;
            byte[] signature;
            String base64Signature = "";

            // Skips the upload when the JSON lacks NewDataSet or exactly equals the empty-header
            // form.
            if (sofData.contains("NewDataSet") == true && !sofData.equals("{ \"NewDataSet\": [ {\"RtSOFHeader\":[]}]}")) {

                FileLogger.logTrace("SOF Data Upload: " + sofData);
                PropertyInfo deviceDBType = new PropertyInfo();
                PropertyInfo xmlKeyTime = new PropertyInfo();

                PropertyInfo[] parameters = new PropertyInfo[7];
                parameters[0] = new PropertyInfo();
                parameters[0].setName("DeviceDBType");
                parameters[0].setValue(2);
                parameters[1] = new PropertyInfo();
                parameters[1].setName("SQLConnectionName");
                parameters[1].setValue(sqlConnectionName);
                parameters[2] = new PropertyInfo();
                parameters[2].setName("DeviceID");
                parameters[2].setValue(AppConfig.deviceId);
                parameters[3] = new PropertyInfo();
                parameters[3].setName("XmlString");
                // The JSON is compressed and then Base64-encoded.
                parameters[3].setValue(Base64.encodeToString(compressor.compress(sofData), Base64.DEFAULT));

                if (LocationConfig.getTableCount() == 1) {

                    String base64PrivateKey = ((XnappPreSalesMain) context.getApplicationContext()).deviceId;

                    KeyFactory kf = KeyFactory.getInstance("RSA");
                    byte[] encodePK = Base64.decode(base64PrivateKey, Base64.DEFAULT);
                    pk = kf.generatePrivate(new PKCS8EncodedKeySpec(encodePK));

                    // The signature covers the UTF-8 bytes of the xmlData argument.
                    signature = CryptoUtil.signWithRsaMd5(xmlData.getBytes("UTF-8"), pk);
                    base64Signature = Base64.encodeToString(signature, Base64.DEFAULT);

                }

                parameters[4] = new PropertyInfo();
                parameters[4].setName("XmlStringSigned");
                parameters[4].setValue(base64Signature);
                deviceDBType.setName("uploadType");
                // Despite the variable name, this parameter is uploadType with the value 7.
                deviceDBType.setValue(7);
                parameters[5] = deviceDBType;
                xmlKeyTime.setName("DeviceTimeSyncKey");
                xmlKeyTime.setValue(timeSyncKey);
                parameters[6] = xmlKeyTime;

                String resultStr = syncClient.callWebService("XnappUploadCompressed", parameters);

                // The upload's reply is passed on as the transaction key for the status check.
                String socStatus = checkSyncStatus(resultStr);

                if (socStatus.equals("1"))
                    return true;
                else
                    return false;
            }
        } catch (Exception exe) {
            FileLogger.logException("setSOFDataStatus", exe, getClass().getSimpleName());
        }
        return false;
    }


}
