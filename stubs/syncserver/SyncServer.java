// Stand-in for the sync server: the SOAP 1.1 web service that the app's sync calls (SyncManager,
// WebServiceCaller, DeviceSyncClient, RouteSyncClient) and the HTTP downloads of the files it
// hands out. This class is the transport: it listens on loopback, reads each SOAP request, lets
// SyncService answer it, and serves the files under <data dir>/files. It also keeps the chat's attachments
// as the S3 storage would (PUT /BUCKET/KEY, read back under /files/BUCKET/KEY).
//
// Start: java -cp <target/classpath.txt>:<compiled stubs> syncserver.SyncServer [port] [data dir]
// (port also from -Dsyncserver.port, default 8089, 0 picks a free one; data dir also from
// -Dsyncserver.dir, default target/syncserver).
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final HttpServer http;
    private final SyncService service;
    private final File filesDir;

    private SyncServer(HttpServer http, File dir) {
        this.http = http;
        this.filesDir = new File(dir, "files");
        this.service = new SyncService(dir, baseUrl());
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "syncserver");
            t.setDaemon(true);
            return t;
        }));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("syncserver.port", 8089);
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("syncserver.dir", "target/syncserver"));
        SyncServer server = start(port, dir);
        System.out.println("Sync server stand-in listening on " + server.baseUrl() + " (data in " + dir.getAbsolutePath() + ")");
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port. */
    public static SyncServer start(int port, File dir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SyncServer server = new SyncServer(http, dir);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ : the app's service URL setting takes this (any path works). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                putObject(exchange, path);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                soap(exchange, body);
            } else if (path.startsWith("/files/")) {
                File file = new File(filesDir, path.substring("/files/".length())).getCanonicalFile();
                if (!file.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/s/") && service.longUrl(path.substring(3)) != null) {
                exchange.getResponseHeaders().set("Location", service.longUrl(path.substring(3)));
                send(exchange, 302, "text/plain", new byte[0]);
            } else {
                // the service page itself: the app's connection check only wants a 200
                send(exchange, 200, "text/plain", "Sync server stand-in".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The chat's attachment storage (S3's PutObject, path style: PUT /BUCKET/KEY): keeps the object as
     * files/BUCKET/KEY, served back under /files/, and answers with its MD5 as the ETag, as S3 does.
     */
    private void putObject(HttpExchange exchange, String path) throws Exception {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
        File file = new File(filesDir, path.substring(1)).getCanonicalFile();
        if (!file.getPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
        exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /** The data of an aws-chunked body: chunks of "HEXSIZE;chunk-signature=...\r\nDATA\r\n" up to size 0. */
    private static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String head = new String(body, at, eol - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private void soap(HttpExchange exchange, byte[] body) throws IOException {
        String method = null, namespace = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element bodyElement = firstChild(doc.getDocumentElement(), "Body");
            Element request = bodyElement == null ? null : firstChild(bodyElement, null);
            if (request == null) {
                throw new IllegalArgumentException("No SOAP body");
            }
            method = request.getLocalName();
            namespace = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element p = (Element) n;
                    params.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
                }
            }
            String result = service.call(method, params);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                    .append('<').append(method).append("Response xmlns=\"").append(escape(namespace)).append("\">");
            if (result != null) {
                xml.append('<').append(method).append("Result>").append(escape(result))
                        .append("</").append(method).append("Result>");
            }
            xml.append("</").append(method).append("Response></soap:Body></soap:Envelope>");
            send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                    + "<soap:Fault><faultcode>soap:" + (method == null ? "Client" : "Server") + "</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
