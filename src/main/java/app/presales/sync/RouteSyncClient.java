/*
 * Wraps SOAP calls that push this device's route data to the server and fetch the download
 * database path. Each public method first asks fnCheckXnappActiveRoute whether the route for this
 * connection and device is active. Only then does it make its second call, passing DeviceDBType 2,
 * the connection name and either an XML payload or the device ID. Results come back as the
 * server's raw strings, and any exception is logged and turned into an empty string.
 */
package app.presales.sync;

import android.content.Context;

import app.background.WebServiceInvoker;
import app.data.CallSummaryDao;
import app.data.RouteSession;
import app.util.AppConfig;
import app.util.AppLogger;

import org.ksoap2.serialization.PropertyInfo;

public class RouteSyncClient {

    public WebServiceInvoker webService;

    public Context context;

    /**
     * The context is kept for the builders and DAOs created per call; the three URL strings go
     * only to the WebServiceInvoker.
     */
    public RouteSyncClient(Context context, String baseUrl, String wsdl, String endpoint) {
        this.context = context;
        webService = new WebServiceInvoker(baseUrl, wsdl, endpoint);
    }

    /**
     * Returns the server's midday-upload reply. It returns "" instead when the route is neither
     * Active nor NoJourneyPlan, when the built XML has no NewDataSet, or on any exception.
     */
    public String uploadMiddayData(String connectionName, String deviceId) {
        String retVal = "";
        try {
            PropertyInfo[] params = new PropertyInfo[2];
            params[0] = new PropertyInfo();
            params[0].setName("SQLConnectionName");
            params[0].setValue(connectionName);
            params[1] = new PropertyInfo();
            params[1].setName("astrSerialNumber");
            params[1].setValue(deviceId);
            String webServiceReturnValue = webService.callWebService("fnCheckXnappActiveRoute", params);

            if (webServiceReturnValue.equalsIgnoreCase("Active")
                    || webServiceReturnValue.equalsIgnoreCase("NoJourneyPlan")) {
                DataUploadBuilder uploadBuilder = new DataUploadBuilder(context);
                String uploadData = uploadBuilder.getMidDayUploadXml();
                // An XML without NewDataSet is taken as nothing to send, so no upload call is
                // made.
                if (uploadData.contains("NewDataSet")) {
                    params = new PropertyInfo[3];
                    params[0] = new PropertyInfo();
                    params[0].setName("DeviceDBType");
                    params[0].setValue(Integer.valueOf(2));
                    params[1] = new PropertyInfo();
                    params[1].setName("SQLConnectionName");
                    params[1].setValue(connectionName);
                    params[2] = new PropertyInfo();
                    params[2].setName("XmlString");
                    params[2].setValue(uploadData);
                    webServiceReturnValue = webService.callWebService("XnappMiddayUpload", params);
                    // Local midday data is deleted only when the upper-cased reply is exactly
                    // UPLOAD_SUCCESS; any other reply keeps the data for a later attempt.
                    if (webServiceReturnValue.toUpperCase().equals("UPLOAD_SUCCESS")) {
                        uploadBuilder.deleteMidDayUploadData();
                    }
                    retVal = webServiceReturnValue;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("MiddayUpload", e, getClass().getSimpleName());
        }
        return retVal;
    }

    /**
     * Unlike the midday upload, a route that is neither Active nor NoJourneyPlan returns the
     * status text itself, so callers can tell it apart from an empty "".
     */
    public String uploadFullData(String connectionName, String deviceId) {
        String retVal = "";
        try {
            // The call summary update runs before the route check, so it happens even when the
            // route then proves not uploadable or the check call throws.
            if (RouteSession.getRouteType() == 4) {
                CallSummaryDao callSummaryDao = new CallSummaryDao(context);
                callSummaryDao.updateCallSummaryDetails();
            }

            PropertyInfo[] params = new PropertyInfo[2];
            params[0] = new PropertyInfo();
            params[0].setName("SQLConnectionName");
            params[0].setValue(connectionName);
            params[1] = new PropertyInfo();
            params[1].setName("astrSerialNumber");
            params[1].setValue(deviceId);
            String webServiceReturnValue = webService.callWebService("fnCheckXnappActiveRoute", params);

            if (webServiceReturnValue.equalsIgnoreCase("Active")
                    || webServiceReturnValue.equalsIgnoreCase("NoJourneyPlan")) {
                String xmlString = new DataUploadBuilder(context).getFullUploadXml(RouteSession.getRouteKey());
                if (xmlString.contains("NewDataSet")) {
                    params = new PropertyInfo[3];
                    params[0] = new PropertyInfo();
                    params[0].setName("DeviceDBType");
                    params[0].setValue(Integer.valueOf(2));
                    params[1] = new PropertyInfo();
                    params[1].setName("SQLConnectionName");
                    params[1].setValue(connectionName);
                    params[2] = new PropertyInfo();
                    params[2].setName("XmlString");
                    params[2].setValue(xmlString);
                    webServiceReturnValue =
                            webService.callWebService("XnappFullUpload", params);
                    retVal = webServiceReturnValue;
                }
            } else {
                // The route is not uploadable; hand back the status reported by the server
                retVal = webServiceReturnValue;
            }
        } catch (Exception e) {
            AppLogger.logException("fullUpload", e, getClass().getSimpleName());
        }
        return retVal;
    }

    /**
     * Returns the database download location when the route is Active; otherwise it returns the
     * route check reply itself, or "" on exception.
     */
    public String getDownloadDbPath(String connectionName, String deviceId) {
        String retVal = "";
        try {
            PropertyInfo[] params = new PropertyInfo[2];
            params[0] = new PropertyInfo();
            params[0].setName("SQLConnectionName");
            params[0].setValue(connectionName);
            params[1] = new PropertyInfo();
            params[1].setName("astrSerialNumber");
            params[1].setValue(deviceId);
            String webServiceReturnValue = webService.callWebService("fnCheckXnappActiveRoute", params);

            // Only Active qualifies here; NoJourneyPlan, accepted by both uploads, falls through
            // and is returned as it stands.
            if (webServiceReturnValue.equalsIgnoreCase("Active")) {
                params = new PropertyInfo[3];
                params[0] = new PropertyInfo();
                params[0].setName("DeviceDBType");
                params[0].setValue(Integer.valueOf(2));
                params[1] = new PropertyInfo();
                params[1].setName("SQLConnectionName");
                params[1].setValue(connectionName);
                params[2] = new PropertyInfo();
                params[2].setName("DeviceID");
                params[2].setValue(deviceId);
                webServiceReturnValue =
                        webService.callWebService("GetXnappDownloadDBPath", params);

                // A relative .zip path is resolved against the web service host
                if (!webServiceReturnValue.toLowerCase().startsWith("http")
                        && webServiceReturnValue.toLowerCase().contains(".zip")) {
                    String[] baseUrl = AppConfig.webServiceUrl.split("/");
                    webServiceReturnValue = baseUrl[0] + "//" + baseUrl[2] + '/' + webServiceReturnValue;
                }
            }
            retVal = webServiceReturnValue;
        } catch (Exception e) {
            AppLogger.logException("DownloadData", e, RouteSyncClient.class.getSimpleName());
        }
        return retVal;
    }
}
