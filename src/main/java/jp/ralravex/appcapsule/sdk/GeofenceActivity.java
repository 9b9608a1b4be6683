/*
 * Registers the application's geofences with Google Play location services and reports the
 * registered IDs to a backend. When isRunGeofences is true and geopush is enabled, onCreate builds
 * a GoogleApiClient. onStart connects it, onStop disconnects it, and its first connection runs
 * processGeofences. That method gathers IDs to drop, from a notificationId extra and from IDs
 * marked registered in geofencePrefs, and then either removes them or adds the current list. Both
 * requests set pendingAction, which onResult uses to route to a removal handler that re-adds the
 * list, or to an addition handler that records, reports and clears it.
 */
package jp.ralravex.appcapsule.sdk;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.data.GeoPushItem;
import jp.ralravex.appcapsule.sdk.geopush.GeofenceEntry;
import jp.ralravex.appcapsule.sdk.geopush.GeofenceErrors;
import jp.ralravex.appcapsule.sdk.geopush.ReceiveTransitionsIntentService;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class GeofenceActivity extends MainActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>{
    /**
     * An empty array counts as not granted.
     */
    private boolean allGranted(int[] grants) {
        // Returns false at the first denied entry; the length check at the end is what turns an
        // empty result array into false.
        for (int grant : grants) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return grants.length > 0;
    }

    private void processGeofences() {
        // Set before any early return, so later onConnected calls skip this work until
        // onRequestPermissionsResult clears the flag.
        geofenceProcessed = true;
        removalIds = new ArrayList<String>();

        Log.v("appcapsule", "processGeofence");

        if (getIntent() != null && getIntent().getExtras() != null) {
            // An ID from the launching intent is always queued for removal, even when no geofence
            // list is present.
            String notificationId = getIntent().getExtras().getString("notificationId");
            if (notificationId != null && !notificationId.equals("")) {
                removalIds.add(notificationId);
                Log.v("appcapsule", "remove notificationId:" + notificationId);
            }
        }

        geofences = ((CapsuleApplication)getApplication()).getGeoPushItems();

        // With nothing to add, only the notification's geofence, if any, is removed;
        // handleGeofenceRemoved then finds no list and adds nothing.
        if (geofences == null || geofences.size() == 0) {
            if (removalIds.size() != 0) {
                removeGeofences(removalIds);
            }
            return;
        }

        final String PREFS_NAME = "_IS_FIRST_LAUNCHED";
        // Get SharedPreferences object
        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        // the location permission is only requested on the first launch
        Boolean flag_isFirstLaunched = settings.getBoolean(PREFS_NAME, true);

        // The flag is cleared only once permission is held, so while permission is missing the
        // request is repeated on each run. After the flag has been cleared, a lost permission just
        // stops processing without asking.
        if (!hasLocationPermission()) {
            if(flag_isFirstLaunched){
                requestLocationPermission();
            }
            return;
        }
        else if (flag_isFirstLaunched) {
            // clear the first-launch flag
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREFS_NAME, false);
            editor.commit();
        }

        // An ID marked true in geofencePrefs was registered before, so it is removed first and the
        // whole list is added again from handleGeofenceRemoved.
        for (int i=0;i<geofences.size();i++) {
            GeoPushItem item = geofences.get(i);
            if (geofencePrefs.getBoolean(item.getId(), false)) {
                removalIds.add(item.getId());
                Log.v("appcapsule", "add to deleteList:" + item.getId());
            }
        }

        // Removal and addition are never started together: when any ID is to be removed, addition
        // waits for the removal result.
        if (removalIds.size() != 0) {
            removeGeofences(removalIds);
        }
        else {
            addGeofences(geofences);
        }
    }

    private SharedPreferences settingsPrefs;
    /**
     * Maps each geofence ID to whether it is currently registered; it is set in onCreate only when
     * isRunGeofences is true, as is settingsPrefs.
     */
    private SharedPreferences geofencePrefs;
    /**
     * Current list of geofences.
     */
    private List<GeoPushItem> geofences;
    /**
     * List of geofence IDs which should be removed
     */
    private List<String> removalIds;
    // Defines the allowable request types.
    public static enum PendingAction {
        ADD, REMOVE
    }

    /**
     * Set by addGeofences and removeGeofences before they check the connection, so it records the
     * last request attempted; onResult reads it to choose the handler.
     */
    private PendingAction pendingAction;
    /**
     * Requests for geofences
     */
    private List<Geofence> geofenceRequests;

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so every
     * registration delivers transitions to ReceiveTransitionsIntentService.
     */
    private PendingIntent createGeofencePendingIntent() {
        // Create an explicit Intent
        Intent intent = new Intent(this, ReceiveTransitionsIntentService.class);

        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void handleGeofenceAdded() {
        Log.v("appcapsule", "handleGeofenceAdded");
        if (geofences == null || geofences.size() == 0) {
            return;
        }

        // Only the requests actually built are recorded, not the expired items. IDs are joined
        // with a trailing comma, so requests with IDs 10 and 11 produce 10,11, for the report.
        StringBuffer sb = new StringBuffer();
        SharedPreferences.Editor editor = geofencePrefs.edit();
        for (int i=0;i<geofenceRequests.size();i++) {
            String geofenceId = geofenceRequests.get(i).getRequestId();
            sb.append(geofenceId + ",");
            editor.putBoolean(geofenceId, true);
        }
        editor.commit();

        sendRegisterGeoPushData(sb.toString());

        // Clearing both the field and the application's copy means a later processGeofences with
        // no new list only handles notification removal.
        geofences = null;
        ((CapsuleApplication)getApplication()).setGeoPushItems((List<GeoPushItem>)null);
    }

    private void handleGeofenceRemoved() {
        Log.v("appcapsule", "handleGeofenceRemove");
        if (removalIds != null && removalIds.size() != 0) {
            // mark the removed geofences as no longer registered
            SharedPreferences.Editor editor = geofencePrefs.edit();
            // Marks the removed IDs as unregistered, so the next processGeofences will not try to
            // remove them again.
            for (int i=0;i<removalIds.size();i++) {
                editor.putBoolean(removalIds.get(i), false);
            }
            editor.commit();
        }

        // After a successful removal the current list is re-added, unless geopush has been
        // disabled in settings by then.
        if (Boolean.valueOf(settingsPrefs.getBoolean("IS_GEOPUSH_ENABLE", true))
                && (geofences != null && geofences.size() != 0)) {
            AppUtils.logVerbose("addGeofences");
            addGeofences(geofences);
        }
    }

    /**
     * Both fine and coarse location must be granted before either geofence request is sent.
     */
    private synchronized boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED;
    }

    private synchronized void requestLocationPermission() {
        // Below API level M nothing is requested, so processGeofences simply returns when
        // permission is missing; 30001 is the code that onRequestPermissionsResult checks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // We don't have permission so prompt the user
            requestPermissions(
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    30001
            );
        }
    }

    /**
     * Must be true by the time onCreate runs after super.onCreate; while it stays false no client
     * is built and geofencing stays inactive.
     */
    public boolean isRunGeofences = false;

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.i("appcapsule", "Connection suspended");
    }

    /**
     * Guards onConnected so that reconnects from onStart do not process the same list again.
     */
    Boolean geofenceProcessed = false;

    @Override
    public void onConnected(Bundle dataBundle) {
        if (geofenceProcessed == false) {
            processGeofences();
        }
        // Display the connection status
        Log.i("appcapsule", "Connected to GoogleApiClient");
    }

    /**
     * Null unless onCreate built it; onStart, onStop and onRequestPermissionsResult check for null
     * before using it.
     */
    protected GoogleApiClient googleApiClient;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("appcapsule", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onResult(Status result) {
        // A failed status is only logged; geofencePrefs is left unchanged and nothing is retried.
        if (result.isSuccess()) {
            if (pendingAction == PendingAction.ADD) {
                handleGeofenceAdded();
            } else if (pendingAction == PendingAction.REMOVE) {
                handleGeofenceRemoved();
            }
        } else {
            // Get the status code for the error and log it using a user-
            // friendly message.
            String errorMessage = GeofenceErrors.getErrorMessage(this, result.getStatusCode());
            Log.e("appcapsule", errorMessage);
        }
    }

    /**
     * When called from handleGeofenceAdded, the argument holds the IDs that were just registered,
     * joined with commas.
     */
    public void sendRegisterGeoPushData(String removeList) {
        Log.v("appcapsule", "sendRegiestGeoPushData:" + removeList);
        ContentInfo contentInfo = ((CapsuleApplication)this.getApplicationContext()).getPushSettings();

        Map<String, String> params = new HashMap<String, String>();
        // The app_id value is taken from the title of the push settings content.
        params.put("app_id", contentInfo.getTitle());

        params.put("api_type", ApiConstants.ApiMethod.geopush.toString());
        params.put("api_version", "2");
        SharedPreferences settings = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        // A missing acid is sent as an empty string.
        params.put("acid", settings.getString("acid", ""));

        if (removeList != null && !removeList.equals("")) {
            // The value is the URL-encoded string "&notification_id=" followed by the id list. It
            // is omitted when the list is null or empty.
            params.put("params", URLEncoder.encode("&notification_id=" + removeList));
        }

        ApiRequest request =
                new ApiRequest(
                        Request.Method.POST,
                        "https://api.geopush-backend.example/api",
                        params,
                        new Response.Listener<InputStream>() {
                            @Override
                            public void onResponse(InputStream inputStream) {
                                // the response is not used
                            }

                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errors are ignored
                    }
                }
                );
        request.applyRetryPolicy();
        request.setShouldCache(false);
        // The queue is created on the first call and reused afterwards; onPause cancels and stops
        // it, and start() below runs it again.
        if (requestQueue2 == null) {
            requestQueue2 = Volley.newRequestQueue(this);
        }
        requestQueue2.add(request);
        requestQueue2.start();
    }

    public void removeGeofences(List<String> removeList) {
        pendingAction = PendingAction.REMOVE;

        // With no connection it returns silently, leaving pendingAction set with no result to
        // come.
        if (googleApiClient.isConnected() == false) {
            return;
        }
        if (removeList == null || removeList.size() == 0) {
            return;
        }

        if (hasLocationPermission()) {
            LocationServices.GeofencingApi.removeGeofences(this.googleApiClient, removeList).setResultCallback(this);
        }

    }

    public void addGeofences(List<GeoPushItem> newGeofences) {
        pendingAction = PendingAction.ADD;

        if (googleApiClient.isConnected() == false) {
            return;
        }

        geofenceRequests = new ArrayList<Geofence>();
        // Expiry is turned into a duration from now. For example, an item expiring 3,600,000 ms
        // after the current time gets 3,600,000. One whose parsed date is 0 keeps 0, and one
        // already past becomes negative and is skipped.
        long current = Calendar.getInstance().getTimeInMillis();
        for (int i=0;i<newGeofences.size();i++) {
            GeoPushItem item = newGeofences.get(i);

            long expired = AppUtils.parseDateMillis(item.getExpireDate());

            if (expired == 0l) {
                expired = 0l;
            }
            else {
                expired = expired - current;
            }

            // already expired
            if (expired < 0l) {
                continue;
            }

            GeofenceEntry budgetEntryGeofence = new GeofenceEntry(
                    item.getId(),                		 				// Geofence ID
                    Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()), Float.valueOf(item.getRadius()),   // Location
                    expired, 							 				// Expiration duration
                    Geofence.GEOFENCE_TRANSITION_ENTER);    // Transition types


            geofenceRequests.add(budgetEntryGeofence.toGeofence());
        }
        // When every item has expired, no request is sent and onResult is not called, so the items
        // stay in the application's list.
        if (geofenceRequests.size() == 0) {
            return;
        }
        if (hasLocationPermission()) {
            LocationServices.GeofencingApi.addGeofences(
                    this.googleApiClient,
                    geofenceRequests,
                    createGeofencePendingIntent()
            ).setResultCallback(this);
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Routes the client's callbacks to this activity, so onConnected, onConnectionFailed and
        // onConnectionSuspended receive its events; connect is called later from onStart.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRunGeofences) {
            AppUtils.logVerbose("==============isRunGeofences===========");
            settingsPrefs = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
            geofencePrefs = getSharedPreferences(PrefsKeys.GEOFENCES, 0);
            Boolean isGeoPushEnable = settingsPrefs.getBoolean("IS_GEOPUSH_ENABLE", true);
            // The client is built only when geopush is enabled in settings and AppConfig has not
            // stopped processing; otherwise it stays null and the lifecycle methods skip it.
            if (!AppConfig.geopushProcessStopped && isGeoPushEnable) {
                buildGoogleApiClient();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(requestQueue2 != null) {
            // A report still in flight when the activity pauses is cancelled and is not sent
            // again.
            requestQueue2.cancelAll(AppUtils.acceptAllFilter);
            requestQueue2.getCache().clear();
            requestQueue2.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a grant the processed flag is reset so the list is handled again: directly if
        // connected, or through onConnected once connect succeeds.
        if ((requestCode == 30001) && allGranted(grantResults)) {
            if (googleApiClient != null) {
                geofenceProcessed = false;
                if (googleApiClient.isConnected()) {
                    processGeofences();
                } else {
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connecting leads to onConnected, which starts geofence processing the first time.
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    private RequestQueue requestQueue2;
}
