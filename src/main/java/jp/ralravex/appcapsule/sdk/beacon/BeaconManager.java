/*
 * Keeps one beacon collection per caller-chosen key and serves snapshots of it across two threads.
 * The library's callback thread updates the collections and posts a bare message code, and the
 * handler's side then calls flushRanging and fetchRanging to read them. The three maps are shared,
 * and each read or write of them happens under the instance lock. The expected order is
 * setHandler, startRanging(key), then flushRanging(key) before each fetchRanging(key); stopRanging
 * ends every region but keeps the collections and snapshots.
 */
package jp.ralravex.appcapsule.sdk.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.selnerex.android.ble.beacon.Beacon;
import jp.selnerex.android.ble.beacon.BeaconLocationListener;
import jp.selnerex.android.ble.beacon.BeaconLocationManager;
import jp.selnerex.android.ble.beacon.BeaconRegion;

/**
 * Ranges the app's beacons (UUID and major stored by the splash screen as _BEACON_UUID /
 * _BEACON_MAJOR) for BeaconActivity through the beacon library. Every library callback is passed to
 * the handler as message 1 to 7; the callbacks come on the library's own thread. Beacons ranged in a
 * region are collected until flushRanging, which makes them the result fetchRanging returns and
 * starts a new collection.
 */
public class BeaconManager implements BeaconLocationListener {
    /**
     * Used as Message.what and sent with no payload, so the receiver learns only that something
     * happened and must pull data through flushRanging and fetchRanging.
     */
    private static final int MSG_FAILED_MONITORING = 1;
    private static final int MSG_DETERMINED_STATE = 2;
    private static final int MSG_ENTER = 3;
    private static final int MSG_EXIT = 4;
    private static final int MSG_STARTED_MONITORING = 5;
    private static final int MSG_FAILED_RANGING = 6;
    private static final int MSG_RANGED = 7;

    /**
     * success is false when flushRanging found no collection for the key: the key was never
     * started, or a ranging failure removed its collection.
     */
    public static class RangeResult {
        private final boolean success;
        private final ArrayList<Beacon> beacons;

        RangeResult(boolean success, ArrayList<Beacon> beacons) {
            this.success = success;
            this.beacons = beacons;
        }

        public boolean isSuccess() {
            return success;
        }

        /** Nearest first. */
        public ArrayList<Beacon> getBeacons() {
            // Returns the list built by flushRanging itself, and fetchRanging returns the same
            // RangeResult until the next flush, so changes a caller makes to this list show in
            // later fetches.
            return beacons;
        }
    }

    private final Context context;
    private final BeaconLocationManager locationManager;
    /**
     * Read once into a local before use in send and stopRanging, because another thread may
     * replace or clear it between the null check and the call.
     */
    private volatile Handler handler;
    /**
     * Key to the region handed to the library, kept so stopRanging can stop each one; a ranging
     * failure removes its entry.
     */
    private final Map<String, BeaconRegion> regions = new HashMap<String, BeaconRegion>();
    /** Region id → beacons ranged since the last flush by uuid:major:minor; absent after a failure. */
    private final Map<String, LinkedHashMap<String, Beacon>> ranged = new HashMap<String, LinkedHashMap<String, Beacon>>();
    /**
     * Key to the latest snapshot; each flush overwrites it, and nothing shown here removes
     * entries, including stopRanging.
     */
    private final Map<String, RangeResult> flushed = new HashMap<String, RangeResult>();

    public BeaconManager(Context context) {
        this.context = context;
        locationManager = new BeaconLocationManager(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * UUID.fromString throws IllegalArgumentException if no UUID was stored, and Integer.parseInt
     * throws NumberFormatException for a non-numeric major; an empty major selects
     * BeaconRegion.DEFAULT. Calling again with the same key replaces the region entry and starts
     * an empty collection.
     */
    public void startRanging(String key) {
        final SharedPreferences prefs = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        final String major = prefs.getString("_BEACON_MAJOR", "");
        final BeaconRegion region = new BeaconRegion(UUID.fromString(prefs.getString("_BEACON_UUID", "")),
                major.equals("") ? BeaconRegion.DEFAULT : Integer.parseInt(major), key);
        // The maps are filled before ranging starts, so a callback that arrives at once finds the
        // collection instead of being dropped.
        synchronized (this) {
            regions.put(key, region);
            ranged.put(key, new LinkedHashMap<String, Beacon>());
        }
        locationManager.setListener(this);
        locationManager.startRangingBeaconsInRegion(region);
    }

    /**
     * Only regions is cleared, so a flushRanging after this still reports success with the beacons
     * seen before the stop.
     */
    public void stopRanging() {
        synchronized (this) {
            for (BeaconRegion region : regions.values()) {
                locationManager.stopRangingBeaconsInRegion(region);
            }
            regions.clear();
        }
        locationManager.setListener(null);
        final Handler h = handler;
        if (h != null) {
            // Drops queued messages so the receiver sees none after the stop, though a callback
            // already running on the library thread can still post one.
            h.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Copies the values before clearing, so the snapshot keeps its beacons while collection
     * restarts. Example: collection {A, B} gives RangeResult(true, [A, B]) and an empty
     * collection; an unknown or failed key gives RangeResult(false, []).
     */
    public synchronized void flushRanging(String key) {
        final LinkedHashMap<String, Beacon> seen = ranged.get(key);
        flushed.put(key, new RangeResult(seen != null,
                seen == null ? new ArrayList<Beacon>() : new ArrayList<Beacon>(seen.values())));
        if (seen != null) {
            seen.clear();
        }
    }

    /**
     * Returns null if flushRanging was never called with this key.
     */
    public synchronized RangeResult fetchRanging(String key) {
        return flushed.get(key);
    }

    /**
     * Without a handler the message is dropped, not queued for later.
     */
    private void send(int what) {
        final Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    /**
     * Merges the new batch into the collection: this batch's beacons come first in the library's
     * order, then earlier beacons missing from it keep their old order, and a beacon in both is
     * replaced by its newer object. Example: collection [A, B] and batch [C, A] give [C, A', B]. A
     * region with no collection is ignored, but MSG_RANGED is still sent, outside the lock.
     */
    @Override
    public void notifyRangeBeaconsInRegion(BeaconLocationManager manager, ArrayList<Beacon> beacons, BeaconRegion region) {
        synchronized (this) {
            final LinkedHashMap<String, Beacon> seen = ranged.get(region.getIdentifier());
            if (seen != null) {
                final LinkedHashMap<String, Beacon> latest = new LinkedHashMap<String, Beacon>();
                for (Beacon b : beacons) {
                    latest.put(b.getUuid() + ":" + b.getMajor() + ":" + b.getMinor(), b);
                }
                for (Map.Entry<String, Beacon> e : seen.entrySet()) {
                    if (!latest.containsKey(e.getKey())) {
                        latest.put(e.getKey(), e.getValue());
                    }
                }
                seen.clear();
                seen.putAll(latest);
            }
        }
        send(MSG_RANGED);
    }

    /**
     * Removing the collection makes later flushes report success false until startRanging is
     * called again; removing the region keeps stopRanging from stopping it.
     */
    @Override
    public void failedRangingBeaconsInRegion(BeaconLocationManager manager, BeaconRegion region, BeaconLocationManager.Error error) {
        synchronized (this) {
            ranged.remove(region.getIdentifier());
            regions.remove(region.getIdentifier());
        }
        send(MSG_FAILED_RANGING);
    }

    /**
     * This callback and the remaining ones below change no state; they only pass their message
     * code to the handler.
     */
    @Override
    public void failedMonitoringForRegion(BeaconLocationManager manager, BeaconRegion region, BeaconLocationManager.Error error) {
        send(MSG_FAILED_MONITORING);
    }

    @Override
    public void notifyDeterminedStateForRegion(BeaconLocationManager manager, BeaconRegion.RegionState state, BeaconRegion region) {
        send(MSG_DETERMINED_STATE);
    }

    @Override
    public void notifyEnterRegion(BeaconLocationManager manager, BeaconRegion region) {
        send(MSG_ENTER);
    }

    @Override
    public void notifyExitRegion(BeaconLocationManager manager, BeaconRegion region) {
        send(MSG_EXIT);
    }

    @Override
    public void notifyStartedMonitoringForRegion(BeaconLocationManager manager, BeaconRegion region) {
        send(MSG_STARTED_MONITORING);
    }
}
