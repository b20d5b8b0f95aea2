/*
 * Calls SOAP 1.1 operations through ksoap2 and returns the reply as a string. callWebService
 * builds a request in the namespace with the given properties, marks the envelope as .NET style
 * and passes it to invoke. invoke posts it to endpoint, using url plus the operation name as the
 * SOAP action. On failure invoke does not throw but returns an integer code, which reaches callers
 * as text such as "26".
 */
package app.background;

import app.util.AppConfig;
import app.util.AppLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceCaller {

    /**
     * Used only as the prefix of the SOAP action, not as an address; endpoint is the address the
     * request is posted to.
     */
    public String 	url = "";
    public String 	namespace = "";
    public String 	endpoint = "";


    public WebServiceCaller(String aURL, String aNameSpace, String aEndpoint) {
        url = aURL;
        namespace = aNameSpace;
        endpoint = aEndpoint;
    }


    public Object invoke(
            String pSoapNamespace,
            String pSoapAction,
            SoapSerializationEnvelope pSoapEnvelope) {

        Object aInvokeResponse = null;

        // The timeout setting is in minutes and is converted to milliseconds: a value of 2 gives 2
        // * 60 * 1000 = 120000.
        HttpTransportSE aRequest = new HttpTransportSE(
                endpoint,
                AppConfig.webServiceCallTimeout * 60 * 1000);

        aRequest.debug = false; // debug off

        try {
            aRequest.call(pSoapNamespace + pSoapAction, pSoapEnvelope);
            aInvokeResponse = pSoapEnvelope.getResponse();
        }
        catch (UnknownHostException ex) {
            // The four network exceptions are caught before IOException because they are
            // subclasses of it. Host and connection failures give 26, a malformed URL gives 25,
            // and a timeout gives 27. Other I/O errors give 31; parse errors and any other
            // exception give 27.
            AppLogger.logException("UnknownHostException call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 26;
        }
        catch (ConnectException ex) {
            AppLogger.logException("ConnectException call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 26;
        }
        catch (MalformedURLException ex) {
            AppLogger.logException("MalformedURLException call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 25;
        }
        catch (SocketTimeoutException ex) {
            AppLogger.logException("SocketTimeoutException call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 27;
        }
        catch (IOException ex) {
            AppLogger.logException("IOException call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 31;
        }
        catch (XmlPullParserException ex) {
            AppLogger.logException("XmlPullParserException call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 27;
        }
        catch (Exception ex) {
            AppLogger.logException("Exception call : " + pSoapAction,ex,WebServiceCaller.class.getSimpleName());
            aInvokeResponse = 27;
        }

        return aInvokeResponse;
    }

    /**
     * Never throws. A null response gives an empty string, and an exception while building the
     * request is logged and also gives an empty string. Null params send the operation with no
     * properties.
     */
    public String callWebService(String callStorProc,PropertyInfo[] params) {
        SoapObject request;
        String strResponse = "";
        Object response = null;
        try{
            request = new SoapObject(namespace, callStorProc);

            if (params != null) {
                for(int i=0;i<params.length;i++) {
                    request.addProperty(params[i]);
                }
            }

            AppLogger.logWithTag("Calling Webservice " +callStorProc,this.getClass().getSimpleName());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            response = invoke(url, callStorProc, envelope);

            if(response != null) {
                strResponse = String.valueOf(response);
            }


            AppLogger.logWithTag("Webservice call " + callStorProc + " Response " + strResponse,getClass().getSimpleName());

        }
        catch(Exception e){
            AppLogger.logException("Calling webservice " + callStorProc, e,WebServiceCaller.class.getSimpleName());
        }
        return strResponse;
    }

    /**
     * Delegates straight to callWebService with the same arguments.
     */
    public String callService(String callStorProc, PropertyInfo[] params) {
        return callWebService(callStorProc, params);
    }

}
