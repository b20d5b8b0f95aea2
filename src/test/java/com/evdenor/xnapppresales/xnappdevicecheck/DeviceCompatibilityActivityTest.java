package com.evdenor.xnapppresales.xnappdevicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicecheck.ConnectionSettings;

/** The device check reaches the sync server (its time check), and its map check shows the device's fix and passes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCompatibilityActivityTest {

    @Test
    public void theServerConnectionPassesAndTheMapCheckOpensTheMap() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // a device with the maps app, GPS on and the location permission granted
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        DeviceCompatibilityActivity check = Robolectric.buildActivity(DeviceCompatibilityActivity.class,
                new Intent(main, DeviceCompatibilityActivity.class)).setup().get();
        AppRun.idle(500);
        ListView rows = check.findViewById(R.id.lv_MainMenu);

        ConnectionSettings server = row(check, R.drawable.server_connection);
        shadowOf(rows).performItemClick(check.menuItems.indexOf(server));
        AppRun.idle(3000);
        assertEquals(AppRun.screen(check), check.getString(R.string.LblText_Server_Connection_Passed), server.getAddress());

        // the device has a fix, as its GPS gives one
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2048);
        fix.setLongitude(55.2708);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        shadowOf(rows).performItemClick(check.menuItems.indexOf(row(check, R.drawable.map)));
        AppRun.idle(300);
        Intent mapIntent = shadowOf(check).peekNextStartedActivityForResult().intent;
        Activity map = AppRun.next(check);
        assertEquals(AppRun.screen(check), "MapsActivity", map.getClass().getSimpleName());

        String shown = AppRun.screen(map);
        assertTrue(shown, shown.contains("Marker (25.2048, 55.2708) \"Current Location\""));

        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(check).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppRun.idle(300);
        ConnectionSettings mapRow = row(check, R.drawable.map);
        assertEquals(AppRun.screen(check), check.getString(R.string.Msg_MapWorking), mapRow.getAddress());
    }

    static ConnectionSettings row(DeviceCompatibilityActivity check, int channel) {
        for (ConnectionSettings row : check.menuItems) {
            if (row.getChannel() == channel) return row;
        }
        throw new AssertionError("no row " + channel);
    }
}
