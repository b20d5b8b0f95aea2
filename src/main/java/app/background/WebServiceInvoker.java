/*
 * Calls SOAP 1.1 operations through ksoap2 in the same way as WebServiceCaller, but a failure
 * yields no code. invoke logs any exception and returns null, and callWebService turns a null
 * reply into an empty string. Callers therefore see "" both for a failed call and for an empty
 * response. The SOAP action is url plus the operation name, while endpoint is the address posted
 * to.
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

public class WebServiceInvoker {


	public String 	url = "";
	public String 	namespace = "";
	public String 	endpoint = "";

	
	public WebServiceInvoker(String aURL, String aNameSpace, String aEndpoint) {
		url = aURL;
		namespace = aNameSpace;
		endpoint = aEndpoint;
	}
	

	public Object invoke(
							String pSoapNamespace, 
							String pSoapAction, 
							SoapSerializationEnvelope pSoapEnvelope) {
		
		Object aInvokeResponse = null;
		
		// webServiceCallTimeout is in minutes; a value of 3, for example, becomes 3 * 60 * 1000 =
		// 180000 ms.
		HttpTransportSE aRequest = new HttpTransportSE(
							endpoint, 
							AppConfig.webServiceCallTimeout * 60 * 1000);
		
		aRequest.debug = false; // debug off

		try {
			aRequest.call(pSoapNamespace + pSoapAction, pSoapEnvelope);
			aInvokeResponse = pSoapEnvelope.getResponse();
		} 
		catch (UnknownHostException ex) {
            // Each failure is logged with its exception type and the operation name, and the
            // response stays null.
            AppLogger.logException("UnknownHostException call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		} 
		catch (ConnectException ex) {
            AppLogger.logException("ConnectException call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		} 
		catch (MalformedURLException ex) {
            AppLogger.logException("MalformedURLException call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		} 
		catch (SocketTimeoutException ex) {
            AppLogger.logException("SocketTimeoutException call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		}
		catch (IOException ex) {
            AppLogger.logException("IOException call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		} 
		catch (XmlPullParserException ex) {
            AppLogger.logException("XmlPullParserException call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		} 
		catch (Exception ex) {
            AppLogger.logException("Exception call : " + pSoapAction,ex,WebServiceInvoker.class.getSimpleName());
		}
		 
		
		return aInvokeResponse;
	}


    /**
     * Adds params to the request in array order, or none when params is null. The reply comes back
     * as text through String.valueOf, or as an empty string on failure.
     */
    public String callWebService(String callStorProc, PropertyInfo[] params) {
        SoapObject request;
        String strResponse = "";
        try{
            request = new SoapObject(namespace, callStorProc);

            if (params != null) {
                for(int i=0;i<params.length;i++) {
                    request.addProperty(params[i]);
                }
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            Object response = invoke(url, callStorProc, envelope);

            if(response != null) {
                strResponse = String.valueOf(response);
            }
            // Logged for every call that gets this far, including calls where invoke failed and
            // the response is empty.
            AppLogger.logWithTag("Webservice call successful with strResponse " + strResponse,getClass().getSimpleName());

        }
        catch(Exception e){
            AppLogger.logException("Calling webservice " + callStorProc, e,WebServiceInvoker.class.getSimpleName());
        }
        return strResponse;
    }

}
