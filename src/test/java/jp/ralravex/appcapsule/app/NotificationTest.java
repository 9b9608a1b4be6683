package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * What reaches the user from outside while the app runs: a push message (job 26) and a geofence
 * entry (job 29), each a notification whose tap opens its page, and a shop's beacon (job 30).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
    }

    @Test
    public void geofenceEntryNotificationOpensItsPage() {
        shadowOf(h.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        h.home();
        // the home screen registers the geo-push areas as geofences and reports them
        h.runUntil("geofences reported", () -> !StandInServer.records("geopush").isEmpty());
        assertTrue(StandInServer.records("geopush").get(0).endsWith(" g100,g200,"));

        Location ginza = new Location(LocationManager.GPS_PROVIDER);
        ginza.setLatitude(35.6718);
        ginza.setLongitude(139.7651);
        ginza.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ginza);
        h.runUntil("the geofence notification", () -> !h.notifications().isEmpty());
        h.tapNotification("銀座本店の近くです");
        h.waitFor(ContentActivity.class);
        assertEquals("11002001", h.current().getIntent().getStringExtra("pageId"));
    }
}
