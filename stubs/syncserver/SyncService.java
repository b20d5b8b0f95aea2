// Stand-in for the sync server: the web methods. Each answer is worked out from the server's own
// data: the route database that RouteDbBuilder builds, and what the devices uploaded (kept under
// <data dir>/uploads so a run can read it back). The device-licence calls always refuse.
package syncserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncService {
    /** Sync types as the app numbers them. */
    static final int FULL_DOWNLOAD = 3, LOAD_SHEET = 6, SOF = 7, SMART_SYNC = 8;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final File dir, filesDir, uploadsDir;
    private final String baseUrl;
    private final Map<String, Txn> txns = new ConcurrentHashMap<>();
    private final Map<String, String> shortUrls = new ConcurrentHashMap<>();
    private long lastKey;
    private File routeDb;
    private long routeDbTime;

    /** One sync request of a device: the key it polls with, and where its result lies. */
    static final class Txn {
        String key, deviceId, deviceTimeSyncKey, dataPath;
        int syncType;
    }

    SyncService(File dir, String baseUrl) {
        this.dir = dir;
        this.baseUrl = baseUrl;
        this.filesDir = new File(dir, "files");
        this.uploadsDir = new File(dir, "uploads");
        filesDir.mkdirs();
        uploadsDir.mkdirs();
        copyMedia();
        lastKey = 1000;
        for (File f : listUploads()) {
            lastKey = Math.max(lastKey, uploadKey(f));
        }
    }

    String call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "AuthenticateDeviceLicenseKey":
                return "7"; // the licence server never grants a licence here
            case "CheckActiveAndGenerateAuthenticationKey":
                return "-1";
            case "PrepareDownloadDBPath":
            case "PrepareDownloadDBPathBySupervisor":
                return prepareDownload(p);
            case "GetXnappDownloadDBPath":
                return baseUrl + "files/" + buildDownload(nextKey()).getName();
            case "GetXnappSyncKey":
                return findKey(p.get("DeviceID"), p.get("DeviceTimeSyncKey"), toInt(p.get("SyncType")));
            case "GetXnappSmartSyncKey":
                return findKey(p.get("DeviceID"), p.get("DeviceTimeSyncKey"), SMART_SYNC);
            case "GetXnappSyncStatusV1":
                return statusV1(p.get("TransactionID"));
            case "GetXnappSyncStatus":
                return status(p.get("TransactionID"));
            case "GetXnappSmartSyncStatus":
                return txns.containsKey(String.valueOf(p.get("TransactionKey"))) ? "1" : "15";
            case "XnappUploadCompressed":
                return uploadCompressed(p);
            case "XnappSmartSyncUpload":
                return newTxn(p, SMART_SYNC, store(nextKey(), "XnappSmartSyncUpload", decode(p.get("UploadDataString")))).key;
            case "XnappFullUpload":
            case "XnappMiddayUpload":
                store(nextKey(), method, p.get("XmlString"));
                return "UPLOAD_SUCCESS";
            case "SetTransactionData":
                store(nextKey(), method, decode(p.get("JSONStringCompressed")));
                return "true";
            case "UpdatePromotionQuota":
                store(nextKey(), method, p.get("strDataDetails"));
                return "1";
            case "fnCheckXnappActiveRoute":
                return count("SELECT COUNT(*) FROM RtCustomer") > 0 ? "Active" : "NoJourneyPlan";
            case "GetXnappLoadSheetDownload":
                return loadSheet(p);
            case "GetSOFData":
                return sofData(p.get("aintRouteNumber"));
            case "GetWarehouseStockModifiedTime":
                return format(Math.max(routeDbTime(), Sof.load(dir).lastChange));
            case "GetWarehouseStockUpdate":
                return warehouseStock(p.get("aintWarehouseID"));
            case "GetCustomerStockUpdateModifiedTime":
                return customerStockTime();
            case "GetCustomerStockUpdate":
                return customerStock(p.get("astrPostingDateTime"));
            case "UploadLogDetailsV1": // the log upload screen takes SUCCESS as done
                return saveFile("logs", p.get("LogFileName"), p.get("FileByteArray"), p.get("LogFilePath")).startsWith(baseUrl) ? "SUCCESS" : "2";
            case "UploadImageV1":
                return saveFile("images", p.get("ImageFileName"), p.get("ImageFile"), null);
            case "GetShortenedURL":
                String id = Integer.toString(shortUrls.size() + 1, 36);
                shortUrls.put(id, p.get("LongURL"));
                return baseUrl + "s/" + id;
            case "GetXnappApplicationUpgradePathV1":
                return upgradePath(p.get("strDataDetails"));
            case "XnappUpdateHHTAppAndConfigVersion":
                store(nextKey(), method, new JSONObject(p).toString());
                return "SUCCESS";
            case "ValidateDeviceTime":
                return validateTime(p.get("DeviceGMTTime"));
            case "CheckClearAppDataStatus":
                return clearStatus(p.get("DeviceID"));
            case "GetLocationPromotionQuota":
                return promotionQuota();
            case "GetMultiLocationRoutes":
                return multiLocationRoutes();
            case "RealTimeDownloadSync":
                return realTimeSync(p);
            case "GetRealTimeSyncStatus":
                Txn rt = txns.get(String.valueOf(p.get("TransactionID")));
                return rt == null ? "15" : rt.dataPath;
            default:
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + method);
        }
    }

    String longUrl(String id) {
        return shortUrls.get(id);
    }

    // ------------------------------------------------------------ transactions

    private synchronized String nextKey() {
        return String.valueOf(++lastKey);
    }

    private Txn newTxn(Map<String, String> p, int syncType, String dataPath) {
        Txn t = new Txn();
        t.key = nextKey();
        t.deviceId = p.get("DeviceID");
        t.deviceTimeSyncKey = p.get("DeviceTimeSyncKey");
        t.syncType = syncType;
        t.dataPath = dataPath;
        txns.put(t.key, t);
        return t;
    }

    /** The key of the device's request made under this device time key, or 15 (no key found). */
    private String findKey(String deviceId, String deviceTimeSyncKey, int syncType) {
        for (Txn t : txns.values()) {
            if (t.syncType == syncType && String.valueOf(t.deviceId).equals(deviceId)
                    && String.valueOf(t.deviceTimeSyncKey).equals(deviceTimeSyncKey)) {
                return t.key;
            }
        }
        return "15";
    }

    private String statusV1(String key) throws Exception {
        Txn t = txns.get(String.valueOf(key));
        if (t == null) {
            return "15";
        }
        JSONObject json = new JSONObject();
        json.put("status", 1);
        json.put("db_days", System.getProperty("syncserver.dbDays", "7"));
        json.put("log_days", System.getProperty("syncserver.logDays", "7"));
        if (t.syncType == FULL_DOWNLOAD) {
            json.put("data_path", t.dataPath);
        }
        return json.toString();
    }

    private String status(String key) {
        Txn t = txns.get(String.valueOf(key));
        if (t == null) {
            return "15";
        }
        return t.syncType == LOAD_SHEET ? t.dataPath : "1";
    }

    // ------------------------------------------------------------ full download

    private String prepareDownload(Map<String, String> p) throws Exception {
        Txn t = newTxn(p, FULL_DOWNLOAD, null);
        t.dataPath = downloadPath(buildDownload(t.key));
        return t.key;
    }

    /** Builds a fresh route database and zips it for download; it becomes the server's current one. */
    private synchronized File buildDownload(String key) throws Exception {
        File folder = new File(dir, "db/" + key);
        folder.mkdirs();
        File db = RouteDbBuilder.build(new File(folder, "XnappPresalesDB.s3db"));
        pointAtThisMachine(db);
        File zip = RouteDbBuilder.zip(db, new File(filesDir, "XnappPresales_" + key + ".zip"));
        routeDb = db;
        routeDbTime = System.currentTimeMillis();
        return zip;
    }

    /**
     * The route's parameters that name servers (the smart-sync service URLs 50 and 56, the
     * message broker hosts 1010 and 1033, the chat's attachment address 1006) and the product media's download paths
     * are set to this machine, where they are present.
     */
    private void pointAtThisMachine(File db) throws SQLException {
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new java.util.Properties());
             PreparedStatement st = c.prepareStatement("UPDATE RtLocationParameters SET ParameterValue = ? WHERE ParameterID IN (?, ?)")) {
            st.setString(1, baseUrl);
            st.setInt(2, 50);
            st.setInt(3, 56);
            st.executeUpdate();
            st.setString(1, System.getProperty("syncserver.brokerHost", "127.0.0.1"));
            st.setInt(2, 1010);
            st.setInt(3, 1033);
            st.executeUpdate();
            st.setString(1, baseUrl + "files/chat/"); // the chat's attachment storage (bucket 1004)
            st.setInt(2, 1006);
            st.setInt(3, 1006);
            st.executeUpdate();
            try (PreparedStatement media = c.prepareStatement( // the product media, served under files/media/
                    "UPDATE RTMediaMaster SET DownloadPath = ? || substr(DownloadPath, instr(DownloadPath, '/files/') + 1) WHERE instr(DownloadPath, '/files/') > 0")) {
                media.setString(1, baseUrl);
                media.executeUpdate();
            }
        } catch (SQLException e) {
            System.err.println("route db: " + e.getMessage());
        }
    }

    /** The product media the route names (stubs/syncserver/media: a placeholder image), served under files/media/. */
    private void copyMedia() {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File[] media = new File(d, "stubs/syncserver/media").listFiles();
            if (media == null) continue;
            new File(filesDir, "media").mkdirs();
            try {
                for (File f : media)
                    Files.copy(f.toPath(), new File(filesDir, "media/" + f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                System.err.println("media: " + e.getMessage());
            }
            return;
        }
    }

    /**
     * URL:MD5 of the file in hex, as the app splits it at the last colon and checks the hash of
     * what it downloaded against it.
     */
    private String downloadPath(File zip) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return baseUrl + "files/" + zip.getName() + ":" + hex;
    }

    private synchronized File routeDb() throws Exception {
        if (routeDb == null) {
            buildDownload(nextKey());
        }
        return routeDb;
    }

    private long routeDbTime() throws Exception {
        routeDb();
        return routeDbTime;
    }

    /** Rows of a query on the current route database; a table it lacks gives no rows. */
    private List<Map<String, Object>> query(String sql, Object... args) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + routeDb().getPath(), new java.util.Properties());
             PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            System.err.println("route db: " + e.getMessage() + " in " + sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private long count(String sql, Object... args) {
        List<Map<String, Object>> rows = query(sql, args);
        return rows.isEmpty() ? 0 : toLong(rows.get(0).values().iterator().next());
    }

    // ------------------------------------------------------------ uploads

    private String uploadCompressed(Map<String, String> p) throws Exception {
        int uploadType = toInt(p.get("uploadType"));
        String json = decode(p.get("XmlString"));
        String key = nextKey();
        store(key, "XnappUploadCompressed-type" + uploadType, json);
        if (uploadType == SOF) {
            synchronized (this) { // sofData and loadSheet rewrite sof.json under the same lock
                Sof.acknowledge(dir, dataSet(json));
            }
        }
        Txn t = new Txn();
        t.key = key;
        t.deviceId = p.get("DeviceID");
        t.deviceTimeSyncKey = p.get("DeviceTimeSyncKey");
        // the sync type the device asks for the key under: the auto upload is a midday upload (2)
        t.syncType = uploadType == 4 ? 2 : uploadType;
        txns.put(key, t);
        return key;
    }

    /** Keeps an upload as uploads/KEY_METHOD.txt. */
    private String store(String key, String method, String content) throws IOException {
        Files.write(new File(uploadsDir, key + "_" + method + ".txt").toPath(),
                String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private List<File> listUploads() {
        File[] files = uploadsDir.listFiles((d, n) -> n.matches("\\d+_.*\\.txt"));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort((a, b) -> Long.compare(uploadKey(a), uploadKey(b)));
        return list;
    }

    private static long uploadKey(File f) {
        return Long.parseLong(f.getName().substring(0, f.getName().indexOf('_')));
    }

    /** The tables of every stored JSON upload (NewDataSet form), oldest first, with each file's time. */
    private List<Map.Entry<File, JSONObject>> uploadedDataSets() throws Exception {
        List<Map.Entry<File, JSONObject>> sets = new ArrayList<>();
        for (File f : listUploads()) {
            if (f.getName().contains("XnappUploadCompressed") || f.getName().contains("XnappSmartSyncUpload")) {
                JSONObject set = dataSet(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                if (set != null) {
                    sets.add(Map.entry(f, set));
                }
            }
        }
        return sets;
    }

    /** {"NewDataSet":[{"Table":[rows]}]} gives the inner object of tables; anything else null. */
    static JSONObject dataSet(String json) {
        try {
            JSONArray array = new JSONObject(json).optJSONArray("NewDataSet");
            return array == null || array.length() == 0 ? null : array.getJSONObject(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 (line-wrapped) of gzip or zlib compressed UTF-8 text; plain text is kept as is. */
    static String decode(String base64) throws IOException {
        if (base64 == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return base64;
        }
        InputStream in;
        if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
        } else if (data.length > 2 && (data[0] & 0xff) == 0x78) {
            in = new InflaterInputStream(new ByteArrayInputStream(data));
        } else {
            return new String(data, StandardCharsets.UTF_8);
        }
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String encode(String text) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
    }

    private String saveFile(String folder, String name, String base64, String path) throws IOException {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return "2";
        }
        File target = new File(filesDir, folder + "/" + name);
        target.getParentFile().mkdirs();
        if (base64 != null) {
            Files.write(target.toPath(), Base64.getMimeDecoder().decode(base64));
        } else {
            // the file went to S3 and only its path comes here
            Files.write(target.toPath(), String.valueOf(path).getBytes(StandardCharsets.UTF_8));
        }
        return baseUrl + "files/" + folder + "/" + name;
    }

    // ------------------------------------------------------------ order requests (SOF)

    /**
     * Fulfilment of the order requests (TransactionType 9) the devices uploaded and have not yet
     * acknowledged, against the warehouse stock of the route database. XML in the form
     * SofXmlImporter reads, or "" when there is nothing.
     */
    private synchronized String sofData(String routeNumber) throws Exception {
        Sof sof = Sof.load(dir);
        Map<String, Double> stock = new HashMap<>();
        for (Map<String, Object> row : query("SELECT ItemNumber, SUM(Quantity) AS Quantity FROM RtWarehouseInventory GROUP BY ItemNumber")) {
            stock.put(String.valueOf(row.get("ItemNumber")), toDouble(row.get("Quantity")) - sof.allocated(String.valueOf(row.get("ItemNumber"))));
        }
        for (Map.Entry<File, JSONObject> upload : uploadedDataSets()) {
            JSONObject set = upload.getValue();
            JSONArray headers = set.optJSONArray("RtCstTrnHeader");
            if (headers == null) continue;
            for (int i = 0; i < headers.length(); i++) {
                JSONObject h = headers.getJSONObject(i);
                if (h.optInt("TransactionType") != 9 || h.optInt("VoidIndicator") == 1) continue;
                if (routeNumber != null && h.has("RouteNumber") && !String.valueOf(h.get("RouteNumber")).equals(routeNumber)) continue;
                String doc = h.optString("DocumentPrefix") + "/" + h.optString("DocumentNumber");
                if (sof.orders.has(doc)) continue;
                if (!h.has("LocationID")) {
                    // the location of the order's route, from the route database
                    for (Map<String, Object> r : query("SELECT LocationID FROM RtRouteControl WHERE RouteNumber = ?", h.opt("RouteNumber"))) {
                        h.put("LocationID", r.get("LocationID"));
                    }
                }
                sof.allocate(doc, h, linesOf(set, h), stock, uploadKey(upload.getKey()), routeNumber);
            }
        }
        sof.save(dir);
        StringBuilder xml = new StringBuilder();
        for (String doc : sof.orders.keySet()) {
            JSONObject o = sof.orders.getJSONObject(doc);
            if (o.optBoolean("acknowledged")) continue;
            if (routeNumber != null && !String.valueOf(o.opt("RouteNumber")).equals(routeNumber)) continue;
            xml.append("<RTSOFHeader>");
            for (String col : new String[]{"LocationID", "InternalDocumentNo", "SyncKey", "RouteNumber", "CustomerID",
                    "DocumentPrefix", "DocumentNumber", "OrderStatus", "Remarks", "DownloadStatus"}) {
                element(xml, col, o.opt(col));
            }
            xml.append("</RTSOFHeader>");
            JSONArray lines = o.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                xml.append("<RTSOFDetail>");
                for (String col : new String[]{"LocationID", "SOFLineID", "InternalDocumentNo", "TransactionType",
                        "ItemNumber", "OrderQuantity", "FulfillQuantity", "IsFreeGood"}) {
                    element(xml, col, l.opt(col));
                }
                xml.append("</RTSOFDetail>");
            }
        }
        return xml.length() == 0 ? "" : "<NewDataSet>" + xml + "</NewDataSet>";
    }

    private static List<JSONObject> linesOf(JSONObject set, JSONObject header) throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        JSONArray details = set.optJSONArray("RtCstTrnDetail");
        if (details == null) return lines;
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            if (same(d, header, "RouteKey") && same(d, header, "VisitKey") && same(d, header, "TransactionKey")) {
                lines.add(d);
            }
        }
        return lines;
    }

    private static boolean same(JSONObject a, JSONObject b, String key) {
        return String.valueOf(a.opt(key)).equals(String.valueOf(b.opt(key)));
    }

    private static void element(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name).append('>').append(SyncServer.escape(value == null ? "" : String.valueOf(value)))
                .append("</").append(name).append('>');
    }

    /** The server's record of fulfilled order requests, kept in sof.json. */
    static final class Sof {
        JSONObject orders = new JSONObject();
        long nextDocument = 1, lastChange;

        static synchronized Sof load(File dir) throws Exception {
            Sof sof = new Sof();
            File f = new File(dir, "sof.json");
            if (f.exists()) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                sof.orders = json.getJSONObject("orders");
                sof.nextDocument = json.getLong("nextDocument");
                sof.lastChange = json.getLong("lastChange");
            }
            return sof;
        }

        synchronized void save(File dir) throws Exception {
            JSONObject json = new JSONObject().put("orders", orders).put("nextDocument", nextDocument).put("lastChange", lastChange);
            Files.write(new File(dir, "sof.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }

        double allocated(String itemNumber) throws Exception {
            double sum = 0;
            for (String doc : orders.keySet()) {
                JSONArray lines = orders.getJSONObject(doc).getJSONArray("lines");
                for (int i = 0; i < lines.length(); i++) {
                    if (itemNumber.equals(lines.getJSONObject(i).optString("ItemNumber"))) {
                        sum += lines.getJSONObject(i).optDouble("FulfillQuantity", 0);
                    }
                }
            }
            return sum;
        }

        /** Fulfils each line from the stock left; a short line makes the order a re-requisition (2). */
        void allocate(String doc, JSONObject h, List<JSONObject> lines, Map<String, Double> stock, long syncKey, String routeNumber) throws Exception {
            long internalNo = nextDocument++;
            JSONArray out = new JSONArray();
            List<String> short_ = new ArrayList<>();
            int lineId = 1;
            for (JSONObject d : lines) {
                String item = d.optString("ItemNumber");
                double ordered = d.optDouble("ItemQuantity", 0);
                Double left = stock.get(item);
                double fulfil = left == null ? ordered : Math.max(0, Math.min(ordered, left));
                if (left != null) stock.put(item, left - fulfil);
                if (fulfil < ordered) short_.add(item);
                out.put(new JSONObject().put("LocationID", h.opt("LocationID")).put("SOFLineID", lineId++)
                        .put("InternalDocumentNo", internalNo).put("TransactionType", d.opt("TransactionType"))
                        .put("ItemNumber", item).put("OrderQuantity", ordered).put("FulfillQuantity", fulfil)
                        .put("IsFreeGood", d.optInt("IsFreeGood")));
            }
            orders.put(doc, new JSONObject().put("LocationID", h.opt("LocationID")).put("InternalDocumentNo", internalNo)
                    .put("SyncKey", syncKey).put("RouteNumber", h.has("RouteNumber") ? h.opt("RouteNumber") : routeNumber)
                    .put("CustomerID", h.opt("CustomerID")).put("DocumentPrefix", h.opt("DocumentPrefix"))
                    .put("DocumentNumber", h.opt("DocumentNumber")).put("OrderStatus", short_.isEmpty() ? 1 : 2)
                    .put("Remarks", short_.isEmpty() ? "" : "Short of stock: items " + String.join(", ", short_))
                    .put("DownloadStatus", 0).put("lines", out).put("acknowledged", false).put("loaded", false));
            lastChange = System.currentTimeMillis();
        }

        /** The device reports the SOF documents it took (upload type 7). */
        static synchronized void acknowledge(File dir, JSONObject set) throws Exception {
            JSONArray taken = set == null ? null : set.optJSONArray("RtSOFHeader");
            if (taken == null) return;
            Sof sof = load(dir);
            for (int i = 0; i < taken.length(); i++) {
                long no = taken.getJSONObject(i).optLong("InternalDocumentNo", -1);
                for (String doc : sof.orders.keySet()) {
                    if (sof.orders.getJSONObject(doc).getLong("InternalDocumentNo") == no) {
                        sof.orders.getJSONObject(doc).put("acknowledged", true);
                    }
                }
            }
            sof.save(dir);
        }
    }

    // ------------------------------------------------------------ stock and load sheet

    /** The warehouse's (or, for null, every warehouse's) stock in the route database less what the order fulfilments took. */
    private String warehouseStock(String warehouseId) throws Exception {
        Sof sof = Sof.load(dir);
        Map<String, Double> taken = new HashMap<>();
        JSONArray rows = new JSONArray();
        String sql = "SELECT WarehouseID, ItemNumber, BatchNumber, Quantity, ManufactureCode, ExpiringQty, ExpiringDate FROM RtWarehouseInventory";
        for (Map<String, Object> row : warehouseId == null ? query(sql) : query(sql + " WHERE WarehouseID = ?", warehouseId)) {
            String item = String.valueOf(row.get("ItemNumber"));
            double left = taken.containsKey(item) ? taken.get(item) : sof.allocated(item);
            double quantity = toDouble(row.get("Quantity"));
            double less = Math.min(quantity, left);
            taken.put(item, left - less);
            row.put("Quantity", quantity - less);
            if (row.get("BatchNumber") == null) row.remove("BatchNumber"); // a row without batches names none
            rows.put(new JSONObject(row));
        }
        return new JSONObject().put("RTWarehouseInventory", rows).toString();
    }

    /** Goods to load for the route: the fulfilled order lines not yet on a load sheet, else its load plan for the next day. */
    private synchronized String loadSheet(Map<String, String> p) throws Exception {
        Sof sof = Sof.load(dir);
        Map<String, Double> items = new LinkedHashMap<>();
        for (String doc : sof.orders.keySet()) {
            JSONObject o = sof.orders.getJSONObject(doc);
            if (o.optBoolean("loaded")) continue;
            JSONArray lines = o.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                items.merge(l.optString("ItemNumber"), l.optDouble("FulfillQuantity", 0), Double::sum);
            }
            o.put("loaded", true);
        }
        if (items.isEmpty()) { // nothing ordered to fill: the route's load plan for its next day
            for (Map<String, Object> r : query("SELECT L.ItemNumber, SUM(L.LoadQuantity) AS Quantity FROM RtLoadItems AS L"
                    + " INNER JOIN RtRouteControl AS C ON L.LoadRouteWeek = C.RouteWeekNumber AND L.LoadRouteDay = C.RouteDayNumber + 1"
                    + " GROUP BY L.ItemNumber")) {
                items.merge(String.valueOf(r.get("ItemNumber")), ((Number) r.get("Quantity")).doubleValue(), Double::sum);
            }
        }
        items.values().removeIf(q -> q <= 0);
        if (items.isEmpty()) {
            return "19"; // no load sheet for the route
        }
        // the sheet is the route's own: its week and next day (as its load plan counts them)
        Map<String, Object> day = query("SELECT RouteWeekNumber, RouteDayNumber + 1 AS LoadRouteDay FROM RtRouteControl").get(0);
        StringBuilder xml = new StringBuilder("<NewDataSet>");
        for (Map.Entry<String, Double> e : items.entrySet()) {
            xml.append("<RtLoadControl>");
            element(xml, "RouteKey", p.get("aintRouteKey"));
            element(xml, "ItemNumber", e.getKey());
            element(xml, "BatchNumber", "");
            element(xml, "LoadQuantity", e.getValue());
            double weight = 0; // the line's weight, which the app books as its load weight
            for (Map<String, Object> r : query("SELECT Weight FROM RtProduct WHERE ItemNumber = ?", e.getKey())) weight = e.getValue() * toDouble(r.get("Weight"));
            element(xml, "AlternativeQty", weight);
            element(xml, "LoadRouteWeek", day.get("RouteWeekNumber"));
            element(xml, "LoadRouteDay", day.get("LoadRouteDay"));
            element(xml, "Status", 1);
            xml.append("</RtLoadControl>");
        }
        xml.append("</NewDataSet>");
        Txn t = newTxn(p, LOAD_SHEET, null);
        File file = new File(filesDir, "loadsheet_" + t.key + ".xml");
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        t.dataPath = baseUrl + "files/" + file.getName();
        sof.save(dir);
        return t.key;
    }

    /** When a device last uploaded customer stock counts, or Null. */
    private String customerStockTime() throws Exception {
        long last = 0;
        for (Map.Entry<File, JSONObject> upload : uploadedDataSets()) {
            JSONArray rows = upload.getValue().optJSONArray("RtCustomerInventory");
            if (rows != null && rows.length() > 0) {
                last = Math.max(last, upload.getKey().lastModified());
            }
        }
        return last == 0 ? "Null" : format(last);
    }

    /**
     * The latest uploaded stock count of each customer's item since the given time; the customer
     * comes from the uploaded rows of the same visit.
     */
    private String customerStock(String since) throws Exception {
        long from = 0;
        try {
            from = new SimpleDateFormat(TIME).parse(since).getTime();
        } catch (Exception e) {
            // no time: everything
        }
        List<Map.Entry<File, JSONObject>> sets = uploadedDataSets();
        Map<String, Object> visitCustomer = new HashMap<>();
        for (Map.Entry<File, JSONObject> set : sets) {
            for (String table : set.getValue().keySet()) {
                JSONArray rows = set.getValue().optJSONArray(table);
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject r = rows.optJSONObject(i);
                    if (r != null && r.has("VisitKey") && r.has("CustomerID")) {
                        visitCustomer.put(r.get("RouteKey") + "/" + r.get("VisitKey"), r.get("CustomerID"));
                    }
                }
            }
        }
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (Map.Entry<File, JSONObject> set : sets) {
            if (set.getKey().lastModified() < from) continue;
            JSONArray rows = set.getValue().optJSONArray("RtCustomerInventory");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                Object customer = visitCustomer.get(r.opt("RouteKey") + "/" + r.opt("VisitKey"));
                if (customer == null) continue;
                double total = 0;
                JSONObject out = new JSONObject().put("CustomerID", customer).put("ItemNumber", r.opt("ItemNumber"));
                for (String col : new String[]{"QtyLoc1Case", "QtyLoc2Case", "QtyLoc3Case", "ShelfStockCase"}) {
                    double q = r.optDouble(col, 0);
                    out.put(col, q);
                    total += q;
                }
                latest.put(customer + "/" + r.opt("ItemNumber"), out.put("TotalQuantity", total));
            }
        }
        return latest.isEmpty() ? "" : new JSONObject().put("HstCustomerInventory", new JSONArray(latest.values())).toString();
    }

    /**
     * The changes since the device's last sync (the warehouse stock, as fulfilments take it) as
     * RealTimeSync.json in a zip; status 21 when nothing changed.
     */
    private String realTimeSync(Map<String, String> p) throws Exception {
        Txn t = newTxn(p, 9, null);
        long changed = Math.max(routeDbTime(), Sof.load(dir).lastChange);
        long since = 0;
        try {
            since = new SimpleDateFormat(TIME).parse(p.get("LastSyncTime")).getTime();
        } catch (Exception e) {
            // never synced: everything
        }
        if (since >= changed) {
            t.dataPath = "21";
            return t.key;
        }
        JSONArray columns = new JSONArray();
        JSONObject json = new JSONObject().put("TableColumnDetails", columns);
        JSONArray rows = new JSONObject(warehouseStock(null)).getJSONArray("RTWarehouseInventory");
        if (rows.length() > 0) {
            StringBuilder names = new StringBuilder(), types = new StringBuilder();
            for (String col : rows.getJSONObject(0).keySet()) {
                Object v = rows.getJSONObject(0).get(col);
                names.append(names.length() == 0 ? "" : ",").append(col);
                types.append(types.length() == 0 ? "" : ",").append(v instanceof Integer || v instanceof Long ? "I" : v instanceof Number ? "D" : "S");
            }
            columns.put(new JSONObject().put("SEQNO", 1).put("TABLENAME", "RtWarehouseInventory")
                    .put("COLUMNNAMES", names.toString()).put("COLUMNTYPES", types.toString()).put("SYNCTYPE", "ROWSYNC"));
            json.put("RtWarehouseInventory", rows);
        }
        File zip = new File(filesDir, "RealTimeSync_" + t.key + ".zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new java.util.zip.ZipEntry("RealTimeSync.json"));
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        t.dataPath = new JSONObject().put("status", 1).put("last_sync_time", format(changed)).put("data_path", downloadPath(zip)).toString();
        return t.key;
    }

    // ------------------------------------------------------------ the rest

    private String upgradePath(String details) throws Exception {
        store(nextKey(), "GetXnappApplicationUpgradePathV1", details);
        File apk = new File(filesDir, "apk/xnapppresales.apk");
        return new JSONObject().put("ApkDownloadPath", apk.isFile() ? baseUrl + "files/apk/xnapppresales.apk" : "")
                .put("ForceApplicationUpdate", 0).toString();
    }

    /** 1 when the device clock (GMT) is within five minutes of the server's. */
    private static String validateTime(String deviceGmt) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(TIME);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Math.abs(f.parse(deviceGmt).getTime() - System.currentTimeMillis()) <= 5 * 60 * 1000L ? "1" : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    /** A clear-data mode for the device, put in <data dir>/clear/DEVICEID; -1 when none. */
    private String clearStatus(String deviceId) throws IOException {
        File request = new File(dir, "clear/" + deviceId);
        if (deviceId == null || deviceId.contains("/") || !request.isFile()) {
            return "-1";
        }
        String mode = new String(Files.readAllBytes(request.toPath()), StandardCharsets.UTF_8).trim();
        request.delete();
        return mode;
    }

    private String promotionQuota() throws Exception {
        JSONObject json = new JSONObject();
        json.put("LocationPromotionQuota", new JSONArray(query("SELECT * FROM RtLocationPromotionQuota")));
        json.put("CustomerPromotionQuota", new JSONArray(query("SELECT * FROM RtCustomerPromotionQuota")));
        return json.toString();
    }

    private String multiLocationRoutes() throws IOException {
        List<Map<String, Object>> routes = query("SELECT * FROM RtRouteControl");
        return routes.isEmpty() ? "" : encode(new JSONArray(routes).toString());
    }

    private static String format(long time) {
        return new SimpleDateFormat(TIME).format(new Date(time));
    }

    private static int toInt(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long toLong(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : (long) toDouble(o);
    }

    private static double toDouble(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
