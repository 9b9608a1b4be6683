/*
 * Runs a Bluetooth LE beacon scan on Android, keeps the beacons it sees and drops them once they
 * go stale. startScan adds a BeaconId to the filter and starts LeScan if it is not running;
 * stopScan removes it and stops scanning once the filter is empty. Each scan result goes from
 * onLeScan into parseScannedRecord, which parses it, stores matches in BeaconPool and passes them
 * to the callback. A daemon Timer and a broadcast receiver post messages to BeaconHandler on the
 * given handler's looper, which sweeps stale beacons, auto-stops after a timeout, reacts to
 * Bluetooth state and screen-on, and restarts LeScan when a service UUID has been seen and matches
 * stop arriving. Scan state shared between these threads is guarded by synchronizing on the
 * instance.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

final class ScanWorker {

    private static final String LOG_TAG = "BeaconSdk";

    private static final boolean VERBOSE = false;
    private static final boolean DEBUG = false;

    private static final String LOG_NAME = ScanWorker.class.getSimpleName() + ".";

    /**
     * Message codes handled by BeaconHandler; the two restart codes are acted on only while
     * recovery is on and a service UUID has been seen.
     */
    private static final int MSG_SWEEP = 1002;

    private static final int MSG_SCREEN_ON = 1003;

    private static final int MSG_BLUETOOTH_DISABLED = 1004;

    private static final int MSG_AUTOSTOP = 1005;

    private static final int MSG_BLUETOOTH_ENABLED = 1006;

    private static final int MSG_LESCAN_RESTART = 1010;

    private static final int MSG_LESCAN_RESTART_IN_SWEEP = 1011;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so LeScan stops itself 30 minutes after the last startScan
     * call.
     */
    private static final long LESCAN_AUTOSTOP_TIMEOUT = (30 * 60 * 1000);

    /**
     * onLeScan checks the auto-stop deadline only on every 64th result, so the clock is read once
     * per 64 callbacks instead of on each one.
     */
    private static final int AUTOSTOP_CHECK_INTERVAL_COUNT = 64;

    /**
     * Period of the sweep timer in ms: one sweep is queued per second while the pool holds
     * beacons.
     */
    private static final long BEACON_SWEEP_INTERVAL = 1000L;

    /**
     * When true, every site that tests this flag skips the LeScan restart logic.
     */
    private static final boolean NOT_LESCAN_RECOVERY = SdkConfig.NOT_LESCAN_RECOVERY;

    private final IScanCallback mCallback;

    private final Context mContext;

    private final PowerManager mPowerManager;

    private final BluetoothAdapterWrapper mWrapper;

    private final Handler mHandler;

    private HandsetEventReceiver mHandsetEventReceiver;

    /**
     * Elapsed-realtime deadline set by startScan to now plus mAutoStopTimeout; onLeScan and
     * autostop both compare against it.
     */
    private long mAutoStopTime;

    private long mAutoStopTimeout = LESCAN_AUTOSTOP_TIMEOUT;

    private final ScanFilter mFilter = new ScanFilter();

    /**
     * True from a successful startScanInternal until stopScanInternal; a restart stops and starts
     * the platform scan without clearing it.
     */
    private boolean mScanning;

    /**
     * Static, so one value serves every instance; set when a matching beacon reports a service
     * UUID and cleared by stopScanInternal. It selects the SdkConfig timeout values and turns on
     * the LeScan restarts.
     */
    private static boolean mServiceUuidSeen = false;

    /**
     * True while leScanRestart has stopped LeScan and a delayed start is pending; the delayed
     * runnable checks it, so clearing it cancels that start.
     */
    private volatile boolean mInRestartDelay = false;

    private final BeaconPool mBeaconPool = new BeaconPool();

    private BeaconExpireTask mExpireTask;

    /**
     * Counts down once per scan result; at zero the auto-stop deadline is checked.
     */
    private int mCount = AUTOSTOP_CHECK_INTERVAL_COUNT;

    /**
     * Callback given to the platform LeScan; once the deadline has passed it only posts
     * MSG_AUTOSTOP and drops the result, leaving the stop to BeaconHandler.autostop.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Example: after 64 callbacks mCount reaches 0; if now is past mAutoStopTime the
            // result is dropped and MSG_AUTOSTOP posted, otherwise the count goes back to 64. The
            // stop path does not reset the count, so each later callback checks and posts again
            // until scanning stops.
            if (--mCount <=0) {
                if (mAutoStopTime < SdkConfig.elapsedRealtime()) {
                    // autostop.
                    if (DebugUtils.MINIMAL_LOG) Log.w(LOG_TAG, "Automatically stops LeScan for timeout.");
                    mHandler.sendEmptyMessage(MSG_AUTOSTOP);
                    return;
                }
                mCount = AUTOSTOP_CHECK_INTERVAL_COUNT;
            }
            // Results arriving after stopScanInternal are ignored.
            if (! mScanning) return;

            if (scanRecord != null) {
                // shallowCopy is true, so the platform's array is parsed in place within this
                // callback.
                final ScannedRecordInfo info = new ScannedRecordInfo(device, rssi, scanRecord, true);
                parseScannedRecord(info);
            }
        }
    };

    /**
     * Builds the handler on the looper of the given handler, so every message below runs on that
     * looper's thread. The wrapper throws RuntimeException when BluetoothManager is not available.
     */
    ScanWorker(final Context context, final IScanCallback callback, final Handler handler) {
        mContext = context;
        mWrapper = new BluetoothAdapterWrapper(context);
        if (mWrapper == null) {
            throw new RuntimeException("BluetoothAdapter not available.");
        }
        mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mCallback = callback;
        mHandler = new BeaconHandler(handler.getLooper());
    }

    /**
     * Stops LeScan and starts it again after SdkConfig's restart delay, then arms
     * MSG_LESCAN_RESTART so another restart follows if no matching result pushes it back within
     * the callback timeout. Returns at once while not scanning or while a delayed start is already
     * pending, so repeated restart requests collapse into one.
     */
    private void leScanRestart() {
        synchronized(this) {
            if (! mScanning) {
                return;
            }
            if (mWrapper == null) {
                return;
            }
            if (mInRestartDelay) {
                return;
            }
            mInRestartDelay = true;
            // A pending watchdog is dropped first so it cannot fire during the delay.
            mHandler.removeMessages(MSG_LESCAN_RESTART);
            mWrapper.stopLeScan(mLeScanCallback);
            // Both values are read now, so the whole restart uses the service-UUID state from
            // before the delay.
            final long timeout = SdkConfig.getLeScanCallbackTimeout(mServiceUuidSeen);
            final long restart = SdkConfig.getLeScanRestartDelay(mServiceUuidSeen);
            // Zero or more posts the start after that many ms; a negative delay starts again at
            // once in the else branch.
            if (0L <= restart) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        synchronized(ScanWorker.this) {
                            // startScanInternal clears the flag when it has started the scan
                            // itself, so this start is skipped; a stop during the delay is caught
                            // by the mScanning check below.
                            if (! mInRestartDelay) return;

                            mInRestartDelay = false;
                            if (! mScanning) {
                                return;
                            }
                            if (mWrapper == null) {
                                return;
                            }
                            mWrapper.startLeScan(mLeScanCallback);
                            // Arms the next watchdog; matching results in parseScannedRecord push
                            // it further out.
                            mHandler.sendEmptyMessageDelayed(MSG_LESCAN_RESTART, timeout);
                        }
                    }

                }, restart);
            }
            else {
                mInRestartDelay = false;
                mWrapper.startLeScan(mLeScanCallback);
                mHandler.sendEmptyMessageDelayed(MSG_LESCAN_RESTART, timeout);
            }
        }
    }

    /**
     * Keeps a scan record only if it parses and matches a BeaconId added by startScan. Each match
     * pushes back the restart watchdog, updates the pool, notifies the callback and makes sure the
     * sweep timer runs.
     */
    private void parseScannedRecord(final ScannedRecordInfo info) {
        if (! mScanning) {
            return;
        }
        ParsedBeaconData data = ParsedBeaconData.parse(info.device, info.rssi, info.scanRecord);
        if (data != null && mFilter.matches(data)) {
            if (data.getServiceUUID()) {
                mServiceUuidSeen = true;
            }
            // Each matching result moves MSG_LESCAN_RESTART out by the callback timeout, so a
            // restart fires only after that long with no matches.
            if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen) {
                mHandler.removeMessages(MSG_LESCAN_RESTART);
                mHandler.sendEmptyMessageDelayed(MSG_LESCAN_RESTART, SdkConfig.getLeScanCallbackTimeout(mServiceUuidSeen));
            }

            // A repeat of a known beacon is merged into its stored entry instead of being added
            // again.
            mBeaconPool.add(data);
            if (mCallback != null) {
                mCallback.update(data);
            }
            // Starts the expire timer when the pool has just become non-empty.
            switchTimer();
        }
    }

    /**
     * Registers for Bluetooth state and screen broadcasts on the application context, replacing
     * any earlier receiver; a registration failure is only logged.
     */
    private void startHandsetEventReceiver() {
        if (mHandsetEventReceiver != null) {
            stopHandsetEventReceiver();
        }
        try {
            mHandsetEventReceiver = new HandsetEventReceiver();
            mContext.getApplicationContext().registerReceiver(mHandsetEventReceiver, mHandsetEventReceiver.getIntentFilter());
        }
        catch (Exception e) {
            if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, "startHandsetEventReceiver(): " + e, e);
        }
    }

    /**
     * Starts the platform scan once; returns true if already scanning, false if Bluetooth is off
     * or startLeScan fails. The receiver is registered and the auto-stop message armed before the
     * start, and the finally block unregisters the receiver whenever mScanning is still false,
     * covering both the failure return and a thrown exception.
     */
    private synchronized boolean startScanInternal() {
        if (mScanning) {
            return true;
        }

        if (! mWrapper.isEnabled()) {
            if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, "startLeScan - BT device not enabled.");
            return false;
        }

        try {
            startHandsetEventReceiver();

            mHandler.removeMessages(MSG_AUTOSTOP);
            mHandler.sendEmptyMessageDelayed(MSG_AUTOSTOP, mAutoStopTimeout);

            if (! mWrapper.startLeScan(mLeScanCallback)) {
                if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, "startScanInternal - failed.");
                return false;
            }
            mScanning = true;
            // A delayed restart left pending from before is cancelled here so it cannot start the
            // scan a second time; the cleared flag makes the posted runnable return.
            if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen && mInRestartDelay) {
                mInRestartDelay = false;
                mHandler.removeMessages(MSG_LESCAN_RESTART);
            }
        }
        catch (Exception e) {
            if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, "startScanInternal - caught " + e, e);
        }
        finally {
            if (! mScanning) {
                stopHandsetEventReceiver();
            }
        }
        return mScanning;
    }

    /**
     * Unregisters the receiver and nulls the field in finally, even when unregisterReceiver
     * throws, so the next start registers afresh.
     */
    private void stopHandsetEventReceiver() {
        if (mHandsetEventReceiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(mHandsetEventReceiver);
            }
            catch (Exception e) {
                if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "stopHandsetEventReceiver(): " + e, e);
            }
            finally {
                mHandsetEventReceiver = null;
            }
        }
    }

    /**
     * Stops the platform scan and resets per-session state: the static service-UUID flag, the
     * expire timer and all stored beacons. The receiver is unregistered in finally even if a step
     * throws; if stopLeScan throws, mScanning stays true.
     */
    private synchronized void stopScanInternal() {
        if (! mScanning) return;

        try {
            mWrapper.stopLeScan(mLeScanCallback);
            mScanning = false;
            mServiceUuidSeen = false;
            if (mExpireTask != null) {
                mExpireTask.stop();
                mExpireTask = null;
            }
            mBeaconPool.clear();
        }
        catch (Exception e) {
            if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, "stopScanInternal - caught " + e, e);
        }
        finally {
            stopHandsetEventReceiver();
        }
    }

    /**
     * Keeps the expire timer running exactly while the pool holds beacons. A new BeaconExpireTask
     * is made on each start because a cancelled TimerTask cannot be scheduled again.
     */
    private synchronized void switchTimer() {
        if (! mBeaconPool.isEmpty()) {
            if (mExpireTask == null) {
                mExpireTask = new BeaconExpireTask();
                mExpireTask.start();
            }
        }
        else {
            if (mExpireTask != null) {
                mExpireTask.stop();
                mExpireTask = null;
            }
        }
    }

    /**
     * Returns a new list of Beacon copies, empty for a null filter.
     */
    ArrayList<Beacon> getBeacons(final BeaconId filter) {
        return mBeaconPool.getBeacons(filter);
    }

    /**
     * return true if the beacon found.
     */
    boolean hasBeacon(final BeaconId filter) {
        return mBeaconPool.hasBeacon(filter);
    }

    // return 0 if scanning is running, -2 if bluetooth is disabled, -1 on other failures.
    int startScan(final BeaconId filter) {
        // Each call pushes the auto-stop deadline 30 minutes ahead, even when scanning is already
        // running.
        mAutoStopTime = SdkConfig.elapsedRealtime() + mAutoStopTimeout;
        if (! mScanning) {
            if (! startScanInternal()) {
                // Bluetooth state is read again after the failure to choose between the two codes.
                return (mWrapper.isEnabled())? -1 : - 2;
            }
        }
        else {
            // A repeated start while scanning queues one immediate restart, unless one is already
            // queued.
            if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen) {
                if (! mHandler.hasMessages(MSG_LESCAN_RESTART_IN_SWEEP)) {
                    mHandler.sendEmptyMessage(MSG_LESCAN_RESTART_IN_SWEEP);
                }
            }
        }

        // Reached only on success, so a failed start leaves the filter unchanged.
        mFilter.add(filter);

        return 0;
    }

    /**
     * Returns whether scanning goes on; it stops only once the last BeaconId has been removed.
     */
    boolean stopScan(final BeaconId filter) {
        mFilter.remove(filter);
        if (mFilter.isEmpty()) {
            stopScanInternal();
        }
        return mScanning;
    }

    /**
     * Routes start, stop and enabled queries to the mock adapter when DebugUtils enables one and
     * returns it, otherwise to the system adapter. It records when LeScan was last started so the
     * sweep can tell how long the current scan has run.
     */
    private class BluetoothAdapterWrapper {
        private final boolean mUSE_MOCK;
        private final BluetoothAdapter mAdapter;

        private volatile long mStartLeScanLasting = -1L;

        /**
         * Returns ms since the last start, or -1 before the first; a non-negative sweep timeout
         * never compares at or below -1.
         */
        public long getElapsedFromLastLeScan() {
            return (mStartLeScanLasting < 0L)? -1L : SdkConfig.elapsedRealtime() - mStartLeScanLasting;
        }

        BluetoothAdapterWrapper(final Context context) {
            mUSE_MOCK = DebugUtils.isUseMock();
            if (mUSE_MOCK) {
                if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "::::: USE_MOCK :::::");
            }
            final BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bm == null) {
                throw new RuntimeException("Bluetooth not available.");
            }
            this.mAdapter = bm.getAdapter();
        }

        public boolean isEnabled() {
            if (mUSE_MOCK) {
                IMockBluetoothAdapter adapter = DebugUtils.getMockBluetoothAdapter();
                if (adapter != null) {
                    return adapter.isEnabled();
                }
            }
            return mAdapter.isEnabled();
        }

        public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
            // Set before the call, so the time is recorded even when the start fails.
            mStartLeScanLasting = SdkConfig.elapsedRealtime();
            if (mUSE_MOCK) {
                IMockBluetoothAdapter adapter = DebugUtils.getMockBluetoothAdapter();
                if (adapter != null) {
                    return adapter.startLeScan(callback);
                }
            }
            return mAdapter.startLeScan(callback);
        }

        public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
            if (mUSE_MOCK) {
                IMockBluetoothAdapter adapter = DebugUtils.getMockBluetoothAdapter();
                if (adapter != null) {
                    adapter.stopLeScan(callback);
                    return;
                }
            }
            mAdapter.stopLeScan(callback);
        }
    }

    /**
     * Turns Bluetooth state and screen-on broadcasts into handler messages so the work runs on the
     * handler's looper. STATE_TURNING_OFF counts as disabled just like STATE_OFF, so scanning
     * stops before the adapter is fully off.
     */
    private class HandsetEventReceiver extends BroadcastReceiver {

        public IntentFilter getIntentFilter() {
            final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
            final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
            final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

            intentFilter.addAction(ACTION_SCREEN_ON);
            intentFilter.addAction(ACTION_SCREEN_OFF);

            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as ERROR, which matches neither branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    mHandler.sendEmptyMessage(MSG_BLUETOOTH_ENABLED);
                }
                else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    mHandler.sendEmptyMessage(MSG_BLUETOOTH_DISABLED);
                }
            }
            else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mHandler.sendEmptyMessage(MSG_SCREEN_ON);
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            }

        }
    }

    /**
     * Maps each proximity UUID to the beacons seen with it; every method locks the pool, so the
     * scan callback thread and the handler thread can share it.
     */
    private class BeaconPool extends HashMap<UUID, ArrayList<ParsedBeaconData>> {

        synchronized void add(final ParsedBeaconData b) {
            final UUID key = b.mProximityUuid;
            ArrayList<ParsedBeaconData> list = get(key);
            if (list == null) {
                list = new ArrayList<ParsedBeaconData>();
                list.add(b);
                put(key, list);
                return;
            }
            // Equality of ParsedBeaconData decides whether a record is a new beacon or an update
            // to a stored one.
            int idx = list.indexOf(b);
            if (idx < 0) {
                list.add(b);
                return;
            }
            list.get(idx).update(b);
        }

        synchronized ArrayList<Beacon> getBeacons(final BeaconId f) {
            final ArrayList<Beacon> res = new ArrayList<Beacon>();
            if (f == null) return res;

            // Only beacons under the filter's proximity UUID are checked, and f.covers decides for
            // each.
            final ArrayList<ParsedBeaconData> list = get(f.mProximityUuid);
            if (list != null) {
                for (ParsedBeaconData b : list) {
                    if (f.covers(b)) {
                        res.add(new Beacon(b));
                    }
                }
            }
            return res;
        }

        synchronized boolean hasBeacon(final BeaconId f) {
            // A null filter asks whether any beacon is stored at all.
            if (f == null) return (! isEmpty());

            final ArrayList<ParsedBeaconData> list = get(f.mProximityUuid);
            if (list != null) {
                for (ParsedBeaconData b : list) {
                    if (f.covers(b)) return true;
                }
            }
            return false;
        }

        /**
         * Removes beacons past the expired time, clears the history of those past the proximity
         * timeout, and drops UUIDs left with no beacons. It also queues at most one LeScan restart
         * per sweep: for example, with a sweep timeout of 10,000 ms and LeScan started 12,000 ms
         * ago, a beacon last seen 11,000 ms ago queues MSG_LESCAN_RESTART_IN_SWEEP, while one seen
         * 5,000 ms ago does not.
         */
        synchronized void sweep(long now) {
            long timeout = -1L;
            boolean restartDone = false;

            // timeout stays -1 unless no LeScan restart happened within the sweep timeout.
            if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen && mScanning && mWrapper != null) {
                final long sweepTimeout = SdkConfig.getLeScanCallbackTimeoutInSweep(mServiceUuidSeen);
                if (sweepTimeout <= mWrapper.getElapsedFromLastLeScan()) {
                    timeout = sweepTimeout;
                }
            }

            ArrayList<UUID> emptyList = null;
            for (UUID key : keySet()) {
                final ArrayList<ParsedBeaconData> list = get(key);
                if (list == null) continue;

                for (Iterator<ParsedBeaconData> iter = list.iterator() ; iter.hasNext(); ) {
                    ParsedBeaconData b = iter.next();
                    final long elapsed = now - b.getScanTime();
                    // The expired check comes first, so a beacon past both limits is removed, not
                    // just cleared; the restart check below still uses its elapsed time.
                    if (SdkConfig.BEACON_EXPIRED_TIME(mServiceUuidSeen) < elapsed) {
                        iter.remove();
                    }
                    else if (SdkConfig.BEACON_PROXIMITY_TIMEOUT(mServiceUuidSeen) < elapsed) {
                        b.clearHistory();
                    }
                    if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen
                            && ! restartDone
                            && 0L <= timeout
                            && timeout < elapsed
                            && ! mHandler.hasMessages(MSG_LESCAN_RESTART_IN_SWEEP)) {
                        restartDone = true;
                        mHandler.sendEmptyMessage(MSG_LESCAN_RESTART_IN_SWEEP);
                    }
                }
                // Empty keys are collected and removed after the loop, because removing from the
                // map while iterating its keySet would throw ConcurrentModificationException.
                if (list.isEmpty()) {
                    if (emptyList == null) emptyList = new ArrayList<UUID>();
                    emptyList.add(key);
                }
            }
            if (emptyList != null) {
                for (UUID key : emptyList) {
                    remove(key);
                }
            }
        }
    }

    /**
     * Only posts MSG_SWEEP, so the sweep itself runs on the handler thread and not on the timer
     * thread.
     */
    private class BeaconExpireTask extends java.util.TimerTask {
        private Timer mTimer;

        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_SWEEP);
        }

        public void start() {
            // A daemon timer, so it does not keep the process alive; it fires first after one
            // interval and then every BEACON_SWEEP_INTERVAL ms.
            mTimer = new Timer("BeaconExpiredTimer" + hashCode(), true);
            mTimer.scheduleAtFixedRate(this, BEACON_SWEEP_INTERVAL, BEACON_SWEEP_INTERVAL);
        }

        /**
         * Cancelling the timer also ends this task; calling stop again does nothing more.
         */
        public void stop() {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        }
    }

    /**
     * Holds one scan result; with shallowCopy false it takes its own copy of the record bytes.
     */
    private class ScannedRecordInfo {
        BluetoothDevice device;
        int rssi;
        byte[] scanRecord;
        ScannedRecordInfo(final BluetoothDevice device, int rssi, byte[] scanRecord, boolean shallowCopy) {
            this.device = device;
            this.rssi = rssi;
            if (shallowCopy) {
                this.scanRecord = scanRecord;
            }
            else {
                this.scanRecord = new byte[scanRecord.length];
                System.arraycopy(scanRecord, 0, this.scanRecord, 0, scanRecord.length);
            }
        }
    }

    /**
     * Every message is handled on the looper taken from the constructor's handler; handleMessage
     * logs and swallows any exception so the looper keeps running.
     */
    private class BeaconHandler extends Handler {

        public BeaconHandler(Looper looper) {
            super(looper);
        }

        /**
         * The message can arrive before the deadline because startScan keeps moving it; if time
         * remains it re-posts itself for the rest, e.g. 5 minutes left reschedules in 300,000 ms.
         * On expiry the callback gets -3 before scanning stops.
         */
        private void autostop() {
            if (! mScanning) return;
            long n = mAutoStopTime - SdkConfig.elapsedRealtime();
            if (n <= 0L) {
                // autostop.
                if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, "Automatically stops LeScan for timeout.");
                if (mCallback != null) {
                    mCallback.notifyError(null, -3);
                }
                stopScanInternal();
            }
            else {
                sendEmptyMessageDelayed(MSG_AUTOSTOP, n);
            }
        }
        /**
         * Reports -2 to the callback, then stops scanning; nothing happens when not scanning.
         */
        private void bluetoothDisabled() {
            if (mScanning) {
                if (mCallback != null) {
                    mCallback.notifyError(null, -2);
                }
                stopScanInternal();
            }
        }
        /**
         * Acts only if PowerManager still reports the screen on when the message runs.
         */
        private void screenTurnedOn() {
            if (! mPowerManager.isScreenOn()) return;

            if (mScanning) {
                if (mCallback != null) {
                    mCallback.notifyOnDisplay();
                }
            }
        }

        /**
         * The callback hears of every sweep; the timer stops only when this sweep left the pool
         * empty.
         */
        private void sweepBeacons() {
            long now = SdkConfig.elapsedRealtime();
            mBeaconPool.sweep(now);
            if (mCallback != null) {
                mCallback.sweep();
            }
            if (mBeaconPool.isEmpty()) {
                switchTimer();
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            try {
                if (msg.what == MSG_SWEEP) {
                    sweepBeacons();
                }
                else if (msg.what == MSG_BLUETOOTH_DISABLED) {
                    bluetoothDisabled();
                }
                else if (msg.what == MSG_SCREEN_ON) {
                    screenTurnedOn();
                }
                else if (msg.what == MSG_AUTOSTOP) {
                    autostop();
                }
                else if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen) {
                    switch(msg.what) {
                    // Drops any pending watchdog, then falls through to the restart.
                    case MSG_LESCAN_RESTART_IN_SWEEP:
                        removeMessages(MSG_LESCAN_RESTART);
                    case MSG_LESCAN_RESTART:
                        leScanRestart();
                        break;
                    }
                }
                else {
                    switch(msg.what) {
                    case MSG_BLUETOOTH_ENABLED:
                        leScanRestart();
                        break;
                    }
                }
            }
            catch (Exception e) {
                if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, "handler caught " + e, e);
            }
        }
    }
}
