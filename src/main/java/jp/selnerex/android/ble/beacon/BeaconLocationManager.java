/*
 * Public entry point for Bluetooth LE beacon region monitoring, ranging and one-shot state
 * requests, backed by one lazily created static Agent that every manager instance shares. Public
 * calls update the Agent's pools under locks and post request messages to an AgentHandler. Those
 * pools hold monitored regions by identifier, pending state requests, and ranged regions per
 * manager. The handler runs on a dedicated looper thread, or on the main looper if that thread is
 * not ready in time, and starts and stops scans on a ScanWorker, which reports back through
 * BeaconScanCallback. Monitoring events and state answers go to every manager registered with a
 * listener, while ranging results and failures go only to the manager that started the range.
 * Managers are held through weak references, and their finalization queues a sweep that drops
 * collected ones.
 */
package jp.selnerex.android.ble.beacon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.selnerex.android.ble.beacon.BeaconRegion.RegionState;

public final class BeaconLocationManager {
    private static final boolean DEBUG     = false;
    /**
     * DEBUG && false is false for either value of DEBUG, so verbose output cannot be switched on
     * through DEBUG.
     */
    private static final boolean VERBOSE   = DEBUG && false;
    private static final String LOG_TAG = "BeaconSdk";

    /**
     * How long a monitored region stays Inside after its last sighting: a sighting at time t moves
     * its expiration to at least t + 10 000 ms, and only a refresh at or after that point with no
     * beacon turns it Outside.
     */
    private static final long MONITORING_EXPIRATION_TIMEOUT = 10000;    // 10 sec.
    /**
     * Used twice: a new MonitorInfo first expires 3000 ms after creation, and REQ_CHECK_STATE is
     * posted 3000 ms after a monitor or state-request scan starts, so a region that sees no beacon
     * settles as Outside after about 3 s by whichever of the two runs first.
     */
    private static final long REGION_REQUEST_STATE_TIMEOUT  = 3000;     // 3 sec.

    private static final String sLOG_NAME = BeaconLocationManager.class.getSimpleName() + ".-.";

    /**
     * Shared counter behind mId; the first manager created gets id 1, the next 2, and so on.
     */
    private static int sId = 0;

    public static class Config {
        Config() {
        }

        /**
         * Switches minimal logging on or off.
         */
        public static void setLogEnabled(boolean enabled) {
            DebugUtils.setEnabledMinimalLog(enabled);
        }
    }

    /**
     * Thread that only prepares a Looper and runs its loop, so the Agent's handler processes
     * messages away from the callers' threads.
     */
    private static final class LooperThread extends Thread {
        private static final String LOG_NAME = LooperThread.class.getSimpleName() + ".";

        /**
         * Starts the thread and blocks the caller for up to timeout ms until run() has published
         * its Looper; returns null if that has not happened in time.
         */
        static Looper createLooper(long timeout) {
            LooperThread t = new LooperThread();
            t.start();
            yield();
            Looper l = t.waitLooper(timeout);
            return l;
        }

        /**
         * Checks and waits under the same monitor that run() uses to publish the looper and
         * notify, so a looper set before the check is returned at once and one set later wakes the
         * wait; an interrupt ends the wait early and whatever the field holds, possibly null, is
         * returned.
         */
        private synchronized Looper waitLooper(long timeout) {
            if (looper == null) {
                try {
                    this.wait(timeout);
                } catch (InterruptedException e) {
                }
            }
            return looper;
        }

        private Looper looper;

        LooperThread() {
            
        }

        @Override
        public void run() {
            Looper.prepare();

            // The field write and notifyAll happen under the lock so waitLooper cannot miss the
            // signal between its null check and its wait; Looper.loop() is entered only after the
            // lock is released because it does not return while the looper runs.
            synchronized(this) {
                looper = Looper.myLooper();
                notifyAll();
            }
            Looper.loop();
        }
    }

    private static Agent sAgent;

    /**
     * Returns the shared agent, creating it on first use.
     */
    private static synchronized Agent getAgent(Context context) {
        if (sAgent == null) {
            sAgent = new Agent(context);
        }
        return sAgent;
    }

    /**
     * Owns all scanning state. Its public-facing methods are synchronized on the Agent and post
     * messages to mHandler; the handler methods do the scanning work and deliver listener
     * callbacks. Each pool guards its contents with its own monitor.
     */
    private static final class Agent {
        private static final String LOG_NAME = Agent.class.getSimpleName() + ".";

        /**
         * Milliseconds the constructor waits for LooperThread to publish its looper before falling
         * back to the main looper.
         */
        private static final long TIMEOUT_CREATE_HANDLER = 500;

        /**
         * With REQ_START_MON = 1 the other request codes are 3, 4, 5, 6 and 7, and the response
         * codes below are 9, 10, 13 and 14, so none collides with REQ_MGR_ADD to REQ_MGR_SWEEP (15
         * to 17).
         */
        private static final int REQ_START_MON = 1;
        private static final int REQ_STOP_MON = REQ_START_MON + 2;
        private static final int REQ_START_RNG = REQ_START_MON + 3;
        private static final int REQ_STOP_RNG = REQ_START_MON + 4;
        private static final int REQ_GET_STATE = REQ_START_MON + 5;
        private static final int REQ_CHECK_STATE = REQ_START_MON + 6;

        private static final int RES_UPDATE = REQ_START_MON + 8;
        private static final int RES_SWEEP = REQ_START_MON + 9;

        private static final int RES_ON_DISPLAY = RES_SWEEP + 3;
        private static final int RES_ERROR = RES_ON_DISPLAY + 1;

        private static final int REQ_MGR_ADD = 15;
        private static final int REQ_MGR_REMOVE = REQ_MGR_ADD + 1;
        private static final int REQ_MGR_SWEEP = REQ_MGR_ADD + 2;

        /**
         * Handler internal use
         */
        private class AgentHandler extends Handler {
            AgentHandler(Looper looper) {
                super(looper);
            }

            /**
             * Runs REGION_REQUEST_STATE_TIMEOUT (3 s) after a scan started. A state that is still
             * Unknown means no matching beacon arrived in that time. A pending state request still
             * in the pool is answered Outside and its scan is stopped. For monitoring, the entry is
             * set to Outside only while it is still the one stored under the region identifier.
             */
            private void checkStateOnHandler(final MonitorInfo info) {
                try {
                    // A beacon match before the timeout has already moved the state off Unknown
                    // (MonitorInfo.update sets Inside), and a sweep may already have set Outside;
                    // both cases fall through with no callback.
                    if (info.mRegionState == RegionState.Unknown) {
                        if (mReqStateInfos.removeRequestingInfo(info)) {
                            notifyDeterminedRegionState(info.mRegion, RegionState.Outside);
                            stopScan(info);
                        } else if (mMonitorInfos.getMonitorInfo(info.mRegion.getIdentifier()) == info) {
                            final MonitorInfo i = info;
                            i.mRegionState = RegionState.Outside;
                            notifyDeterminedRegionState(i.mRegion, RegionState.Outside);
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.checkStateOnHandler - failed", e);
                }
            }

            /**
             * Reports a monitoring failure to every weakly held manager that still exists and has
             * a listener; each listener call has its own try so one throwing listener does not
             * stop delivery to the rest. The notify methods below follow the same pattern.
             */
            private void failedMonitoring(BeaconRegion region, Error error) {
                for (final ManagerRef ref: mMonitoringMgrs) {
                    final BeaconLocationManager mgr = ref.get();
                    if (mgr == null) {
                        continue;
                    }
                    final BeaconLocationListener listener = mgr.mListener;
                    if (listener == null) {
                        continue;
                    }
                    try {
                        listener.failedMonitoringForRegion(mgr, region, error);
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
                    }
                }
            }

            /**
             * Used both for monitored regions and for one-shot state requests, so a state request
             * made through one manager is answered to all listening managers.
             */
            private void notifyDeterminedRegionState(BeaconRegion region, RegionState state) {
                for (final ManagerRef ref: mMonitoringMgrs) {
                    final BeaconLocationManager mgr = ref.get();
                    if (mgr == null) {
                        continue;
                    }
                    final BeaconLocationListener listener = mgr.mListener;
                    if (listener == null) {
                        continue;
                    }
                    try {
                        listener.notifyDeterminedStateForRegion(mgr, state, region);
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
                    }
                }
            }
            private void notifyEntered(BeaconRegion region) {
                for (final ManagerRef ref: mMonitoringMgrs) {
                    final BeaconLocationManager mgr = ref.get();
                    if (mgr == null) {
                        continue;
                    }
                    final BeaconLocationListener listener = mgr.mListener;
                    if (listener == null) {
                        continue;
                    }
                    try {
                        listener.notifyEnterRegion(mgr, region);
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
                    }
                }
            }
            /**
             * Handles any RES_ERROR whatever region it carries, since region is only logged. Every
             * monitored region is stopped and reported failed to all listening managers. Then
             * every ranged region of every manager is stopped and reported to its owner, all with
             * the same Error built from the code.
             */
            private void notifyErrorOnHandler(BeaconRegion region, int error) {
                if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "AgentHandler.notifyErrorOnHandler(" +  region + ", " + error + ")");
                final Error e = new Error(error);
                // Copies the list first because stopMonitor removes each entry from mMonitorInfos
                // while this loop runs.
                final ArrayList<MonitorInfo> monitorInfos = new ArrayList<MonitorInfo>(mMonitorInfos.getMonitorInfoList());
                for (final MonitorInfo i: monitorInfos) {
                    stopMonitor(i.mRegion);
                    failedMonitoring(i.mRegion, e);
                }
                final ArrayList<RangeInfo> rangeInfos = new ArrayList<RangeInfo>();
                {
                    // Ranging entries are likewise gathered into a separate list before stopRange
                    // removes them from the nested maps.
                    for (RangeInfoPoolInternal mgrInfos : mRangeInfos.getRangeInfoList()) {
                        rangeInfos.addAll(mgrInfos.values());
                    }
                }
                for (RangeInfo i : rangeInfos) {
                    if (i == null) {
                        continue;
                    }
                    final BeaconLocationManager mgr = i.mMgrRef.get();
                    if (mgr == null) {
                        continue;
                    }
                    BeaconRegion rangedRegion = i.mRegion;
                    // stopRange finds the region by identifier under this manager and queues
                    // REQ_STOP_RNG; the failure callback then goes only to the owning manager.
                    stopRange(mgr, rangedRegion);
                    mgr.failedRanging(i.mRegion, e);
                }
            }

            private void notifyExited(BeaconRegion region) {
                for (final ManagerRef ref: mMonitoringMgrs) {
                    final BeaconLocationManager mgr = ref.get();
                    if (mgr == null) {
                        continue;
                    }
                    final BeaconLocationListener listener = mgr.mListener;
                    if (listener == null) {
                        continue;
                    }
                    try {
                        listener.notifyExitRegion(mgr, region);
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
                    }
                }
            }

            private void notifyStartedMonitoring(BeaconRegion region) {
                for (final ManagerRef ref: mMonitoringMgrs) {
                    final BeaconLocationManager mgr = ref.get();
                    if (mgr == null) {
                        continue;
                    }
                    final BeaconLocationListener listener = mgr.mListener;
                    if (listener == null) {
                        continue;
                    }
                    try {
                        listener.notifyStartedMonitoringForRegion(mgr, region);
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
                    }
                }
            }

            /**
             * Answers requestStateForRegion. addReqState returns null when an equal region is
             * already pending, and then nothing is sent. After a started scan the answer comes
             * from updateBeaconDataOnHandler (Inside, on a matching beacon) or from
             * checkStateOnHandler 3 s later (Outside).
             */
            private void reqStateOnHandler(BeaconRegion region) {
                MonitorInfo info = null;
                try {
                    info = addReqState(region);
                    if (info != null) {
                        final int error = startScan(info);

                        if (error == 0) {
                            // The check message carries this MonitorInfo so checkStateOnHandler
                            // can look for this entry in the pending pool.
                            sendMessageDelayed(obtainMessage(REQ_CHECK_STATE, info), REGION_REQUEST_STATE_TIMEOUT);
                            return;
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.reqStateOnHandler - failed.1", e);
                }
                // failed to start scanning
                try {
                    // Reached when startScan returned a non-zero code or threw: listeners get
                    // Unknown and the pending entry is dropped, with stopScan run only if the
                    // entry was still pending. A non-zero code from startScan has also queued
                    // RES_ERROR.
                    if (info != null) {
                        notifyDeterminedRegionState(region, RegionState.Unknown);
                        if (mReqStateInfos.removeRequestingInfo(info)) {
                            stopScan(info);
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.reqStateOnHandler - failed.2", e);
                }
            }

            @Override
            public void handleMessage(Message message) {
                // Dispatches the messages posted by the Agent methods and BeaconScanCallback; they
                // run one at a time on the handler's looper in the order posted, which the
                // stop-before-start pairs from startMonitor and startRange rely on.
                switch (message.what) {

                case REQ_START_MON:
                    startMonitorOnHandler((MonitorInfo) message.obj);
                    break;

                // Stop requests for monitoring and ranging both carry a BeaconId and share one
                // path; the scan itself stops only when no remaining pool entry uses an equal
                // filter.
                case REQ_STOP_MON:
                case REQ_STOP_RNG:
                    stopScan((BeaconId) message.obj);
                    break;

                case REQ_CHECK_STATE:
                    checkStateOnHandler((MonitorInfo) message.obj);
                    break;

                case REQ_START_RNG:
                    startRangeOnHandler((RangeInfo) message.obj);
                    break;

                case REQ_GET_STATE:
                    reqStateOnHandler((BeaconRegion) message.obj);
                    break;

                case RES_UPDATE:
                    updateBeaconDataOnHandler((ParsedBeaconData) message.obj);
                    break;

                case RES_SWEEP:
                    sweepOnHandler();
                    break;

                // Display events trigger the same sweep as a timed RES_SWEEP, so states and ranges
                // are re-evaluated at once.
                case RES_ON_DISPLAY:
                    sweepOnHandler();
                    break;

                // postResponse puts the error code in arg1 and an optional region in obj.
                case RES_ERROR:
                    BeaconRegion region;
                    if (message.obj != null) {
                        region = (BeaconRegion) message.obj;
                    } else {
                        region = null;
                    }
                    notifyErrorOnHandler(region, message.arg1);
                    break;

                case REQ_MGR_ADD:
                    addListeningManager((BeaconLocationManager) message.obj);
                    break;

                case REQ_MGR_REMOVE:
                    removeListeningManager((BeaconLocationManager) message.obj);
                    break;

                case REQ_MGR_SWEEP:
                    sweepManagerOnHandler();
                    break;

                }
            }

            /**
             * Any non-zero code from the worker is a failure. Besides being returned, it is queued
             * as RES_ERROR with no region, so after the caller's own failure handling,
             * notifyErrorOnHandler also stops and fails every monitored and ranged region.
             */
            private int startScan(BeaconId info) {
                final int err = mWorker.startScan(info);
                if (err != 0) {
                    postResponse(RES_ERROR, null, err);
                }
                return err;
            }

            private void stopScan(BeaconId info) {
                if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "AgentHandler.stopScan(" + info + ")");

                // keep scanning while another request still uses the same filter
                if (!isFilterConditionAlive(info)) {
                    mWorker.stopScan(info);
                }
            }

            /**
             * Drops managers whose weak references were cleared and enqueued: first their ranging,
             * then their listener registration.
             */
            private void sweepManagerOnHandler() {
                // Ranging refs come from putRangedRegion, which makes a new ManagerRef per call;
                // only the first one for a manager is a map key, so refs from later calls find no
                // key in removeAllRangedRegion and change nothing.
                for (Reference<? extends BeaconLocationManager> ref; (ref = mRangeInfos.mRemovedMgrsRan.poll()) != null;) {
                    final ManagerRef mgrRef = (ManagerRef) ref;
                    stopRangingAll(mgrRef);
                }

                // Listener refs come from ListeningManagerList.addManager; removing the last one
                // stops all monitoring.
                for (Reference<? extends BeaconLocationManager> ref; (ref = mMonitoringMgrs.mRemovedMgrsMon.poll()) != null;) {
                    final ManagerRef mgrRef = (ManagerRef) ref;
                    removeListeningManager(mgrRef);
                }
            }

            /**
             * Runs after startMonitor stored info; if the identifier was removed in the meantime
             * by stopMonitor, stopMonitoringAll or an error, no scan is started.
             */
            private void startMonitorOnHandler(MonitorInfo info) {
                if (info == null) {
                    return;
                } else if (!mMonitorInfos.containsIdentifier(info.mRegion.getIdentifier())) {
                    return;
                }
                int error;
                try {
                    error = startScan(info);
                    if (error == 0) {
                        notifyStartedMonitoring(info.mRegion);
                        // On success listeners get notifyStartedMonitoringForRegion now, and the
                        // REQ_CHECK_STATE timeout is armed.
                        sendMessageDelayed(obtainMessage(REQ_CHECK_STATE, info), REGION_REQUEST_STATE_TIMEOUT);
                        return;
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startMonitorOnHandler - faile.1d", e);
                    // A thrown exception is reported as ERROR_OTHER (-1); otherwise the worker's
                    // own non-zero code is passed on.
                    error = Error.ERROR_OTHER;
                }
                // On failure the region is reported failed to all listening managers, and its
                // identifier is removed so it no longer appears in getMonitoredRegions.
                try {
                    failedMonitoring(info.mRegion, new Error(error));
                    mMonitorInfos.removeIdentifier(info.mRegion.getIdentifier());
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startMonitorOnHandler - failed.2", e);
                }
            }

            /**
             * Ranging counterpart of startMonitorOnHandler; a successful start sends no callback,
             * and results arrive later from sweepOnHandler.
             */
            private void startRangeOnHandler(RangeInfo info) {
                if (info == null || info.mRegion == null) {
                    return;
                } else if (!mRangeInfos.containsInfo(info)) {
                    return;
                }
                int error;
                try {
                    error = startScan(info);
                    if (error == 0) {
                        return;
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startRangeOnHandler - faile.1", e);
                    error = Error.ERROR_OTHER;
                }
                // failed
                try {
                    // Failures go only to the manager that asked for the range; if that manager
                    // has been collected, nothing is reported or removed here.
                    final BeaconLocationManager mgr = info.mMgrRef.get();
                    if (mgr == null) {
                        return;
                    }
                    mgr.failedRanging(info.mRegion, new Error(error));
                    mRangeInfos.removeRangedRegion(mgr, info.mRegion.getIdentifier());
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startRangeOnHandler - failed.2", e);
                }
            }

            /**
             * Builds a message with arg1 = errCode, arg2 = 0 and obj = region.
             */
            void postResponse(int what, BeaconRegion region, int errCode) {
                final Message msg = obtainMessage(what, errCode, 0, region);
                sendMessage(msg);
            }

            /**
             * Re-evaluates monitored regions against the worker's beacon knowledge and rebuilds
             * ranging lists, then delivers callbacks. RES_SWEEP and RES_ON_DISPLAY messages reach
             * it. BeaconScanCallback.sweep() also calls it directly on the worker's calling
             * thread. The pool methods it calls are synchronized on each pool.
             */
            void sweepOnHandler() {
                final long now = SdkConfig.elapsedRealtime();
                // refresh returns null when the pool is empty or nothing changed; on a non-empty
                // pool it also recomputes mNextExpirationTime.
                final ArrayList<MonitorInfo> monitorInfos = mMonitorInfos.refresh(now);

                final ArrayList<RangeInfo> rangeInfos = mRangeInfos.refresh(now);

                // set re-sweep
                long timeout = Long.MAX_VALUE;
                {
                    // The whole condition reduces to mNextExpirationTime < Long.MAX_VALUE.
                    // Example: now = 50 000 and a nearest expiration of 58 000 give a timeout of 8
                    // 000 ms, so the next sweep lands on that expiration; a non-positive
                    // difference leaves timeout at MAX_VALUE.
                    if ((monitorInfos != null || rangeInfos != null || mMonitorInfos.mNextExpirationTime != Long.MAX_VALUE)
                            && mMonitorInfos.mNextExpirationTime < Long.MAX_VALUE) {
                        // re-sweep
                        timeout = mMonitorInfos.mNextExpirationTime - now;
                        if (0 < timeout) {
                            // use timeout
                        } else {
                            timeout = Long.MAX_VALUE;
                        }
                    }
                }
                //  resweep
                if (!mWorker.hasBeacon(null)) {
                    if (timeout < Long.MAX_VALUE) {
                        sendEmptyMessageDelayed(RES_SWEEP, timeout);
                    }
                }

                // update
                if (monitorInfos != null) {
                    if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "sweepOnHandler() - updated " + monitorInfos.size());

                    for (MonitorInfo i: monitorInfos) {
                        // Each reservation yields at most one enter or exit callback followed by
                        // the determined-state callback; 0 (nothing reserved) is skipped, and the
                        // reservation is cleared after delivery.
                        switch(i.mReservedCallback) {
                        case MonitorInfo.CALLBACK_MON_ENTERED:
                            notifyEntered(i.mRegion);
                            break;
                        case MonitorInfo.CALLBACK_MON_EXITED:
                            notifyExited(i.mRegion);
                            break;
                        case MonitorInfo.CALLBACK_MON_DETERMINED:
                            break;
                        default:
                            continue;
                        }
                        notifyDeterminedRegionState(i.mRegion, i.mRegionState);
                        i.resetReservedCallback();
                    }
                }

                // range
                if (rangeInfos != null) {
                    if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "sweepOnHandler() - ranged " + rangeInfos.size());

                    // Ranging results go only to the owning manager's current listener, with the
                    // sorted list refresh stored in mBeacons; managers without a listener are
                    // skipped but keep their entries.
                    for (RangeInfo info: rangeInfos) {
                        final BeaconLocationManager mgr = info.mMgrRef.get();
                        if (mgr == null) {
                            continue;
                        }
                        final BeaconLocationListener listener = mgr.mListener;
                        if (listener != null) {
                            mgr.notifyRangeBeaconsInRegion(listener, info.mBeacons, info.mRegion);
                        }
                    }
                }
            }

            /**
             * Applies one batch of scan data posted as RES_UPDATE. MonitorInfo.update never
             * reserves an exit, so only ENTERED and DETERMINED occur here; exits come from
             * sweepOnHandler.
             */
            private void updateBeaconDataOnHandler(ParsedBeaconData beaconData) {
                // region monitoring
                {
                    ArrayList<MonitorInfo> updatedInfos = mMonitorInfos.updateMonitoredRegion(beaconData);
                    if (updatedInfos == null || updatedInfos.isEmpty()) {
                        // no update
                    } else {
                        for (MonitorInfo i: updatedInfos) {
                            switch(i.mReservedCallback) {
                            case MonitorInfo.CALLBACK_MON_ENTERED:
                                notifyEntered(i.mRegion);
                                break;
                            case MonitorInfo.CALLBACK_MON_DETERMINED:
                                // NOP
                                break;
                            default:
                                continue;
                            }
                            notifyDeterminedRegionState(i.mRegion, i.mRegionState);
                            i.resetReservedCallback();
                        }
                    }
                    // region state requesting
                    {
                        // pickupInfos removes the matching pending requests from the pool, so each
                        // is answered Inside once, and its later REQ_CHECK_STATE sees Inside and
                        // does nothing.
                        ArrayList<MonitorInfo> stateInfos = mReqStateInfos.pickupInfos(beaconData);
                        if (stateInfos == null || stateInfos.isEmpty()) {
                            // no update
                        } else {
                            for (final MonitorInfo i: stateInfos) {
                                // The entry is already out of mReqStateInfos, so stopScan keeps
                                // the scan only if a monitor, range or other request uses an equal
                                // filter.
                                stopScan(i);
                                notifyDeterminedRegionState(i.mRegion, RegionState.Inside);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Bridge from ScanWorker into the Agent; update, error and display events are posted to
         * mHandler, while sweep runs sweepOnHandler on the calling thread.
         */
        private class BeaconScanCallback implements IScanCallback {
            private final String LOG_NAME = BeaconScanCallback.class.getSimpleName() + ".";

            BeaconScanCallback() {
            }

            @Override
            public void notifyError(BeaconRegion region, int error) {
                mHandler.postResponse(RES_ERROR, region, error);
            }

            @Override
            public void notifyOnDisplay() {
                if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "notifyOnDisplay()");
                // Display events are forwarded only while some region is monitored; ranging alone
                // does not trigger this sweep.
                if (!mMonitorInfos.isEmpty()) {
                    mHandler.sendEmptyMessage(RES_ON_DISPLAY);
                }
            }

            @Override
            public void sweep() {
                mHandler.sweepOnHandler();
            }

            @Override
            public void update(ParsedBeaconData beaconData) {
                mHandler.sendMessage(mHandler.obtainMessage(RES_UPDATE, beaconData));
            }
        }

        /**
         * Weak handle on a manager tied to a ReferenceQueue, so a manager the app drops can be
         * collected and its ref later drained by sweepManagerOnHandler. Equality is WeakReference
         * identity, so lookups compare get() results or the ref objects themselves.
         */
        private static class ManagerRef extends WeakReference<BeaconLocationManager> {
            public ManagerRef(BeaconLocationManager referent, ReferenceQueue<BeaconLocationManager> queue) {
                super(referent, queue);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        };

        /**
         * Managers with a non-null listener, which receive all monitoring and state callbacks. It
         * is changed only by REQ_MGR_* handling and the manager sweep on the handler, and its refs
         * enqueue on mRemovedMgrsMon when their managers are collected.
         */
        private class ListeningManagerList extends ArrayList<ManagerRef> {
            final ReferenceQueue<BeaconLocationManager> mRemovedMgrsMon;

            public ListeningManagerList(int capacity) {
                super(capacity);
                mRemovedMgrsMon = new ReferenceQueue<BeaconLocationManager>();
            }

            /**
             * Compares referents by identity; a cleared ref never matches a live manager.
             */
            private boolean containsManager(BeaconLocationManager mgr) {
                boolean contains = false;
                try {
                    for (ManagerRef i: this) {
                        if (i == null) {
                            continue;
                        } else if (i.get() == mgr) {
                            contains = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "ListeningManagerList.containsManager(" + mgr + "): " +  e);
                }
                return contains;
            }

            /**
             * Ignores null and managers already listed, so repeated setListener calls with
             * non-null listeners keep a single entry.
             */
            boolean addManager(BeaconLocationManager mgr) {
                if (mgr != null && !containsManager(mgr)) {
                    return add(new ManagerRef(mgr, mRemovedMgrsMon));
                } else {
                    return false;
                }
            }

            /**
             * Removes by reference identity, for refs drained from the queue whose referent is
             * already gone.
             */
            boolean removeManager(ManagerRef ref) {
                try {
                    for (Iterator<ManagerRef> iterator = iterator(); iterator.hasNext();) {
                        final ManagerRef i = iterator.next();
                        if (i == ref) {
                            iterator.remove();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "ListeningManagerList.removeManager(" + ref + "): " + e);
                }
                return false;
            }

            /**
             * Removes the first entry whose referent is mgr; returns false for null or an unlisted
             * manager.
             */
            boolean removeManager(BeaconLocationManager mgr) {
                if (mgr != null) {
                    try {
                        for (Iterator<ManagerRef> iterator = iterator(); iterator.hasNext();) {
                            final ManagerRef i = iterator.next();
                            if (i == null) {
                                continue;
                            } else if (i.get() == mgr) {
                                iterator.remove();
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "ListeningManagerList.removeManager(" + mgr + "): " + e);
                    }
                }
                return false;
            }
        }

        /**
         * State of one monitored region or one pending state request: the region, its last known
         * state, when it expires to Outside without sightings, and a callback that refresh or
         * update reserves for the handler to deliver.
         */
        private static class MonitorInfo extends BeaconId {
            /**
             * Reserved callback values; 0 means none is pending.
             */
            private static final int CALLBACK_MON_DETERMINED = 2;
            private static final int CALLBACK_MON_ENTERED = CALLBACK_MON_DETERMINED + 1;
            private static final int CALLBACK_MON_EXITED = CALLBACK_MON_DETERMINED + 2;

            final BeaconRegion mRegion;

            RegionState mRegionState;

            /**
             * Elapsed-realtime ms after which a refresh without beacon turns the region Outside;
             * it never moves back because each update takes the max with the new value.
             */
            private long mExpirationTime;

            int mReservedCallback;

            public MonitorInfo(BeaconRegion region) {
                super(region.getUuid(), region.getMajor(), region.getMinor());
                this.mRegion = region;
                this.mRegionState = RegionState.Unknown;
                this.mReservedCallback = 0;
                // A new entry counts as expired 3 s after creation, so the first sweep after that
                // point with no beacon settles Unknown to Outside with a DETERMINED callback.
                mExpirationTime = SdkConfig.elapsedRealtime() + REGION_REQUEST_STATE_TIMEOUT;
            }

            /**
             * @return true if needs notification
             */
            boolean refresh(long now, boolean hasBeacon) {
                // Example with entry and exit notification on: created at 0 (expires 3 000), a
                // sighting at 1 000 moves expiry to 11 000, reserves DETERMINED from Unknown and
                // sets Inside; a refresh at 12 000 with no beacon finds 11 000 <= 12 000 while
                // Inside, reserves EXITED and sets Outside. A later sighting then reserves
                // ENTERED.
                if (hasBeacon) {
                    mExpirationTime = Math.max(mExpirationTime, now + MONITORING_EXPIRATION_TIMEOUT);

                    if (mRegionState == RegionState.Inside) {
                        return false;
                    } else if (mRegionState == RegionState.Outside && mRegion.getNotifyOnEntry()) {
                        mReservedCallback = CALLBACK_MON_ENTERED;
                    } else {
                        mReservedCallback = CALLBACK_MON_DETERMINED;
                    }
                    mRegionState = RegionState.Inside;
                    return true;

                } else if (mExpirationTime <= now) {
                    // Expired with no beacon: an Outside region needs nothing; Inside reserves
                    // EXITED only if the region asks for exit notification, otherwise DETERMINED,
                    // which also covers Unknown.
                    if (mRegionState == RegionState.Outside) {
                        return false;
                    } else if (mRegionState == RegionState.Inside && mRegion.getNotifyOnExit()) {
                        mReservedCallback = CALLBACK_MON_EXITED;
                    } else {
                        mReservedCallback = CALLBACK_MON_DETERMINED;
                    }

                    mRegionState = RegionState.Outside;
                    return true;

                } else {
                    return false;
                }
            }

            void resetReservedCallback() {
                mReservedCallback = 0;
            }

            @Override
            public String toString() {
                return super.toString();
            }

            /**
             * @return true if needs notification
             */
            boolean update(ParsedBeaconData data) {
                // Same entry rules as refresh, driven by one scan result: an Inside region is left
                // alone, a non-matching result changes nothing, and a match sets Inside and pushes
                // expiry to at least the result's scan time + 10 000 ms.
                if (mRegionState == RegionState.Inside) {
                    // nothing to do
                } else if (!covers(data)) {
                    // nothing to do
                } else {
                    if (mRegionState == RegionState.Outside && mRegion.getNotifyOnEntry()) {
                        mReservedCallback = CALLBACK_MON_ENTERED;
                    } else {
                        mReservedCallback = CALLBACK_MON_DETERMINED;
                    }
                    mRegionState = RegionState.Inside;
                    mExpirationTime = Math.max(mExpirationTime, data.getScanTime() + MONITORING_EXPIRATION_TIMEOUT);
                    return true;
                }
                return false;
            }
        }

        /**
         * One-shot state requests waiting for a beacon or the 3 s check; each operation is
         * synchronized on the list.
         */
        private class ReqStateInfoPool extends ArrayList<MonitorInfo> {
            ReqStateInfoPool() {
            }

            synchronized boolean addRequestingInfo(MonitorInfo info) {
                return add(info);
            }

            /**
             * Returns the requests that this data moved to Inside, already removed from the pool,
             * or null when the pool is empty or none matched.
             */
            synchronized ArrayList<MonitorInfo> pickupInfos(ParsedBeaconData beaconData) {
                if (isEmpty()) {
                    return null;
                }
                ArrayList<MonitorInfo> deterdmined = null;
                for (final MonitorInfo i: this) {
                    if (i.update(beaconData)) {
                        if (deterdmined == null) {
                            deterdmined = new ArrayList<MonitorInfo>();
                        }
                        deterdmined.add(i);
                    }
                }
                if (deterdmined != null) {
                    removeAll(deterdmined);
                }
                return deterdmined;
            }

            synchronized boolean removeRequestingInfo(MonitorInfo info) {
                return remove(info);
            }
        }

        /**
         * Monitored regions keyed by region identifier and shared by all managers; starting a
         * region whose identifier is already present replaces the older entry.
         */
        private class MonitorInfoPool extends HashMap<String, MonitorInfo> {
            /**
             * Earliest entry expiration later than the time of the last non-empty refresh or
             * update, used for the re-sweep delay; Long.MAX_VALUE when none lies ahead.
             */
            private long mNextExpirationTime;

            MonitorInfoPool() {
                mNextExpirationTime = Long.MAX_VALUE;
            }

            synchronized boolean containsIdentifier(String identifier) {
                return containsKey(identifier);
            }

            synchronized MonitorInfo getMonitorInfo(String regionIdentifier) {
                return get(regionIdentifier);
            }

            synchronized List<MonitorInfo> getMonitorInfoList() {
                return new ArrayList<MonitorInfo>(values());
            }

            synchronized MonitorInfo[] putMonitoredRegion(BeaconRegion region) {
                final MonitorInfo info = new MonitorInfo(region);
                // mMonitorInfos is the only MonitorInfoPool instance, so this puts into this same
                // map. Returns {new} or {new, replaced}; startMonitor uses the second element to
                // stop the old scan.
                final MonitorInfo oldInfo = mMonitorInfos.put(region.getIdentifier(), info);
                return oldInfo == null ? new MonitorInfo[] { info } : new MonitorInfo[] { info, oldInfo };
            }

            synchronized ArrayList<MonitorInfo> refresh(long now) {
                if (isEmpty()) {
                    return null;
                }
                long next = Long.MAX_VALUE;
                ArrayList<MonitorInfo> updated = null;
                for (MonitorInfo info: values()) {
                    if (info.refresh(now, mWorker.hasBeacon(info))) {
                        if (updated == null) {
                            updated = new ArrayList<MonitorInfo>();
                            updated.add(info);
                        } else {
                            updated.add(info);
                        }
                    }
                    // Only expirations still ahead count, so an entry already past its expiry does
                    // not pull the re-sweep delay to zero or below.
                    if (now < info.mExpirationTime && info.mExpirationTime < next) {
                        next = info.mExpirationTime;
                    }
                }
                mNextExpirationTime = next;
                return updated;
            }

            synchronized MonitorInfo removeIdentifier(String identifier) {
                return remove(identifier);
            }

            /**
             * Walks every entry even after matches so the next expiration is recomputed over the
             * whole pool; now is read here, while the data carries its own scan time.
             */
            synchronized ArrayList<MonitorInfo> updateMonitoredRegion(ParsedBeaconData beaconData) {
                if (isEmpty()) {
                    return null;
                }
                ArrayList<MonitorInfo> updated = null;

                long now = SdkConfig.elapsedRealtime();
                long next = Long.MAX_VALUE;
                for (MonitorInfo info: values()) {
                    if (info.update(beaconData)) {
                        if (updated == null) {
                            updated = new ArrayList<MonitorInfo>();
                            updated.add(info);
                        } else {
                            updated.add(info);
                        }
                    }
                    if (now < info.mExpirationTime && info.mExpirationTime < next) {
                        next = info.mExpirationTime;
                    }
                }
                mNextExpirationTime = next;
                return updated;
            }
        }

        /**
         * Ranged regions of one manager, keyed by region identifier.
         */
        private class RangeInfoPoolInternal extends HashMap<String, RangeInfo> {
        }

        /**
         * Per-manager ranging maps keyed by ManagerRef. Keys compare by identity, so each lookup
         * by manager scans the keys for a ref whose get() is that manager; while its inner map
         * exists, new regions go under the key made by its first putRangedRegion.
         */
        private class RangeInfoPool extends HashMap<ManagerRef, RangeInfoPoolInternal> {
            final ReferenceQueue<BeaconLocationManager> mRemovedMgrsRan;

            RangeInfoPool() {
                mRemovedMgrsRan = new ReferenceQueue<BeaconLocationManager> ();
            }

            synchronized boolean containsInfo(RangeInfo info) {
                if (info != null && info.mMgrRef.get() != null) {
                    RangeInfoPoolInternal regionInfos = getRangeInfos(info.mMgrRef.get());
                    return regionInfos != null ? regionInfos.containsKey(info.mRegion.getIdentifier()) : false;
                }
                return false;
            }

            /**
             * Returns the key ref whose referent is mgr, or null; cleared refs never match a live
             * manager.
             */
            synchronized ManagerRef getManagerRef(BeaconLocationManager mgr) {
                ManagerRef ref = null;
                try {
                    for (ManagerRef i: super.keySet()) {
                        if (i.get() == mgr) {
                            ref = i;
                            break;
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "RangeInfoPool.getManagerRef(" + mgr + "): " + e);
                }
                return ref;
            }

            synchronized List<RangeInfoPoolInternal> getRangeInfoList() {
                return new ArrayList<RangeInfoPoolInternal>(values());
            }

            synchronized RangeInfoPoolInternal getRangeInfos(BeaconLocationManager mgr) {
                try {
                    for (ManagerRef ref : super.keySet()) {
                        if (ref.get() == mgr) {
                            return get(ref);
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "RangeInfoPool.getRangeInfos(" + mgr + "): " +  e);
                }
                return null;
            }

            /**
             * Example: the first range for manager M and region "a" creates ref R1 as the key and
             * returns {info}; ranging "a" again for M creates R2 only inside the new RangeInfo,
             * replaces the entry and returns {info2, info1}.
             */
            synchronized RangeInfo[] putRangedRegion(BeaconLocationManager mgr, BeaconRegion region) {
                final RangeInfo info = new RangeInfo(new ManagerRef(mgr, mRemovedMgrsRan), region);
                RangeInfoPoolInternal regionInfos = getRangeInfos(mgr);
                RangeInfo oldInfo;
                if (regionInfos != null) {
                    oldInfo = regionInfos.put(region.getIdentifier(), info);
                } else {
                    regionInfos = new RangeInfoPoolInternal();
                    regionInfos.put(region.getIdentifier(), info);
                    this.put(info.mMgrRef, regionInfos);
                    oldInfo = null;
                }
                return oldInfo == null ? new RangeInfo[] { info } : new RangeInfo[] { info, oldInfo };
            }

            /**
             * Pulls the worker's current beacons for every ranged region. An entry is reported
             * when it has beacons now or had some on the previous pass: going from [b1] to [] is
             * reported once with an empty list, then skipped while it stays empty.
             */
            synchronized ArrayList<RangeInfo> refresh(long now) {
                if (isEmpty()) {
                    return null;
                }
                ArrayList<RangeInfo> updated = null;
                for (RangeInfoPoolInternal regionInfos: values()) {
                    for (RangeInfo info: regionInfos.values()) {
                        final ArrayList<Beacon> beacons = mWorker.getBeacons(info);
                        if (info.mBeacons != null && !info.mBeacons.isEmpty() || !beacons.isEmpty()) {
                            // Sorts the fresh list in place before storing it as mBeacons, which
                            // listeners receive as is.
                            Beacon.sortByAccuracy(beacons);
                            info.mBeacons = beacons;
                            if (updated == null) {
                                updated = new ArrayList<RangeInfo>();
                            }
                            updated.add(info);
                        }
                    }
                }
                return updated;
            }

            /**
             * Removes a manager's whole map only when ref is the exact key object, and returns it
             * so stopRangingAll can stop each region.
             */
            synchronized RangeInfoPoolInternal removeAllRangedRegion(ManagerRef ref) {
                if (ref == null) {
                    return null;
                }
                try {
                    for (Iterator<ManagerRef> iterator = keySet().iterator(); iterator.hasNext();) {
                        final ManagerRef i = iterator.next();

                        if (i == ref) {
                            final RangeInfoPoolInternal info = get(i);

                            iterator.remove();

                            return info;
                        }
                    }
                } catch (Exception e) {
                    if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "RangeInfoPool.removeAllRangedRegion(" + ref + "): " +  e);
                }
                return null;
            }

            /**
             * Removes one region for mgr and returns it, or null if the manager or identifier is
             * unknown; the inner map stays even when it becomes empty.
             */
            synchronized RangeInfo removeRangedRegion(BeaconLocationManager mgr, final String identifier) {
                RangeInfo info = null;
                final ManagerRef mgrRef = getManagerRef(mgr);
                if (mgrRef == null) {
                    return null;
                }
                RangeInfoPoolInternal regionInfos = get(mgrRef);
                if (regionInfos != null) {
                    info = regionInfos.remove(identifier);
                }
                return info;
            }
        }

        /**
         * One ranged region of one manager; mBeacons stays null until refresh first stores a list.
         */
        private static class RangeInfo extends BeaconId {
            ArrayList<Beacon> mBeacons;

            final ManagerRef mMgrRef;
            final BeaconRegion mRegion;

            RangeInfo(ManagerRef mgr, BeaconRegion region) {
                super(region.getUuid(), region.getMajor(), region.getMinor());
                this.mRegion = region;
                this.mMgrRef = mgr;
            }

            @Override
            public String toString() {
                return super.toString();
            }
        };

        private final AgentHandler mHandler;

        /**
         * Pools read by the handler and changed by the public methods; each pool's synchronized
         * methods, or synchronized blocks on the pool, guard its contents.
         */
        private final ListeningManagerList mMonitoringMgrs = new ListeningManagerList(1);
        private final MonitorInfoPool mMonitorInfos = new MonitorInfoPool();
        private final ReqStateInfoPool mReqStateInfos = new ReqStateInfoPool();
        private final RangeInfoPool mRangeInfos = new RangeInfoPool();

        private final ScanWorker mWorker;

        Agent(Context context) {
            // fall back to the main looper when the worker looper is not ready in time
            Looper looper = LooperThread.createLooper(TIMEOUT_CREATE_HANDLER);
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            mHandler = new AgentHandler(looper);
            // The worker gets both the callback bridge and the handler.
            mWorker = new ScanWorker(context, new BeaconScanCallback(), mHandler);
        }

        private void addListeningManager(BeaconLocationManager mgr) {
            mMonitoringMgrs.addManager(mgr);
        }

        /**
         * Returns null when an equal region is already pending, so repeated requests before an
         * answer start only one scan.
         */
        private synchronized MonitorInfo addReqState(BeaconRegion region) {
            for (final MonitorInfo i: mReqStateInfos) {
                if (region.equals(i.mRegion)) {
                    return null;
                }
            }
            final MonitorInfo i = new MonitorInfo(region);
            mReqStateInfos.addRequestingInfo(i);
            return i;
        }

        /**
         * True while any monitored region, pending state request or ranged region holds an entry
         * equal to filter, judged by BeaconId equals through containsValue or contains. Each pool
         * is locked in turn, not all at once.
         */
        private boolean isFilterConditionAlive(BeaconId filter) {
            synchronized(mMonitorInfos) {
                if (mMonitorInfos.containsValue(filter)) {
                    return true;
                }
            }
            synchronized(mReqStateInfos) {
                if (mReqStateInfos.contains(filter)) {
                    return true;
                }
            }
            synchronized(mRangeInfos) {
                for (RangeInfoPoolInternal range : mRangeInfos.values()) {
                    if (range.containsValue(filter)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * When the last listening manager leaves, every monitored region is stopped; monitoring
         * callbacks go only to listening managers.
         */
        private void removeListeningManager(ManagerRef ref) {
            if (mMonitoringMgrs.removeManager(ref)) {
                if (mMonitoringMgrs.size() <= 0) {
                    stopMonitoringAll();
                }
            }
        }

        private void removeListeningManager(BeaconLocationManager mgr) {
            if (mMonitoringMgrs.removeManager(mgr)) {
                if (mMonitoringMgrs.size() <= 0) {
                    stopMonitoringAll();
                }
            }
        }

        /**
         * Returns clones of all monitored regions, whichever manager started them.
         */
        synchronized HashSet<BeaconRegion> getMonitoredRegions() {
            HashSet<BeaconRegion> regions = new HashSet<BeaconRegion>();

            synchronized(mMonitorInfos) {
                for (final MonitorInfo info: mMonitorInfos.values()) {
                    regions.add((BeaconRegion) info.mRegion.clone());
                }
            }
            return regions;
        }

        /**
         * Only the given manager's ranged regions, as clones; an empty set if it has no ranging
         * map.
         */
        synchronized HashSet<BeaconRegion> getRangedRegions(BeaconLocationManager monitoringMgr) {
            HashSet<BeaconRegion> regions = new HashSet<BeaconRegion>();

            synchronized(mRangeInfos) {
                RangeInfoPoolInternal regionInfos = mRangeInfos.getRangeInfos(monitoringMgr);
                if (regionInfos != null) {
                    for (RangeInfo i: regionInfos.values()) {
                        regions.add((BeaconRegion) i.mRegion.clone());
                    }
                }
            }
            return regions;
        }

        /**
         * True when called on the looper thread that runs mHandler.
         */
        boolean isOnHandler() {
            return Thread.currentThread().equals(mHandler.getLooper().getThread());
        }

        /**
         * Only posts the request; the pending entry is created and the scan started on the handler
         * thread.
         */
        synchronized void requestState(BeaconLocationManager mgr, BeaconRegion region) {
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "requestState(" + mgr + "," +  region.getIdentifier() + ")");
            mHandler.sendMessage(mHandler.obtainMessage(REQ_GET_STATE, region));
        }

        /**
         * Queues the listening-list change rather than editing it here, so the list changes only
         * on the handler thread, in order with the monitoring callbacks that iterate it.
         */
        synchronized void setListeningManagers(BeaconLocationManager mgr, boolean add) {
            if (mgr == null) {
                return;
            }
            if (add) {
                mHandler.sendMessage(mHandler.obtainMessage(REQ_MGR_ADD, 0, 0, mgr));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(REQ_MGR_REMOVE, 0, 0, mgr));
            }
        }

        /**
         * Registers the region under its identifier at once, so getMonitoredRegions shows it
         * immediately, then queues the scan start.
         */
        synchronized void startMonitor(BeaconRegion region) {
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "startMonitor(" +  region.getIdentifier() + ")");
            MonitorInfo[] infos = mMonitorInfos.putMonitoredRegion(region);
            
            MonitorInfo info = infos[0];
            // A replaced entry with a different filter gets REQ_STOP_MON queued ahead of the new
            // start; with an equal filter no stop is queued.
            if (1 < infos.length) {
                MonitorInfo oldInfo = infos[1];

                if (!info.equals(oldInfo)) {
                    // [MEMO] just stop scanning no need to post result.
                    mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_MON, oldInfo));
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(REQ_START_MON, info));
        }

        /**
         * Same replace-then-start sequence as startMonitor, but keyed per manager.
         */
        synchronized void startRange(BeaconLocationManager mgr, BeaconRegion region) {
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "startRange(" + mgr + "," + region.getIdentifier() + ")");
            RangeInfo[] infos =  mRangeInfos.putRangedRegion(mgr, region);
            RangeInfo info = infos[0];
            if (1 < infos.length) {
                RangeInfo oldInfo = infos[1];

                if (!info.equals(oldInfo)) {
                    // [MEMO] just stop scanning no need to post result.
                    mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_RNG, oldInfo));
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(REQ_START_RNG, info));
        }

        /**
         * Removes by identifier from the shared pool, so any manager can stop a region another
         * manager started; unknown identifiers are ignored.
         */
        synchronized void stopMonitor(BeaconRegion region) {
            MonitorInfo info = mMonitorInfos.remove(region.getIdentifier());
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "stopMonitor(" + region.getIdentifier() + "): " + info);
            if (info != null) {
                mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_MON, info));
            }
        }

        /**
         * Empties the pool through its key iterator and queues a stop for each removed entry; null
         * keys are dropped without a stop.
         */
        synchronized void stopMonitoringAll() {
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "stopMonitoringAll()");
            synchronized(mMonitorInfos) {
                if (mMonitorInfos != null && mMonitorInfos.size() > 0) {
                    try {
                        for (Iterator<String> iterator = mMonitorInfos.keySet().iterator(); iterator.hasNext();) {

                            final String identifier = iterator.next();
                            if (identifier == null) {
                                iterator.remove();
                                continue;
                            }

                            final MonitorInfo info = mMonitorInfos.get(identifier);
                            iterator.remove();

                            if (info != null) {
                                // [MEMO] just stop scanning no need to post result.
                                mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_MON, info));
                            }
                        }
                    } catch (Exception e) {
                        if (DebugUtils.ERROR_LOG) Log.w(LOG_TAG, LOG_NAME + "stopMonitoringAll(): " + e);
                    }
                }
            }
        }

        /**
         * Removes only this manager's entry for the identifier before queuing the stop.
         */
        synchronized void stopRange(BeaconLocationManager mgr, BeaconRegion region) {
            final RangeInfo info = mRangeInfos.removeRangedRegion(mgr, region.getIdentifier());
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "stopRange(" + mgr + "," + region.getIdentifier() + "): " + info);
            if (info != null) {
                mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_RNG, info));
            }
        }

        /**
         * Called from the handler's manager sweep with a cleared ref; queues a stop for each
         * region of the removed map.
         */
        synchronized void stopRangingAll(ManagerRef mgr) {
            final RangeInfoPoolInternal rangeInfos = mRangeInfos.removeAllRangedRegion(mgr);
            if (DebugUtils.MINIMAL_LOG) Log.i(LOG_TAG, LOG_NAME + "stopRangingAll(" + mgr + "): " + rangeInfos);
            if (rangeInfos != null) {
                for (final RangeInfo info: rangeInfos.values()) {
                    mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_RNG, info));
                }
            }
        }

        /**
         * Posted from finalize; the draining itself happens on the handler.
         */
        synchronized void sweepManager() {
            mHandler.sendEmptyMessage(REQ_MGR_SWEEP);
        }
    }

    //[MEMO]:sdk specific error
    public static class Error {
        /**
         * The codes defined here are negative; other values reaching Error come from ScanWorker
         * start results or error callbacks and pass through unchanged.
         */
        public static final int ERROR_OTHER = -1;
        public static final int ERROR_BLUETOOTH_OFF = -2;
        public static final int ERROR_TIMEOUT = -3;

        private final int mCode;

        Error(int code) {
            mCode = code;
        }

        public int getErrorCode() {
            return mCode;
        }
    }

    /**
     * Ranging and monitoring both depend only on the Bluetooth LE system feature.
     */
    public static boolean isRangingAvailable(Context context) {
        return isBluetoothLeAvailable(context);
    }

    public static boolean isRegionMonitoringAvailable(Context context) {
        return isBluetoothLeAvailable(context);
    }

    private static boolean isBluetoothLeAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * Per-instance id from the shared counter, used in the log prefix and mString.
     */
    private final int mId = ++sId;
    private final String LOG_NAME = BeaconLocationManager.class.getSimpleName() + "." + mId + ".";
    private final String mString;

    private BeaconLocationListener mListener;

    private Agent mAgent;

    /**
     * Throws RuntimeException on devices without Bluetooth LE; the shared Agent is obtained with
     * the application context.
     */
    public BeaconLocationManager(Context context) {
        mString = super.toString() + "[" + mId + "]";
        if (!isBluetoothLeAvailable(context)) {
            throw new RuntimeException("Bluetooth LE not available");
        }
        mAgent = getAgent(context.getApplicationContext());
    }

    /**
     * Ranging failures go only to this manager's current listener; a null listener drops them, and
     * listener exceptions are logged.
     */
    private void failedRanging(BeaconRegion region, Error e) {
        final BeaconLocationListener listener = mListener;
        if (listener == null) {
            return;
        }
        try {
            listener.failedRangingBeaconsInRegion(this, region, e);
        } catch (Exception ex) {
            if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + ex, ex);
        }
    }

    /**
     * Returns false when the listener threw; sweepOnHandler ignores the result.
     */
    private boolean notifyRangeBeaconsInRegion(BeaconLocationListener listener, ArrayList<Beacon> beacons, BeaconRegion region) {
        try {
            listener.notifyRangeBeaconsInRegion(this, beacons, region);
        } catch (Exception e) {
            if (DebugUtils.ERROR_LOG) Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
            return false;
        }
        return true;
    }

    /**
     * When the manager is collected its listener is dropped and a manager sweep is queued, letting
     * the handler drain cleared weak references for ranging and listener entries.
     */
    @Override
    protected void finalize() throws Throwable {
        mListener = null;
        if (mAgent != null) {
            mAgent.sweepManager();
            mAgent = null;
        }
        super.finalize();
    }

    /**
     * Includes regions started by every manager, since monitored regions are kept in the shared
     * Agent.
     */
    public Set<BeaconRegion> getMonitoredRegions() {
        return mAgent.getMonitoredRegions();
    }

    public Set<BeaconRegion> getRangedRegions() {
        return mAgent.getRangedRegions(this);
    }

    /**
     * The answer arrives through notifyDeterminedStateForRegion on every listening manager: Inside
     * on a matching beacon, Outside after about 3 s without one, Unknown if the scan could not
     * start.
     */
    public void requestStateForRegion(BeaconRegion region) {
        final BeaconRegion clone = (BeaconRegion) region.clone();
        mAgent.requestState(this, clone);
    }

    /**
     * mListener changes immediately, but joining or leaving the monitoring callback list happens
     * later on the handler; passing null removes this manager and, if it was the last one, stops
     * all monitoring.
     */
    public void setListener(BeaconLocationListener listener) {
        mListener = listener;
        mAgent.setListeningManagers(this, listener != null);
    }

    /**
     * The agent gets a clone, not the caller's region object; a region with the same identifier
     * replaces the earlier one for all managers.
     */
    public void startMonitoringForRegion(BeaconRegion region) {
        final BeaconRegion clone = (BeaconRegion) region.clone();
        mAgent.startMonitor(clone);
    }

    /**
     * The clone is stored under this manager, and results arrive through
     * notifyRangeBeaconsInRegion on this manager's listener only.
     */
    public void startRangingBeaconsInRegion(final BeaconRegion region) {
        final BeaconRegion clone = (BeaconRegion) region.clone();
        mAgent.startRange(this, clone);
    }

    /**
     * Looks the region up by identifier only, so the caller's object is not stored; the region
     * stops for every manager.
     */
    public void stopMonitoringForRegion(BeaconRegion region) {
        mAgent.stopMonitor(region);
    }

    /**
     * Stops only this manager's ranging of the region with that identifier.
     */
    public void stopRangingBeaconsInRegion(final BeaconRegion region) {
        mAgent.stopRange(this, region);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
