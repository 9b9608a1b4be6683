/*
 * Ranges nearby BLE beacons while this screen runs and turns newly seen beacons into stamp and
 * coupon pop-ups fetched from a remote API. Once the start hook passes the settings and Bluetooth
 * checks, a beacon manager posts ranging messages to a handler. Each tick, throttled to three
 * seconds and skipped while busy, merges ranged beacons into an app-wide list and sends the minors
 * of beacons not yet reported to a check endpoint. The returned items, minus info IDs already
 * stored in preferences as shown, form a pending queue worked one request and one dialog at a
 * time: unclaimed stamps first, then coupons. The busy flag is raised when a tick starts work and
 * lowered where a chain ends; pausing stops ranging and hands the beacon list back to the
 * application.
 */
package jp.ralravex.appcapsule.sdk.beacon;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.selnerex.android.ble.beacon.Beacon;
import jp.selnerex.android.ble.beacon.BeaconLocationManager;
import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.GeofenceActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.BeaconEntry;
import jp.ralravex.appcapsule.sdk.data.BeaconInfoItem;
import jp.ralravex.appcapsule.sdk.data.BeaconInfoList;
import jp.ralravex.appcapsule.sdk.data.Stamp;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.ResponseParser;

/**
 * Relies on GeofenceActivity for getAppData and getRequestQueue, which every API call here uses.
 */
public class BeaconActivity extends GeofenceActivity {
    /**
     * Loaded lazily by getAcid from preferences and then kept for the life of the activity.
     */
    String acId;
    /**
     * Assigned inside hasLocationPermission; startBeaconWatcher reads it only after that call has
     * returned true.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Kept so that requestLocationPermission can refuse to stack a second prompt over one still
     * showing.
     */
    public Dialog alertDialog;
    private BeaconManager beaconManager;
    /**
     * True from the start of a scan tick until its request and dialog chain ends; while true,
     * onScanTick does nothing.
     */
    private Boolean busy = false;
    /**
     * Shared with CapsuleApplication through getSlides and setSlides, so it outlives this screen.
     * Entries are labelled "major_minor", and selected means the entry's minor has already been
     * sent to the check endpoint.
     */
    List<BeaconEntry> beaconList;
    /**
     * Time in milliseconds of the last tick that passed the throttle in onScanTick.
     */
    long lastScanTime = 0;
    /**
     * Comma-separated minors rebuilt by buildMinorList; the stamp and coupon requests of the same
     * chain resend this same value.
     */
    String minorList = "";
    String registeredCount;

    /**
     * Queue built by handleBeaconInfo. For stamp items, status 0 is treated as not yet requested,
     * requestStamp moves one item to 1, and showNextPending moves a 1 to 2 once it has been dealt
     * with.
     */
    private List<BeaconInfoItem> pendingItems = new ArrayList<BeaconInfoItem>();
    private ScanHandler scanHandler;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that first
     * called handleGeofenceRemoved.
     */
    private class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int code = msg.what;
            // every ranging notification from the beacon manager triggers a scan
            switch (code) {
                // Codes 1 to 7 all lead to the same tick; any other code is ignored.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    onScanTick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called only from showNextPending after it has found a stamp with status 0. Claiming that
     * item with status 1 before the request lets showStampDialog find it afterwards and lets
     * showNextPending retire it later.
     */
    public void requestStamp() {
        BeaconInfoItem item = null;
        for (int i = 0; i < pendingItems.size(); i++) {
            item = pendingItems.get(i);
            if (item.getType().equals(ApiConstants.BeaconType.BEACON_STAMP.getCode()) && item.getStatus() == 0) {
                item.setStatus(1);
                break;
            }
        }

        // App and user identifiers travel as top-level fields, while the scan code and minor list
        // go nested inside "params" as a query string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("api_version", "2");
        params.put("appli_code", getAppData().getAppCode());
        params.put("acid", getAcid());
        params.put("is_in_beacon", "true");

        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put(ApiConstants.RequestParam.scan_code.toString(), item.getScanCode());
        innerParams.put("minor_list", minorList);

        params.put("params",
                AppUtils.buildQuery(innerParams));

        ApiRequest req = new ApiRequest(Method.POST, "https://api.beacon-service.example/" + AppUtils.toApiPath(ApiConstants.ApiMethod.stamp__get_with_beacon), params,
                new Response.Listener<InputStream>() {

                    @Override
                    public void onResponse(InputStream is) {
                        Stamp stamp = ResponseParser.parseStamp(is);

                        // only result codes 20 and 21 count as a stamp
                        if (stamp.getStatusCode().equals("20")
                                || stamp.getStatusCode().equals("21")) {
                            handleStampResult(stamp);
                            return;
                        }

                        // Any other result code is handled like a failure, so the queue moves on
                        // without a dialog.
                        handleStampResult(null);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // A failed call takes the same path as a rejected stamp, which keeps the
                        // queue moving; the log entry is written only when an HTTP response exists
                        // to read the status body from.
                        handleStampResult(null);
                        if (e != null && e.networkResponse != null) {
                            String[] erCode = AppUtils.parseStatusXml(e.networkResponse.data);
                            CrashHandler.getInstance().logApiError( "HTTP_CODE:"+e.networkResponse.statusCode+" HTTP_MSG:"+e.getMessage()+ " AC_CODE:"+erCode[0]+" AC_MSG:"+erCode[1]);
                        }
                    }

                });

        // Caching is off so that every claim reaches the server.
        req.applyRetryPolicy();
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    /**
     * Reached only when no unclaimed stamp is left in the queue. It sends the same minor list to
     * the generic endpoint with the coupon API type, and its inner parameters are built with the
     * encoded variant of the query builder.
     */
    public void requestCoupon() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", getAppData().getAppCode());
        params.put("api_type", ApiConstants.ApiMethod.coupon.toString());
        params.put("api_version", "2");

        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put(ApiConstants.RequestParam.is_in_beacon.toString(), "true");
        innerParams.put("minor_list", minorList);

        params.put("params",
                AppUtils.buildEncodedQuery(innerParams));
        params.put("acid", getAcid());

        ApiRequest req = new ApiRequest(Method.POST, "https://api.beacon-service.example/api", params,
                new Response.Listener<InputStream>() {

                    @Override
                    public void onResponse(InputStream is) {
                        ACList res = ResponseParser.parseCouponList(is);
                        handleCouponList(res);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Passing null makes handleCouponList clear the busy flag, which ends the
                        // chain.
                        handleCouponList(null);
                        if (e != null && e.networkResponse != null) {
                            String[] erCode = AppUtils.parseStatusXml(e.networkResponse.data);
                            CrashHandler.getInstance().logApiError( "HTTP_CODE:"+e.networkResponse.statusCode+" HTTP_MSG:"+e.getMessage()+ " AC_CODE:"+erCode[0]+" AC_MSG:"+erCode[1]);
                        }
                    }

                });

        req.applyRetryPolicy();
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    /**
     * A false argument does nothing. Inside the condition, hasLocationPermission runs only when
     * register mode is on, and it sets bluetoothAdapter before the next line reads it.
     */
    public void startBeaconWatcher(Boolean register_mode) {
        AppUtils.logVerbose("==========startBeaconWatcherNow========== ");
        if (register_mode && hasLocationPermission()) {
            /* check system bluetooth turn on or not. */
            if (bluetoothAdapter.isEnabled() == false) {
                // With Bluetooth off, ranging is not started here; it starts from onActivityResult
                // if the user turns Bluetooth on.
                requestLocationPermission();
            }
            else {
                // Clears any busy flag left over from an earlier chain so that the first tick is
                // not blocked.
                setBusy(false);
                handleGeofenceRemoved();
            }
        }
    }


    /**
     * Merges one ranging result into beaconList. For example, a beacon with major 100 and minor 7
     * gets the key "100_7": a matching entry takes the fresh beacon and keeps its selected flag,
     * and otherwise a new unselected entry is appended. Entries absent from this result keep their
     * previous state.
     */
    public void onBeaconsRanged(BeaconManager.RangeResult result) {
        if (result == null || !result.isSuccess()) return;

        ArrayList<Beacon> beacons = result.getBeacons();
        if (beacons == null) return;
        for (Iterator<Beacon> iterator = beacons.iterator(); iterator.hasNext(); ) {
            Beacon beacon = iterator.next();

            String key = beacon.getMajor() + "_" + beacon.getMinor();
            BeaconEntry beaconEntry = null;
            for (int i = 0; i < beaconList.size(); i++) {
                if (beaconList.get(i).getLabel().equals(key)) {
                    beaconEntry = beaconList.get(i);
                    beaconEntry.setBeacon(beacon);
                    break;
                }
            }
            if (beaconEntry == null) {
                beaconEntry = new BeaconEntry(beacon);
                beaconEntry.setLabel(key);
                beaconEntry.setSelected(false);
                beaconList.add(beaconEntry);
            }
            // A beacon whose proximity is Unknown is marked disabled, so buildMinorList skips it;
            // it can be enabled again on a later tick.
            beaconEntry.setEnabled((beacon.getProximity() == Beacon.Proximity.Unknown) ? false : true);
        }
    }

    /**
     * The parsed list is only checked for null; the dialog content comes from pendingItems
     * instead.
     */
    public void handleCouponList(ACList res) {
        if (res != null) {
            showCouponDialog();
        } else {
            setBusy(false);
        }
    }

    /**
     * Called only with a non-empty list. Any previous queue is dropped, and items already shown
     * are filtered out. For example, a stored value "12_34_" splits into "12" and "34", so an item
     * with info ID 34 is excluded.
     */
    public void handleBeaconInfo(BeaconInfoList res) {
        List<BeaconInfoItem> items = res.getItems();
        pendingItems.clear();
        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        String usedInfoId = settings.getString("_BEACON_USED_INFOID", "");
        String[] usedIds = usedInfoId.split("_");

        List<String> excludeIdList = new ArrayList<String>();
        if (usedIds != null && usedIds.length != 0) {
            for (BeaconInfoItem item : items) {
                String infoId = item.getInfoId();
                for (String uid : usedIds) {
                    if (uid.equals(infoId)) {
                        excludeIdList.add(infoId);
                        break;
                    }
                }
            }
        }

        for (BeaconInfoItem item : items) {
            if (!excludeIdList.contains(item.getInfoId())) {
                pendingItems.add(item);
            }
        }

        // If every item has already been shown, the chain ends here.
        if (pendingItems.size() == 0) {
            setBusy(false);
        } else {
            showNextPending();
        }
    }

    /**
     * A null result means the stamp was rejected or the call failed; showNextPending then retires
     * the claimed item to status 2 and looks for the next one.
     */
    public void handleStampResult(Stamp res) {
        if (res != null) {
            showStampDialog();
        } else {
            showNextPending();
        }
    }

    public void setBusy(Boolean b) {
        busy = b;
    }

    /**
     * Creates the handler and the manager once and reuses them on later calls. The beacon list is
     * reloaded from the application on every call, so selections made on other screens carry over,
     * and then ranging is started.
     */
    public void handleGeofenceRemoved() {
        if( scanHandler == null ){
            scanHandler = new ScanHandler();
        }
        if (beaconManager == null) {
            beaconManager = new BeaconManager(this);
            beaconManager.setHandler(scanHandler);
        }
        beaconList = ((CapsuleApplication) getApplicationContext()).getSlides();
        beaconManager.startRanging("all");
    }

    /**
     * Code 999 is the one the Bluetooth prompt in requestLocationPermission uses. RESULT_CANCELED
     * is 0 and RESULT_OK is -1; any other code, or any other request, falls through to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        /* check user's bluetooth permit and turn on or not. */
        if (requestCode == 999) {
            if (responseCode == 0) {/* '0' value is the return code when you push the not enable button.*/
                return;
            } /* '-1' value is the return code when you push the enable button */
            else if (responseCode == -1) {
                // Bluetooth is now on, so ranging starts without checking the settings again.
                handleGeofenceRemoved();
                return;
            }
        }

        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Hooks of the page host (BackButtonActivity): a page ranges beacons while it is shown, as the
    // home screen does once start-up is over.
    public void afterCreate() {
    }

    /**
     * Starts in register mode, the only mode in which startBeaconWatcher does anything.
     */
    public void afterStart() {
        startBeaconWatcher(true);
    }

    @Override
    public void onPause() {
        // Stopping before super.onPause also stores the beacon list in the application while this
        // screen is away.
        stopRanging();
        super.onPause();
    }

    /**
     * Checks, in order, the global config flag, the user preference, a stored beacon UUID, BLE
     * hardware, a Bluetooth adapter and ranging support. As a side effect it sets
     * bluetoothAdapter. The first two checks return false without writing anything, while any
     * later failure is saved to preferences.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public Boolean hasLocationPermission() {
        if (AppConfig.beaconDisabled) return false;

        // load beacon settings
        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        Boolean enabled = settings.getBoolean("IS_BEACON_ENABLE", true);
        if (!enabled) return false;    // user disabled

        // beacon uuid must be set and BLE must be usable
        if (!settings.getString("_BEACON_UUID", "").equals("")
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // check bluetooth is available
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                // check beacon ranging is available.
                BeaconLocationManager.Config.setLogEnabled(false);
                if (BeaconLocationManager.isRangingAvailable(this)) return true;
            }
        }

        // beacons can not be used, so disable them
        settings.edit().putBoolean("IS_BEACON_ENABLE", false).commit();
        return false;
    }

    /**
     * Asks the user to turn on Bluetooth. Yes launches the system enable prompt, whose result
     * comes back to onActivityResult with code 999. No stores the beacon setting as disabled, so
     * hasLocationPermission returns false on later runs.
     */
    public void requestLocationPermission() {
        // if a dialog is already presented
        if (alertDialog != null && alertDialog.isShowing()) return;

        alertDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(AppResources.StringRes.beacon_bluetooth_requtest))
                .setCancelable(false)
                .setPositiveButton(getString(AppResources.StringRes.dialog_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, 999);
                    }
                })
                .setNegativeButton(getString(AppResources.StringRes.dialog_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
                        settings.edit().putBoolean("IS_BEACON_ENABLE", false).commit();
                    }

                })
                .create();
        alertDialog.show();
    }

    /**
     * The list is saved back only when a manager exists, that is, only after ranging has been set
     * up at least once.
     */
    public void stopRanging() {
        if (beaconManager != null) {
            beaconManager.stopRanging();
            if (beaconList != null) {
                ((CapsuleApplication) getApplicationContext()).setSlides(beaconList);
            }
        }
    }

    /**
     * Throttles ticks. For example, with lastScanTime at 10000, a tick at 12500 is skipped because
     * 2500 is less than 3000, while a tick at 13000 passes and becomes the new lastScanTime.
     */
    public void onScanTick() {
        long currentTime = System.currentTimeMillis();
        if (busy || ((currentTime - lastScanTime) < 3000L)) {
            return;
        }
        lastScanTime = currentTime;
        setBusy(true);

        // Flushes and then fetches the "all" region, and the merged result feeds buildMinorList.
        beaconManager.flushRanging("all");
        onBeaconsRanged(beaconManager.fetchRanging("all"));

        buildMinorList();
    }

    /**
     * Collects the minors of enabled entries that have not yet been sent and marks each one
     * selected. For example, entries with minor 5 (enabled), minor 6 (already selected) and minor
     * 9 (enabled) give "5,9". Because the selection is made before the request, a failed check
     * request does not resend those minors.
     */
    public void buildMinorList() {
        if (beaconList.size() == 0) {
            setBusy(false);
            return;
        }

        Boolean gotNewHit = false;

        minorList = "";
        for (int i = 0; i < beaconList.size(); i++) {
            BeaconEntry entry = beaconList.get(i);
            if (entry.getEnabled() && !entry.getSelected()) {
                if (!minorList.equals("")) {
                    minorList += ",";
                }
                minorList += entry.getBeacon().getMinor();
                gotNewHit = true;
                entry.setSelected(true);
            }
        }

        // A check request is made only when at least one new minor was added; otherwise the tick
        // ends here.
        if (gotNewHit) {
            requestBeaconCheck();
        } else {
            setBusy(false);
        }
    }

    /**
     * A missing preference gives an empty string, which is cached as well, so preferences are read
     * at most once.
     */
    public String getAcid() {
        if (acId == null) {
            SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
            acId = settings.getString("acid", "");
        }

        return acId;
    }

    /**
     * Falls back to "1" when nothing has been stored, and caches the value like getAcid.
     */
    public String getRegisteredCount() {
        if (registeredCount == null) {
            SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
            registeredCount = settings.getString("registered_count", "1");
        }

        return registeredCount;
    }

    /**
     * A single pass notes whether an unclaimed stamp or any coupon is waiting, and retires each
     * claimed stamp (status 1) to status 2. For example, with the queue [coupon A, stamp B status
     * 1, stamp C status 0], A sets the coupon flag, B becomes 2, and C triggers requestStamp.
     */
    public void showNextPending() {

        Boolean hitCoupon = false;
        Boolean hitStamp = false;

        for (int i = 0; i < pendingItems.size(); i++) {
            BeaconInfoItem target = pendingItems.get(i);

            if (!hitCoupon && target.getType().equals(ApiConstants.BeaconType.BEACON_COUPON.getCode())) {
                hitCoupon = true;
            } else if (!hitStamp && target.getType().equals(ApiConstants.BeaconType.BEACON_STAMP.getCode())
                    && target.getStatus() == 0) {
                hitStamp = true;
            } else if (target.getType().equals(ApiConstants.BeaconType.BEACON_STAMP.getCode()) && target.getStatus() == 1) {
                target.setStatus(2);
            }
        }

        // Stamps come before coupons, because the coupon dialog ends the chain instead of
        // returning to this method.
        if (hitStamp) {
            requestStamp();
        } else if (hitCoupon) {
            requestCoupon();
        } else {
            setBusy(false);
        }
    }

    /**
     * Shows the first claimed stamp (status 1), the one requestStamp marked.
     */
    public void showStampDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.dialog_stamp_get2, null);

        TextView getStampCountTV = (TextView) layout.findViewById(AppResources.IdRes.getStampCountTV);
        TextView confirmTV = (TextView) layout.findViewById(AppResources.IdRes.confirmTV);
        ImageButton closeIB = (ImageButton) layout.findViewById(AppResources.IdRes.closeIB);

        BeaconInfoItem targetItem = null;
        for (int i = 0; i < pendingItems.size(); i++) {
            targetItem = pendingItems.get(i);
            if (targetItem.getType().equals(ApiConstants.BeaconType.BEACON_STAMP.getCode()) && targetItem.getStatus() == 1) {
                break;
            }
        }

        // With no stamp count there is nothing to show, so the item is skipped and not recorded as
        // used, which means a later check can offer it again.
        if (targetItem.getStampCount() == null || targetItem.getStampCount().equals("")) {
            showNextPending();
            return;
        }

        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        String usedInfoId = settings.getString("_BEACON_USED_INFOID", "");
        // Adds the info ID with an underscore after it, so "12_" becomes "12_34_" and
        // handleBeaconInfo can split it.
        String addStr = targetItem.getInfoId() + "_";
        settings.edit().putString("_BEACON_USED_INFOID", usedInfoId + addStr).commit();

        getStampCountTV.setText(targetItem.getStampCount());
        confirmTV.setText(targetItem.getConfirmText());

        // Closing goes back to the queue, where the shown stamp is retired and the next item is
        // tried.
        closeIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                showNextPending();
            }
        });

        dialog.setContentView(layout);
        // The dialog spans the full display width and takes a fixed height from a dimension
        // resource.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getResources().getDimensionPixelSize(AppResources.DimenIds.dialog_height);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        // Because the dialog cannot be dismissed by back or an outside touch, the close button is
        // the only way out, and its listener is what continues the chain.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows every coupon in the queue in one dialog and records all their info IDs as used before
     * it appears. The coupon flag in showNextPending guarantees at least one coupon item exists
     * here.
     */
    public void showCouponDialog() {

        List<BeaconInfoItem> items = new ArrayList<BeaconInfoItem>();
        for (int i = 0; i < pendingItems.size(); i++) {
            BeaconInfoItem target = pendingItems.get(i);
            if (target.getType().equals(ApiConstants.BeaconType.BEACON_COUPON.getCode())) {
                items.add(target);
            }
        }

        StringBuilder usedStr = new StringBuilder();
        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        String usedInfoId = settings.getString("_BEACON_USED_INFOID", "");
        usedStr.append(usedInfoId);
        for (BeaconInfoItem item : items) {
            usedStr.append(item.getInfoId() + "_");
        }
        settings.edit().putString("_BEACON_USED_INFOID", usedStr.toString()).commit();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.dialog_beacon, null);

        TextView confirmTV = (TextView) layout.findViewById(AppResources.IdRes.confirmTV);
        LinearLayout contentLL = (LinearLayout) layout.findViewById(AppResources.IdRes.contentLL);
        ImageButton closeIB = (ImageButton) layout.findViewById(AppResources.IdRes.closeIB);

        // The confirmation text comes from the first coupon only.
        confirmTV.setText(items.get(0).getConfirmText());

        closeIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Closing ends the chain, so ranging ticks can start new checks again.
                setBusy(false);
            }
        });

        // Adds one row per coupon showing its title, its body and its formatted limit date.
        for (int i = 0; i < items.size(); i++) {
            BeaconInfoItem item = items.get(i);
            LinearLayout view = (LinearLayout) LinearLayout.inflate(this, AppResources.LayoutRes.dialog_list_item,
                    null);
            contentLL.addView(view);

            TextView title1TV = (TextView) view.findViewById(AppResources.IdRes.text1);
            title1TV.setText(item.getTitle());

            TextView title2TV = (TextView) view.findViewById(AppResources.IdRes.text2);
            title2TV.setText(item.getBody());

            TextView title3TV = (TextView) view.findViewById(AppResources.IdRes.text3);
            title3TV.setText(getString(AppResources.StringRes.date_limit3,
                    AppUtils.formatDate(item.getLimitDate())));
            view.setClickable(false);
        }

        dialog.setContentView(layout);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getResources().getDimensionPixelSize(AppResources.DimenIds.dialog_height);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        // Not cancelable for the same reason as the stamp dialog: only the close button clears the
        // busy flag.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the new minors together with device and user details. The busy flag stays set only
     * when the response holds items to work through; a null or empty response, or an error, clears
     * it.
     */
    public void requestBeaconCheck() {
        Map<String, String> params = new HashMap<>();
        params.put("acid", getAcid());
        params.put("app_id", getAppData().getAppCode());
        params.put("device_type", "android_" + AppUtils.getDeviceType(this));
        params.put("device_version",
                String.valueOf(Build.VERSION.SDK_INT));
        params.put("api_version", "2");
        // This endpoint receives "1" for the in-beacon flag, where the stamp and coupon calls send
        // "true".
        params.put("is_in_beacon", "1");
        params.put("minor_list", minorList);
        params.put("registered_count",
                getRegisteredCount());

        ApiRequest req = new ApiRequest(Method.POST, "https://api.beacon-service.example/api/check",
                params, new Response.Listener<InputStream>() {

            @Override
            public void onResponse(InputStream is) {
                BeaconInfoList res = ResponseParser.parseBeaconInfoList(is);

                if (res != null && res.getItems() != null && res.getItems().size() != 0) {
                    handleBeaconInfo(res);
                } else {
                    setBusy(false);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                setBusy(false);
            }

        });
        req.applyRetryPolicy();
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }
}
