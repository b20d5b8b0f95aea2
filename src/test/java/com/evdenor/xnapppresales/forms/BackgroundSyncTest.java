package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.orderrequest.OrderRequestStatus;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AutoUploadThread;
import app.background.DbUpdateThread;
import app.background.LoadSheetDownloader;
import app.background.OutgoingMessageThread;
import app.background.WarehouseUpdateThread;
import app.chat.ChatDatabase;
import app.data.AppDataGateway;
import app.sync.transport.OrderSyncThread;
import app.util.AppConfig;
import syncserver.SyncServer;

/**
 * The background work MainMenu starts moves its data between the device, the sync server stand-in and the
 * local RabbitMQ broker (.ci/run starts it). An order request written half an hour ago is uploaded by the auto
 * upload; at the next start the order-request download brings its fulfilment back, the warehouse stock update
 * lowers the warehouse's stock by it and the automatic load sheet loads it; a GPS fix goes out through the broker
 * and a message published to the route's queue comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    // the test's own location code and position key, so the queues are this test's alone
    static final String OWN_QUEUE = "T61_R001", POSITION_QUEUE = "test61.position";

    @Test
    public void eachBackgroundThreadMovesItsData() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        File serverDir = Files.createTempDirectory("syncserver61").toFile();
        try (Connection connection = factory.newConnection(); Channel broker = connection.createChannel()) {
            broker.exchangeDeclare("exchxnapp", "direct", true);
            broker.queueDelete(OWN_QUEUE); // left by an earlier run
            broker.queueDeclare(POSITION_QUEUE, false, false, true, null);
            broker.queuePurge(POSITION_QUEUE);
            try {
                if (AppRun.server != null) AppRun.server.stop();
                AppRun.server = SyncServer.start(0, serverDir); // a server that holds no other test's uploads
                AppRun.startServer();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
                db.execSQL("UPDATE RtLocationDetails SET LocationCode = 'T61'");
                db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1012, ?)", new Object[]{POSITION_QUEUE});
                // an order request for customer 1001 written half an hour ago: 10 of item 2001, 100 of item 2006 (75 in stock)
                db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, CustomerID, DocumentPrefix,"
                        + " DocumentNumber, RequestStatus, VoidIndicator, TransmitIndicator, TransactionDateTime, RouteNumber, LocationID)"
                        + " VALUES (1, 60, 61, 9, 1001, 'REQ', 61, 1, 0, 0, datetime('now', 'localtime', '-30 minutes'), 1, 1)");
                db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, IsFreeGood)"
                        + " VALUES (1, 60, 61, 9, 2001, 10, 0), (1, 60, 61, 9, 2006, 100, 0)");
                db.close();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

                start();
                // the auto upload sent the order request to the server and marked it sent
                assertEquals("2 1", waitFor("2 1", "SELECT RequestStatus || ' ' || TransmitIndicator FROM RtCstTrnHeader WHERE TransactionKey = 61"));
                assertTrue(uploads(serverDir).contains("\"DocumentPrefix\": \"REQ\""));

                // a GPS fix goes out through the broker under the route's position key
                broker.queueBind(POSITION_QUEUE, "exchxnapp", AppConfig.sqlConnectionName + "." + POSITION_QUEUE);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(12.5);
                fix.setLongitude(77.25);
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                GetResponse position = null;
                for (int i = 0; i < 30 && position == null; i++) {
                    AppRun.idle(500);
                    position = broker.basicGet(POSITION_QUEUE, true);
                }
                assertNotNull("no position reached the broker", position);
                assertTrue(new String(position.getBody(), "UTF-8"), new String(position.getBody(), "UTF-8").contains(",77.25,12.5,"));

                // a message published to the route's queue is kept in the chat
                Map<String, Object> headers = new HashMap<>();
                headers.put("Sender", "T61_R002");
                headers.put("ChatStatus", 6);
                headers.put("Message_Id", 61);
                broker.basicPublish("exchxnapp", OWN_QUEUE, new AMQP.BasicProperties.Builder().headers(headers).build(),
                        "Stock check at 3".getBytes("UTF-8"));
                AppRun.idle(1500);
                ChatDatabase chat = new ChatDatabase(RuntimeEnvironment.getApplication());
                try (net.sqlcipher.Cursor in = chat.getReadableDatabase(chat.databasePassword).rawQuery(
                        "SELECT ChatFrom FROM ChatHistory WHERE Message = ?", new String[]{"Stock check at 3"})) {
                    assertTrue("the message did not come in", in.moveToFirst());
                    assertEquals("T61_R002", in.getString(0));
                }

                // the next start, with the automatic load sheet turned on (as the server sets it): the server fulfilled
                // the request from the warehouse stock
                db = SQLiteDatabase.openDatabase(AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
                db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1027, '1')");
                db.close();
                start();
                assertEquals("4", waitFor("4", "SELECT RequestStatus FROM RtCstTrnHeader WHERE TransactionKey = 61"));
                // short of item 2006: a re-requisition (order status 2, request status 4), its status sent back (download status 1)
                assertEquals("2 1", row("SELECT OrderStatus || ' ' || DownloadStatus FROM RtSOFHeader WHERE DocumentPrefix = 'REQ' AND DocumentNumber = 61"));
                assertEquals("10.0 75.0", row("SELECT group_concat(FulfillQuantity, ' ') FROM (SELECT FulfillQuantity FROM RtSOFDetail ORDER BY ItemNumber)"));

                // and one more: the warehouse stock change is applied when the order requests are looked at
                Activity main = start();
                assertEquals("1", waitFor("1", "SELECT EXISTS (SELECT 1 FROM RtWarehouseInventory WHERE ItemNumber = 2001 AND Quantity = 390)" // applied
                        + " OR EXISTS (SELECT 1 FROM RtDBTableUpdates WHERE Statements LIKE '%ItemNumber = 2001, Quantity = ''390%')")); // or queued
                main.startActivity(new android.content.Intent(main, OrderRequestStatus.class));
                AppRun.next(main);
                assertEquals("390.0 0.0", waitFor("390.0 0.0", "SELECT group_concat(Quantity, ' ') FROM (SELECT Quantity FROM RtWarehouseInventory"
                        + " WHERE WarehouseID = 1 AND ItemNumber IN (2001, 2006) ORDER BY ItemNumber)"));
                assertEquals("P2005's batches keep their stock (no request took any)", "90.0 60.0", row("SELECT group_concat(Quantity, ' ')"
                        + " FROM (SELECT Quantity FROM RtWarehouseInventory WHERE ItemNumber = 2005 ORDER BY BatchNumber)"));
                assertEquals("2001:10.0 2006:75.0", waitFor("2001:10.0 2006:75.0", "SELECT group_concat(ItemNumber || ':' || LoadQuantity, ' ') FROM"
                        + " (SELECT ItemNumber, LoadQuantity FROM RtLoadControl WHERE RouteKey = 1 ORDER BY ItemNumber)"));
            } finally {
                broker.queueDelete(POSITION_QUEUE);
                broker.queueDelete(OWN_QUEUE);
                AppRun.server.stop();
                AppRun.server = null;
            }
        }
    }

    /** Starts the app as a new process does (none of its background threads runs yet) and logs in. */
    static Activity start() {
        OrderSyncThread.thisInstance = null;
        WarehouseUpdateThread.instance = null;
        DbUpdateThread.instance = null;
        AutoUploadThread.instance = null;
        LoadSheetDownloader.instance = null;
        OutgoingMessageThread.instance = null;
        XnappPreSalesMain app = (XnappPreSalesMain) RuntimeEnvironment.getApplication();
        if (app.historyList != null) app.historyList.clear(); // a new process has no screens yet
        Activity login = AppRun.launch();
        return AppRun.login(AppRun.mainMenu, login, "101", "1234");
    }

    /** The row once it reads {@code expected} (the background threads take their time), or as it reads after 15 s. */
    static String waitFor(String expected, String sql) {
        for (int i = 0; i < 60 && !expected.equals(row(sql)); i++) AppRun.idle(250);
        return row(sql);
    }

    static String row(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static String uploads(File serverDir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = new File(serverDir, "uploads").listFiles();
        if (files != null) for (File f : files) all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return all.toString();
    }
}
