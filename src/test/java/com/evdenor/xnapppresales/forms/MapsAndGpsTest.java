package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.map.XnappMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * With the device's fix given through LocationManager, the outlet map shows the day's customers and the
 * device, a customer picked on it reaches the app, the profile's map shows the customer, and a visit's GPS capture
 * writes the fix into the visit row.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsAndGpsTest {

    @Test
    public void theMapsShowTheCustomersAndTheVisitRecordsTheFix() throws Exception {
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            // the route's settings capture GPS at visit start and keep the nearer fix
            route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('VisitGpsCaptureFlag', '1'), ('VisitGpsMode', '1')");
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix(40.7131, -74.0059));

        // the profile's map shows the customer where its geocode puts it
        Activity profile = VisitSteps.profile(1001);
        String shown = AppRun.screen(profile);
        assertTrue(shown, shown.contains("Marker (40.713, -74.006) \"Corner Grocery\""));

        // the outlet map: a marker for each of the day's customers with a location, with its name, and the device
        Activity main = AppRun.mainMenu;
        main.startActivity(new Intent(main, BeatSelection.class)); // the menu's Round item
        Activity beats = AppRun.next(main);
        assertTrue(AppRun.clickToolbarItem(beats, 1)); // the map item
        XnappMapActivity map = (XnappMapActivity) AppRun.next(beats);
        shown = AppRun.screen(map);
        assertTrue(shown, shown.contains("Camera (40.7131, -74.0059)"));
        assertTrue(shown, shown.contains("Marker (40.713, -74.006) \"Corner Grocery\""));
        assertTrue(shown, shown.contains("Marker (40.715, -74.008) \"Harbour Kiosk\""));
        assertTrue(shown, shown.contains("Marker (40.717, -74.003) \"Sunrise Mini Market\""));
        assertTrue(shown, shown.contains("Marker (40.7131, -74.0059)") && shown.contains("Accuracy :10.0m"));
        assertEquals(shown, 4, markers(map.map).size()); // the walk-in cash customer has no location

        // a tapped marker shows its outlet; the outlet picked on the map reaches the app and closes the map
        for (Marker marker : markers(map.map)) {
            if ("Harbour Kiosk".equals(marker.getTitle())) listener(map.map).onMarkerClick(marker);
        }
        AppRun.idle(200);
        AlertDialog outlet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.screen(map), outlet.isShowing() && AppRun.screen(map).contains("3 Harbour Road"));
        map.sendBroadcast(new Intent("com.evdenor.xnapppresales.OUTLET_SELECTED_IN_MAP") // as MapDialogBox sends it
                .putExtra("INTENT_DATA_OUTLET_ID", 1002), "com.evdenor.xnappsales.BROADCAST_PERMISSION");
        AppRun.idle(200);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(1002, ((XnappPreSalesMain) app).retryCount);
        // the closed map, paused and destroyed as on a device, lets go of its receiver
        new android.app.Instrumentation().callActivityOnPause(map);
        new android.app.Instrumentation().callActivityOnDestroy(map);
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.evdenor.xnapppresales.OUTLET_SELECTED_IN_MAP")).contains(map.outletReceiver));

        // the visit's GPS capture at visit start
        shadowOf(profile).clickMenuItem(3);
        AppRun.idle(500);
        assertEquals("OperationMenu", AppRun.next(profile).getClass().getSimpleName());
        shadowOf(locations).simulateLocation(fix(40.7132, -74.0061));
        AppRun.idle(2000);
        assertEquals(40.7132, ((XnappPreSalesMain) app).latitude, 1e-9);
        try (Cursor visit = VisitSteps.query("SELECT StartGeoCodeX, StartGeoCodeY FROM RtCstOpControl WHERE CustomerID = 1001")) {
            assertTrue(visit.moveToFirst());
            assertEquals(-74.0061, visit.getDouble(0), 1e-9); // longitude
            assertEquals(40.7132, visit.getDouble(1), 1e-9); // latitude
        }
        assertEquals(40.7131, map.currentLocation.getLatitude(), 1e-9); // the closed map took no more fixes
    }

    /** After a visit start whose capture was given up, the V1 profile's Update photo and GeoCode items start no visit; GeoCode stores the fix. */
    @Test
    public void theGeoCodeItemAfterAGivenUpVisitCaptureOnlyStoresTheFix() throws Exception {
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            // a customer without a location, which the route geocodes as its visit starts
            route.execSQL("UPDATE RtCustomer SET GeoCodeX = 0, GeoCodeY = 0 WHERE CustomerID = 1001");
            route.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('GeoCodeMode', '2')");
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppRun.startServer();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");
        AppRun.mainMenu.startActivity(new Intent(AppRun.mainMenu, CustomerSelectionV2.class));
        Activity list = AppRun.next(AppRun.mainMenu);
        shadowOf((android.widget.ListView) list.findViewById(android.R.id.list)).performItemClick(0); // Corner Grocery
        AppRun.idle(300);
        Activity profile = AppRun.next(list);
        assertEquals("CustomerProfileV1", profile.getClass().getSimpleName());

        assertTrue(AppRun.clickToolbarItem(profile, com.evdenor.xnappsales.ulca.R.id.item_next)); // the visit's capture, given up
        ShadowDialog.getLatestDialog().cancel();
        AppRun.idle(300);
        assertTrue(AppRun.clickToolbarItem(profile, 4)); // Update photo, confirmed, and the camera's picture
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
        AppRun.idle(300);
        assertEquals(profile, AppRun.next(profile)); // no visit started
        assertTrue(AppRun.clickToolbarItem(profile, 1)); // GeoCode
        shadowOf(locations).simulateLocation(fix(40.7132, -74.0061));
        AppRun.idle(2000);
        assertEquals("-74.0061", VisitRun.query("SELECT GeoCodeX FROM RtCustomer WHERE CustomerID = 1001"));
        assertEquals(profile, AppRun.next(profile)); // no visit started
    }

    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }

    static GoogleMap.OnMarkerClickListener listener(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("markerClickListener");
        field.setAccessible(true);
        return (GoogleMap.OnMarkerClickListener) field.get(map);
    }
}
