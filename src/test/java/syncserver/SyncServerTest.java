package syncserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The sync server stand-in, called through the ksoap2 stand-in the way WebServiceCaller calls it:
 * a full download, an upload of an order request and the order's fulfilment (SOF) download.
 */
public class SyncServerTest {
    private static final String NS = "http://rt6.vendor.example/";
    private SyncServer server;

    @Before
    public void start() throws Exception {
        server = SyncServer.start(0, Files.createTempDirectory("syncserver").toFile());
    }

    @After
    public void stop() {
        server.stop();
    }

    private Object call(String method, Object... nameValues) throws Exception {
        SoapObject request = new SoapObject(NS, method);
        for (int i = 0; i < nameValues.length; i += 2) {
            PropertyInfo p = new PropertyInfo();
            p.setName((String) nameValues[i]);
            p.setValue(nameValues[i + 1]);
            request.addProperty(p);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(server.baseUrl() + "SyncService/SyncService.asmx", 30000).call(NS + method, envelope);
        return envelope.getResponse();
    }

    @Test
    public void fullDownloadUploadAndSof() throws Exception {
        String key = String.valueOf(call("PrepareDownloadDBPath", "DeviceDBType", 2, "SQLConnectionName", "c1",
                "DeviceID", "dev1", "DeviceIDSigned", "", "DeviceTimeSyncKey", "555"));
        assertEquals(key, String.valueOf(call("GetXnappSyncKey", "DeviceTimeSyncKey", "555", "SQLConnectionName", "c1",
                "DeviceID", "dev1", "DeviceIDSigned", "", "SyncType", 3)));
        JSONObject status = new JSONObject(String.valueOf(call("GetXnappSyncStatusV1", "TransactionID", key, "SyncType", 3)));
        assertEquals(1, status.getInt("status"));
        String path = status.getString("data_path");
        String url = path.substring(0, path.lastIndexOf(':'));
        byte[] zip;
        try (InputStream in = new URL(url).openStream()) {
            zip = in.readAllBytes();
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(zip)) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(path.substring(path.lastIndexOf(':') + 1), md5.toString());
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("XnappPresalesDB.s3db", entry.getName());
        }

        // an order request for 150 of item 2004, of which the route's warehouse holds 120
        String order = "{ \"NewDataSet\": [ {\"RtCstTrnHeader\":[{\"RouteKey\":1,\"VisitKey\":2,\"TransactionKey\":3,"
                + "\"TransactionType\":9,\"VoidIndicator\":0,\"CustomerID\":1,\"DocumentPrefix\":\"OR\",\"DocumentNumber\":100,"
                + "\"RouteNumber\":101}],\"RtCstTrnDetail\":[{\"RouteKey\":1,\"VisitKey\":2,\"TransactionKey\":3,"
                + "\"ItemNumber\":2004,\"ItemQuantity\":150,\"TransactionType\":9,\"IsFreeGood\":0}]}]}";
        String upload = String.valueOf(call("XnappUploadCompressed", "DeviceDBType", 2, "SQLConnectionName", "c1",
                "DeviceID", "dev1", "XmlString", gzipBase64(order), "XmlStringSigned", "", "uploadType", 2,
                "DeviceTimeSyncKey", "556"));
        assertEquals(1, new JSONObject(String.valueOf(call("GetXnappSyncStatusV1", "TransactionID", upload, "SyncType", 2))).getInt("status"));

        String sof = String.valueOf(call("GetSOFData", "SQLConnectionName", "c1", "aintRouteNumber", 101));
        assertTrue(sof, sof.contains("<DocumentNumber>100</DocumentNumber>"));
        assertTrue(sof, sof.contains("<OrderStatus>2</OrderStatus>"));
        assertTrue(sof, sof.contains("<FulfillQuantity>120.0</FulfillQuantity>"));

        // the licence server never grants a licence
        assertEquals("7", String.valueOf(call("AuthenticateDeviceLicenseKey", "SQLConnectionName", "x", "LicenseKey", "k")));
    }

    private static String gzipBase64(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
    }
}
