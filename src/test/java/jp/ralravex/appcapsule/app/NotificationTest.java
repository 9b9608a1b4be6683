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

import jp.ralravex.appcapsule.sdk.util.AppConfig;
import standin.StandInServer;

/**
 * What reaches the user from outside while the app runs: a push message and a geofence
 * entry, each a notification whose tap opens its page, and a shop's beacon.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
    }

    @Test
    public void pushMessageNotificationOpensItsPage() {
        h.home();
        String id = StandInServer.queuePush("title=クーポン配信&landing_type=content_top&pageid=11002001&navi_title=クーポン");
        // FCM hands the message's data to the app's messaging service
        h.runService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(h.app.getPackageName())
                .putExtra("push_id", id).putExtra("title", "クーポン配信").putExtra("message", "新しいクーポンが届きました"));
        h.tapNotification("クーポン配信");
        h.waitFor(ContentActivity.class);
        assertEquals("11002001", h.current().getIntent().getStringExtra("pageId"));
        assertTrue(StandInServer.records("open_push").get(0).endsWith(" " + id));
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

    @Test
    public void shopBeaconsGiveAStampThenShowTheirCouponOnTheHomeScreen() throws Exception {
        AppConfig.beaconDisabled = false;
        shadowOf(h.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) h.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        h.home();
        h.runUntil("the beacon scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // iBeacon advertisements of the shop's uuid, major 100: minor 1 (coupon) and 2 (stamp),
        // zero-padded to 62 bytes
        byte[][] records = new byte[2][62];
        for (int m = 0; m < 2; m++) {
            String hex = "0201061aff4c000215" + "B9407F30F5F8466EAFF925556B57FE6D" + "0064000" + (m + 1) + "c5";
            for (int i = 0; i < hex.length() / 2; i++) {
                records[m][i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        // the shop's beacons advertise every 100 ms while the user stays near them
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        ScheduledExecutorService beacon = Executors.newSingleThreadScheduledExecutor();
        beacon.scheduleAtFixedRate(() -> {
            scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, records[0]);
            scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:56"), -60, records[1]);
        }, 0, 100, TimeUnit.MILLISECONDS);
        try {
            // the stamp beacon comes first: the server adds the stamp (status 20/21) and it is shown
            h.waitForText("スタンプを押しますか？");
            h.tapId(jp.ralravex.appcapsule.sdk.R.id.closeIB);
            h.waitForText("ご来店ありがとうございます");
        } finally {
            beacon.shutdownNow();
        }
        assertTrue(h.screenText().contains("クーポンを表示しますか？"));
    }
}
