/*
 * Feeds scan records through Robolectric's Bluetooth shadows into BeaconManager and checks what it
 * reports. The test enables LE and the adapter and stores a UUID and major 1 in the preferences.
 * It then starts ranging, waits for the scan callback the library registers on its own thread, and
 * sends three rounds of two records, one per major. Once the main looper has delivered message 7,
 * flushRanging followed by fetchRanging returns the ranged beacons. A second flush shows that
 * fetched results are consumed.
 */
package jp.ralravex.appcapsule.sdk.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.selnerex.android.ble.beacon.Beacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {
    static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    /** Flags and an iBeacon record for the UUID above, zero-padded to 62 bytes. */
    static byte[] iBeacon(int major, int minor) {
        // Builds hex text, then parses two digits per byte. Major and minor take four hex digits
        // each, so iBeacon(1, 5) ends its text with 00010005c5. The text has 60 digits, which make
        // 30 bytes, and the other 32 bytes stay zero.
        final String hex = "0201061aff4c000215" + UUID.replace("-", "")
                + String.format("%04x%04xc5", major, minor);
        final byte[] b = new byte[62];
        for (int i = 0; i < hex.length() / 2; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void advertisementReachesTheHandlerAsARangedBeacon() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Only beacons with this UUID and major 1 are expected in the result, so the major-2
        // records below have to be left out.
        app.getSharedPreferences(PrefsKeys.PREFS_NAME, 0).edit()
                .putString("_BEACON_UUID", UUID).putString("_BEACON_MAJOR", "1").commit();

        final List<Integer> messages = new ArrayList<Integer>();
        final BeaconManager manager = new BeaconManager(app);
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        manager.startRanging("all");

        // the library starts its LE scan on its own thread
        for (int i = 0; i < 50 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        final BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Each of the two devices is reported three times at -60 dBm.
        for (int i = 0; i < 3; i++) {
            scan.onLeScan(device, -60, iBeacon(1, 5));
            scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -60, iBeacon(2, 9)); // other major
        }
        // ranging results come with the library's one-second sweep
        for (int i = 0; i < 50 && !messages.contains(7); i++) {
            Thread.sleep(100);
            // Idling the main looper after each sleep delivers the handler's queued messages, so
            // messages fills up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flush comes before the fetch; the fetch reads what the flush gathered for the range
        // named all.
        manager.flushRanging("all");
        final BeaconManager.RangeResult result = manager.fetchRanging("all");
        manager.stopRanging();

        assertTrue(messages.contains(7));
        assertTrue(result.isSuccess());
        // One beacon: the major-2 device is not in the result.
        assertEquals(1, result.getBeacons().size());
        final Beacon beacon = result.getBeacons().get(0);
        assertEquals(UUID, beacon.getUuid().toString());
        assertEquals(1, beacon.getMajor());
        assertEquals(5, beacon.getMinor());
        assertNotEquals(Beacon.Proximity.Unknown, beacon.getProximity());
        // what was fetched is gone from the next flush
        manager.flushRanging("all");
        assertTrue(manager.fetchRanging("all").getBeacons().isEmpty());
    }
}
