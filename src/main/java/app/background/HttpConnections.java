/*
 * Probes a URL with one GET request and reports the outcome as a localized label. The result is
 * the passed label for HTTP 200, the failed label followed by the server's response message for
 * any other code, and the bare failed label when an exception occurs. AutoUploadThread compares
 * the result with the passed label, so only an exact 200 counts as reachable.
 */
package app.background;

import android.content.Context;

import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpConnections {

    public static String checkConnection(String urlValue, Context context) {

        HttpURLConnection conn = null;
        String serviseStatus = null;
        try {
            URL url1 = new URL(urlValue);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");
            // Bounds the connect and read phases, so a server that accepts but never answers
            // cannot block getResponseCode indefinitely.
            conn.setConnectTimeout(1000 * 30);
            conn.setReadTimeout(1000 * 30);
            int responseCode = conn.getResponseCode();
            // Any other status, including other 2xx codes, is treated as a failure; a null
            // response message is appended as the text "null" by string concatenation.
            if (responseCode == 200)
                serviseStatus = context.getString(R.string.LblText_InternetPassed);
            else
                serviseStatus = context.getString(R.string.LblText_InternetFailed) + conn.getResponseMessage();

        } catch (UnknownHostException e) {
            // Every catch maps its exception to the same bare failed label and differs only in the
            // log message, which includes the URL.
            serviseStatus = context.getString(R.string.LblText_InternetFailed);
            FileLogger.logException("UnknownHostException sendRequest " + urlValue, e, "HttpConnections");
        } catch (ConnectException e) {
            serviseStatus = context.getString(R.string.LblText_InternetFailed);
            FileLogger.logException("ConnectException sendRequest " + urlValue, e, "HttpConnections");
        } catch (MalformedURLException e) {
            serviseStatus = context.getString(R.string.LblText_InternetFailed);
            FileLogger.logException("MalformedURLException sendRequest " + urlValue, e, "HttpConnections");
        } catch (ConnectTimeoutException e) {
            serviseStatus = context.getString(R.string.LblText_InternetFailed);
            FileLogger.logException("ConnectTimeoutException sendRequest " + urlValue, e, "HttpConnections");
        } catch (IOException e) {
            serviseStatus = context.getString(R.string.LblText_InternetFailed);
            FileLogger.logException("IOException sendRequest " + urlValue, e, "HttpConnections");
        } catch (Exception e) {
            serviseStatus = context.getString(R.string.LblText_InternetFailed);
            FileLogger.logException("Exception sendRequest " + urlValue, e, "HttpConnections");
        } finally {
            // Runs on every path, including when getResponseCode throws, so the connection opened
            // above is released.
            if (conn != null)
                conn.disconnect();
        }
        return serviseStatus;
    }
}
