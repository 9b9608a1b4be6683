/*
 * Fragment that keeps the device's FCM registration in step with the IS_PUSH_ENABLE preference and
 * reports the token to the push backend. syncPushState runs in onCreate and again for each
 * "<package>.UPDATE_GCM" broadcast. It first clears a leftover NCMB installation once. It then
 * either registers, reusing the stored token or fetching one in RegisterTask and posting it with
 * sendRegistrationIdToBackend, or deletes the token in UnregisterTask. Token and versionCode live
 * in the PrefsKeys.PREFS_NAME file that FcmMessageService also writes. onDestroy stops the Volley
 * queue and the tasks and unregisters the receiver that onCreate registered.
 */
package jp.ralravex.appcapsule.sdk.fcmpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.calralix.cloud.mb.NCMB;
import com.calralix.cloud.mb.NCMBException;
import com.calralix.cloud.mb.NCMBInstallation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.fragment.PageRouterFragment;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

import org.w3c.dom.Document;

public class PushRegistrar extends PageRouterFragment {

    /**
     * Set to the host activity in onAttach and used by every preference, Play-services and network
     * helper, so none of them may run before attach.
     */
    public Context context;
    /**
     * Only the most recently started task is kept. onDestroy cancels that one, and starting
     * another replaces the reference.
     */
    private RegisterTask registerTask;
    private UnregisterTask unregisterTask;
    private RequestQueue requestQueue3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        syncPushState();

        // Paired with unregisterReceiver in onDestroy. The action string is built from the app's
        // package name.
        getActivity().registerReceiver(mHandleMessageReceiver, new IntentFilter(getActivity().getPackageName() + ".UPDATE_GCM"));
    }

    @Override
    public void onDestroy() {
        if (requestQueue3 != null) {
            // Cancels queued and in-flight backend posts, so their listeners, which use context,
            // do not deliver after the fragment is destroyed.
            requestQueue3.cancelAll(AppUtils.acceptAllFilter);
            requestQueue3.stop();
        }

        // Cancelling RegisterTask does not detach the Firebase success listener it installed; that
        // listener checks getActivity() itself.
        if (registerTask != null)
            registerTask.cancel(true);
        if (unregisterTask != null)
            unregisterTask.cancel(true);

        getActivity().unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logVerbose("gcm mHandleMessageReceiver");
            // Each broadcast re-reads IS_PUSH_ENABLE and registers or unregisters accordingly.
            syncPushState();
        }
    };

    /**
     * Stores the registration ID and app versionCode in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regid   registration ID
     */
    private void storeRegistrationId(Context context, String regid) {
        // The versionCode saved with the token lets getStoredRegistrationId treat the token as
        // stale after an app update. UnregisterTask also calls this with an empty token to clear
        // it.
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            AppUtils.logVerbose("Registration not found.");
            return "";
        }
        // Check if app was updated.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // With Integer.MIN_VALUE as the default, a token saved without a version counts as stale.
        // Example: the token was stored at versionCode 12 and the app is now at 13, so "" is
        // returned and register fetches a new token.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            AppUtils.logVerbose("App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS is logged and returns false. No resolution dialog is
        // shown, so register and unregister simply do nothing on such devices.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                AppUtils.logVerbose("Register gcm resultCode:" + resultCode);
            } else {
                AppUtils.logVerbose("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public void syncPushState() {
        final SharedPreferences prefs = getPreferences(context);

        // One-time NCMB cleanup guarded by isRemovedNiftyRegId. The flag is set when either NCMB
        // key is null or empty, or when the current installation has no object id. A run that
        // deletes an installation leaves the flag unset, so the check repeats on the next sync.
        Boolean isRemovedNifty = prefs.getBoolean("isRemovedNiftyRegId", false);
        if (!isRemovedNifty) {
            // Setting the flag here does not skip the rest of this block: NCMB.initialize and the
            // installation lookup still run once in this call.
            if (getAppInfo().getNcmbApplicationKey() == null || getAppInfo().getNcmbClientKey() == null
                    || getAppInfo().getNcmbApplicationKey().equals("") || getAppInfo().getNcmbClientKey().equals("")) {
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("isRemovedNiftyRegId", true).commit();
            }
            NCMB.initialize(getActivity(), getAppInfo().getNcmbApplicationKey(), getAppInfo().getNcmbClientKey());
            NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
            if (installation.getObjectId() != null) {
                try {
                    installation.delete();
                } catch (NCMBException e) {
                    // 失敗しても再実行はしない.
                }
            } else {
                // 以後起動してもNCMBの初期化をしない.
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("isRemovedNiftyRegId", true).commit();
            }
        }

        // Defaults to true, so pushes are registered until false is stored under IS_PUSH_ENABLE.
        // FcmMessageService reads the same key with the same default.
        Boolean isPushSending = prefs.getBoolean("IS_PUSH_ENABLE", true);

        // Firebase is initialised before register or unregister reach FirebaseInstanceId.
        FirebaseApp.initializeApp(getContext());

        if (isPushSending) {
            register();
        } else {
            unregister();
        }
    }

    public void sendRegistrationIdToBackend(final String newRegId) {
        // Without a network the token is neither sent nor queued; it is sent again only on a later
        // register call.
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        AppUtils.logError("sendRegistrationIdToBackend");

        // doPost
        Map<String, String> paramMap = new HashMap<>();
        // app_id, api_version, acid and api_type go as plain form fields, while the token is
        // encoded by AppUtils.buildEncodedQuery into the single params field.
        paramMap.put("app_id", getAppInfo().getAppId());
        paramMap.put("api_version", "2");
        paramMap.put("acid", acId);
        paramMap.put("api_type", ApiConstants.ApiMethod.entry_device_token.toString());

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put(ApiConstants.RequestParam.device_token.toString(), newRegId);

        String paramData = AppUtils.buildEncodedQuery(dataMap);
        paramMap.put("params", paramData);

        ApiRequest request = new ApiRequest(
                Request.Method.POST,
                "https://api.push-backend.example/api",
                paramMap,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        // The response object delivered by ApiRequest is read as an InputStream of
                        // XML.
                        parseResponse((InputStream) o);
                    }

                    void parseResponse(InputStream in) {
                        AppUtils.logVerbose("sendRegistrationIdToBackend ok");
                        try {
                            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                            // Refuse DOCTYPE declarations where the parser supports it.
                            try {
                                dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                            }
                            DocumentBuilder documentBuilder = dbfactory.newDocumentBuilder();
                            Document doc = documentBuilder.parse(in);

                            // Only status_code "1" records the token under
                            // GCM_BACKEND_STOCKED_REG_ID; any other code logs the message element.
                            // A missing element makes item(0) return null, and the resulting
                            // exception is swallowed by the catch below, like any parse error.
                            String statusCode = doc.getElementsByTagName("status_code").item(0).getTextContent();
                            if (statusCode.equals("1")) {
                                SharedPreferences pref = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("GCM_BACKEND_STOCKED_REG_ID", newRegId);
                                editor.commit();
                            } else {
                                String message = doc.getElementsByTagName("message").item(0).getTextContent();
                                AppUtils.logVerbose(message);
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logError("sendRegistrationIdToBackend error");
                    }
                }
        );
        request.applyRetryPolicy();
        request.setShouldCache(false);

        // The queue is built once and reused by later calls; onDestroy cancels and stops it.
        if (requestQueue3 == null) {
            requestQueue3 = Volley.newRequestQueue(getActivity());
        }
        requestQueue3.add(request);
    }

    public void register() {
        AppUtils.logVerbose("gcm register");

        if (checkPlayServices()) {
            // An empty result covers both no token and a token from an older versionCode. A
            // current token is posted to the backend on every call, not only when it changes.
            String regId = getStoredRegistrationId(context);
            if (regId.isEmpty()) {
                registerTask = new RegisterTask();
                registerTask.execute();
            } else {
                sendRegistrationIdToBackend(regId);
            }
        }
    }

    public void unregister() {
        AppUtils.logVerbose("gcm unRegister");

        if (checkPlayServices()) {
            // After an app update the stored token reads as empty, so no deletion task starts.
            String regId = getStoredRegistrationId(context);
            if (!regId.isEmpty()) {
                AppUtils.logVerbose("gcm unRegister UnRegisterInBackgroundAsyncTask");
                unregisterTask = new UnregisterTask();
                unregisterTask.execute();
            }
        }
    }

    class RegisterTask extends AsyncTask<Void, Void, String> {
        String token;

        @Override
        protected String doInBackground(Void... params) {
            AppUtils.logVerbose("RegisterInBackgroundAsyncTask");
            // This only starts the lookup: doInBackground returns "" at once and the success
            // listener runs later, outside this task's lifecycle. Only success is handled, so a
            // failed lookup stores and sends nothing.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            token = instanceIdResult.getToken();
                            if (token.isEmpty()) {
                                AppUtils.logError("getToken is Null");
                                return;
                            }

                            AppUtils.logVerbose("RegisterInBackgroundAsyncTask regid:" + token);
                            // Stored before the getActivity() check, so the token is kept even
                            // when the fragment is detached; only the backend post is skipped
                            // then.
                            storeRegistrationId(context, token);
                            if (getActivity() == null) {
                                return;
                            }
                            sendRegistrationIdToBackend(token);
                        }
                    });


            return "";
        }
    }

    class UnregisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            CapsuleApplication app = (CapsuleApplication) context.getApplicationContext();
            // The sender id comes from the application's push settings. deleteToken blocks, so it
            // runs here on the task's background thread.
            String senderId = app.getPushSettings().getSenderId();
            try {
                FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");
            } catch (IOException e) {
                AppUtils.logError("deleteInstanceId for Error : " + e);
            }
            // Runs even when deleteToken threw, so the stored token is cleared either way and the
            // next register fetches a fresh one.
            storeRegistrationId(context, "");
            return "";
        }
    }
}
