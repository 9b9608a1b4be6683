/*
 * Runs a splash screen that chains HTTP POST calls through one Volley queue before the app moves
 * on. onCreate loads the app info and prefs, builds the queue and resets data held by the
 * application. onStart restarts the queue and shows the progress bar. From updateData, a device
 * without an acid in prefs first signs up for one, then startMainFlow fetches design data, which
 * leads to the version check and then onDataReady. Outside login mode it also sends geo-push,
 * device-check, push-open and launch-list requests. Results come back through empty hook methods
 * that a subclass can override, and every request reads the shared "acid" preference.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.BeaconInfoList;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.data.GeoPushItem;
import jp.ralravex.appcapsule.sdk.data.LaunchList;
import jp.ralravex.appcapsule.sdk.data.PushOpen;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.ResponseParser;

import org.w3c.dom.Document;

/**
 * Most public methods here log and do nothing, or hold one step of the flow. A subclass reacts to
 * the flow by overriding the hooks onDataReady, onGeoPushFinished, handlePushOpenResult,
 * onUuDataPosted, onPassCodePosted and isSplashBlocked.
 */
public class BaseSplashActivity extends Activity {
    /**
     * Every request method uses this queue. onStop stops it and onStart restarts it. postUuData
     * sets it to null before a reset, and the request methods that check for null, as well as
     * onStart, then build a new queue.
     */
    public RequestQueue requestQueue;
    public SharedPreferences prefs;
    /**
     * Starts true and is not reassigned in this class. When false, startMainFlow skips the
     * geo-push step and calls initPush, and the push-open and check responses skip parsing and
     * take their failure paths.
     */
    public Boolean isActive = true;
    /**
     * Static, so every instance of this activity shares it. While one no-network dialog is up, a
     * second call to updateData returns without stacking another dialog.
     */
    private static Boolean updateDialogShowing = false;
    /**
     * Set in onCreate. Its title goes out as app_id or appli_code in every request, so the request
     * builders need onCreate to have run first.
     */
    public ContentInfo appInfo;
    /**
     * Made visible in onStart and hidden by the error listeners of requestAcid and updateDesign.
     */
    public ProgressBar progressBar;

    /**
     * Wipes the stored acid and relaunches the splash flow with a message to show. Because the
     * acid is now empty, the next updateData signs up again through requestAcid. msg must not be
     * null, and an empty msg becomes the default device-change text.
     */
    private void resetAndRestart(String msg) {
        if (msg.length() == 0) {
            msg = this.getString(R.string.device_change_reset_dialog_text);
        }

        // commit writes the empty acid synchronously, so the relaunched activity already reads it
        // as empty.
        getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("acid", "").commit();
        // The target class is looked up by the name "SplashActivity". FLAG_ACTIVITY_CLEAR_TOP
        // brings an existing instance to the top and closes the activities above it.
        Intent intent = new Intent(this, AppUtils.loadClassByName(this, "SplashActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("device_change_update_message", msg);
        startActivity(intent);
    }

    /**
     * Only logs here, so nothing moves to a home screen unless a subclass overrides it.
     */
    public void startHome() {
        AppUtils.logVerbose("BaseSplashActivity startHome");



    }

    /**
     * A null or empty upgradeInfo falls back to the default update notice.
     */
    public void showUpdateDialog(String upgradeInfo) {
        String message = null;
        if (upgradeInfo == null || upgradeInfo.equals("")) {
            message = getString(R.string.notice_update);
        } else {
            message = upgradeInfo;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is OK. OK opens this package's store page through a
        // market URI and then finishes the splash screen.
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                })
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Reports that a push was opened. Every response and error path calls handlePushOpenResult
     * exactly once: with the parsed PushOpen only when the activity is active and the result is
     * "1", otherwise with null.
     */
    public void postPushOpened(String push_id, Boolean isCapsulePush) {
        AppUtils.logVerbose("BaseSplashActivity postPushOpened");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        String acid = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).getString("acid", "");
        Map<String, String> params = new HashMap<String, String>();
        // isCapsulePush picks the field name. For example, ("42", true) sends push_id=42 and
        // ("42", false) sends objectId=42.
        params.put(isCapsulePush ? "push_id" : "objectId", push_id);
        params.put("api_version", "2");
        params.put("acid", acid);
        params.put("device_type", "android_" + AppUtils.getDeviceType(this));
        params.put("app_id", appInfo.getTitle());

        ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                "https://api.backend.example/api/open_push",
                params,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        // When inactive, the body is not parsed and the call is treated as a
                        // failure.
                        if (isActive) {
                            PushOpen pushOpen = ResponseParser.parsePushOpen(response);
                            if (pushOpen.getResult() != null && pushOpen.getResult().equals("1")) {
                                handlePushOpenResult(pushOpen);
                                return;
                            }
                        }
                        handlePushOpenResult(null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The hook runs before logging, so the flow continues even when the error
                        // has no network response to log.
                        handlePushOpenResult(null);
                        if (volleyError != null && volleyError.networkResponse != null) {
                            CrashHandler.getInstance().logApiError("HTTP_CODE:" + volleyError.networkResponse.statusCode + " HTTP_MSG:" + volleyError.getMessage());
                        }
                    }
                }
        );
        postRequest.applyRetryPolicy();
        // setShouldCache(false) keeps the response out of Volley's cache. With the clearing in
        // onStart and onStop, each splash run reads fresh server data.
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    /**
     * Receives the PushOpen for a successful report. It receives null when no push id was found,
     * the network was down, the result was not "1" or the request failed.
     */
    public void handlePushOpenResult(PushOpen result) {
        AppUtils.logVerbose("BaseSplashActivity responsePostPushOpened");
    }

    /**
     * Called by updateDesign only after the app status is "1", the version check passes (or login
     * mode is on) and isSplashBlocked is false.
     */
    public void onDataReady() {

    }

    /**
     * An empty or null message becomes the default cannot-access-API text. The dialog's button
     * finishes the activity, ending the flow.
     */
    public void showErrorAndExit(String message) {
        if (message == null || message.equals("")) {
            message = getString(R.string.can_not_access_api);
        }
        DialogHelper.showTextDialog(this, "", message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }
        );
    }

    /**
     * Called after the geo-push fetch succeeds or fails, or from startMainFlow when geo push is
     * disabled in prefs.
     */
    public void onGeoPushFinished() {
    }

    /**
     * Reports an opened geo push by notification id. Unlike postPushOpened, it applies no isActive
     * check to the response.
     */
    public void postGeoPushOpened(String pushId) {
        AppUtils.logVerbose("BaseSplashActivity postGeoPushOpened");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        String acid = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).getString("acid", "");
        Map<String, String> params = new HashMap<String, String>();
        // The id and push type go out as one packed value. For example, notificationId "7" is sent
        // as params=push_id=7&push_type=1.
        params.put("params", "push_id=" + pushId + "&push_type=1");
        params.put("api_version", "2");
        params.put("acid", acid);
        params.put("device_type", "android_" + AppUtils.getDeviceType(this));
        params.put("appli_code", appInfo.getTitle());

        ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                "https://api.backend.example/notification/get_landing",
                params,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        PushOpen pushOpen = ResponseParser.parsePushOpen(response);
                        if (pushOpen.getResult() != null && pushOpen.getResult().equals("1")) {
                            handlePushOpenResult(pushOpen);
                            return;
                        }
                        handlePushOpenResult(null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handlePushOpenResult(null);
                        if (volleyError != null && volleyError.networkResponse != null) {
                            CrashHandler.getInstance().logApiError("HTTP_CODE:" + volleyError.networkResponse.statusCode + " HTTP_MSG:" + volleyError.getMessage());
                        }
                    }
                }
        );
        postRequest.applyRetryPolicy();
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    /**
     * Called once postUuData finishes, except when the server asks for a reset.
     */
    public void onUuDataPosted() {

    }

    public void onPassCodePosted() {

    }

    /**
     * Returning true makes updateDesign stop after the version check, skipping scheduleNextUpdate
     * and onDataReady.
     */
    public Boolean isSplashBlocked() {
        return false;
    }

    /**
     * Needs network before anything is sent. With no network, it shows one retry-or-finish dialog.
     * With network, it either signs up for an acid or goes straight to startMainFlow.
     */
    public void updateData() {
        AppUtils.logVerbose("BaseSplashActivity updateData");
        if (!AppUtils.isNetworkAvailable(BaseSplashActivity.this)) {
            // The flag stays true until a dialog button is pressed, so repeated calls while
            // offline show only one dialog.
            if (updateDialogShowing) return;
            updateDialogShowing = true;
            DialogHelper.showNoNetworkDialog(BaseSplashActivity.this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    updateDialogShowing = false;
                    // Retry clears the flag and runs onStart, which restarts the queue and shows
                    // the progress bar.
                    onStart();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    updateDialogShowing = false;
                    finish();
                }
            }, R.string.dialog_finish);
        } else {
            updateDialogShowing = false;

            String acid = prefs.getString("acid", "");
            // Only non-login mode needs an acid. requestAcid stores it and then calls
            // startMainFlow itself, so both branches end in startMainFlow.
            if (!AppConfig.useLogin && acid.equals("")) {
                requestAcid();
            } else {
                startMainFlow();
            }
        }
    }

    /**
     * updateDesign runs in both modes. The other requests run only outside login mode. They are
     * all queued without waiting for each other, so their callbacks and hooks can arrive in any
     * order.
     */
    public void startMainFlow() {
        updateDesign();
        CrashHandler.getInstance().postCrashLog();
        if (!AppConfig.useLogin) {
            if (isActive) {
                // Geo push counts as enabled when the key has never been written.
                if (getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("IS_GEOPUSH_ENABLE", true)) {
                    getGeoPushData();
                } else {
                    onGeoPushFinished();
                }
            }

            if (!isActive) {
                ((CapsuleApplication) getApplication()).initPush();
            }
            // postUuData, handlePushOpened and postPassCode run whether or not the activity is
            // active. Only their response handling checks isActive.
            postUuData();

            handlePushOpened();
            postPassCode();
        }
    }

    /**
     * Ends in exactly one handlePushOpenResult call: through the matching post method's callbacks,
     * or through the direct call at the end.
     */
    public void handlePushOpened() {
        AppUtils.logVerbose("BaseSplashActivity pushOpened");
        // Alert push open
        if (getIntent() != null) {
            String push_id = getIntent().getStringExtra("push_id");
            // Precedence is push_id, then com.calralix.PushId, then notificationId. Each one is
            // posted only when the network is available.
            if (push_id != null && !push_id.equals("") && AppUtils.isNetworkAvailable(this)) {
                AppUtils.logVerbose("BaseSplashActivity pushOpened pushId:" + push_id);
                postPushOpened(push_id, true);
                return;
            } else {
                String pushId = getIntent().getStringExtra("com.calralix.PushId");
                if (pushId != null && !pushId.equals("") && AppUtils.isNetworkAvailable(this)) {
                    AppUtils.logVerbose("BaseSplashActivity pushOpened pushId:" + pushId);
                    postPushOpened(pushId, false);
                    return;
                } else {
                    String notificationId = getIntent().getStringExtra("notificationId");
                    if (notificationId != null && !notificationId.equals("") && AppUtils.isNetworkAvailable(this)) {
                        AppUtils.logVerbose("BaseSplashActivity pushOpened pushId:" + notificationId);
                        postGeoPushOpened(notificationId);
                        return;
                    }
                }
            }
        }

        // Reached when the intent has no usable id or the network is down, so the hook still runs
        // with null.
        handlePushOpenResult(null);
    }

    /**
     * Signs up this device and stores the returned acid and registered_count. Success continues
     * into startMainFlow, and any failure ends in showErrorAndExit. Unlike other request methods,
     * it does not recreate a null queue.
     */
    public void requestAcid() {
        AppUtils.logVerbose("BaseSplashActivity requestACID");
        Map<String, String> params = new HashMap<String, String>();

        params.put("app_id", appInfo.getTitle());
        params.put("device_type", "android_" + AppUtils.getDeviceType(this));
        params.put("version", String.valueOf(Build.VERSION.SDK_INT));

        ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                "https://api.backend.example/api/acid_signup",
                params,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        String message = "";
                        String acid = null;
                        try {
                            // The body is read as XML with DOM. A missing element makes item(0)
                            // return null, and the resulting exception is caught and logged below.
                            DocumentBuilder builderFactory = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            Document doc = builderFactory.parse(response);
                            String result = doc.getElementsByTagName("result")
                                    .item(0).getTextContent();
                            // Only result "1" carries an acid. Any other result supplies a
                            // <message> element whose text becomes the error text.
                            if (result.equals("1")) {
                                acid = doc.getElementsByTagName("acid").item(0)
                                        .getTextContent();
                                String count = doc
                                        .getElementsByTagName("registered_count")
                                        .item(0).getTextContent();
                                if (acid != null && !acid.equals("")
                                        && count != null) {
                                    // The acid is saved before startMainFlow because every request
                                    // that flow sends reads it back from prefs.
                                    prefs.edit().putString("acid", acid)
                                            .commit();
                                    prefs.edit()
                                            .putString("registered_count", count)
                                            .commit();
                                    AppUtils.logVerbose("BaseSplashActivity acid:" + acid);
                                    startMainFlow();
                                }
                            } else {
                                message = doc.getElementsByTagName("message")
                                        .item(0).getTextContent();
                            }
                        } catch (Exception e) {
                            CrashHandler.getInstance().logException(e);
                        }

                        // Covers a non-"1" result, an empty acid and a parse exception. An empty
                        // message then turns into the default error text in showErrorAndExit.
                        if (acid == null || acid.equals("")) {
                            showErrorAndExit(message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);

                        if (volleyError != null && volleyError.networkResponse != null) {
                            // The error body is parsed into a code at index 0 and a message at
                            // index 1. The message is shown to the user.
                            String[] messages = AppUtils.parseStatusXml(volleyError.networkResponse.data);
                            CrashHandler.getInstance().logApiError("HTTP_CODE:" + volleyError.networkResponse.statusCode + " HTTP_MSG:" + volleyError.getMessage() + " AC_CODE:" + messages[0] + " AC_MSG:" + messages[1]);
                            showErrorAndExit(messages[1]);
                        } else {
                            showErrorAndExit(null);
                        }
                    }
                }
        );
        postRequest.applyRetryPolicy();
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    /**
     * Fetches the design data, which must arrive before anything else proceeds. On success it
     * writes the body to design.xml, has the application parse it, then checks the app status and
     * version before calling onDataReady. Any exception while building the request finishes the
     * activity.
     */
    public void updateDesign() {
        AppUtils.logVerbose("BaseSplashActivity updateDesignStart");
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", appInfo.getTitle());
            params.put("api_type", "design");
            params.put("api_version", "2");

            String token = "";
            // Login mode authenticates with the stored login token. Otherwise the acid from the
            // main prefs file is sent.
            if (AppConfig.useLogin) {
                SharedPreferences tPrefs = getSharedPreferences(PrefsKeys.LOGIN_PREFS, Context.MODE_PRIVATE);
                token = tPrefs.getString("token", "");
                params.put("login_token", token);
                // Only whether a token exists is logged, never its value.
                AppUtils.logVerbose("token :" + (token.length() > 0 ? "****" : ""));
            } else {
                SharedPreferences acPrefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
                String acid = acPrefs.getString("acid", "");
                params.put("acid", acid);
            }

            ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                    "https://api.backend.example/api",
                    params,
                    new Response.Listener<InputStream>() {
                        @Override
                        public void onResponse(InputStream response) {
                            // The body is stored first and parsed by the application, and only
                            // then are APP_STATUS and MESSAGE read from prefs, with APP_STATUS
                            // defaulting to "1".
                            AppUtils.saveToInternalStorage(BaseSplashActivity.this, response, "design.xml");
                            ((CapsuleApplication) getApplication()).parseAppData();
                            String appStatus = prefs.getString("APP_STATUS", "1");
                            AppUtils.logVerbose("appStatus :" + appStatus);
                            if (!appStatus.equals("1")) {
                                String message = prefs.getString("MESSAGE", "");
                                showErrorAndExit(message);
                            } else {
                                // Login mode skips the version check. When checkAppVersion returns
                                // false, it has already shown the update dialog, so nothing more
                                // happens here.
                                if (AppConfig.useLogin || checkAppVersion()) {
                                    if (isSplashBlocked()) {
                                        return;
                                    }

                                    // The next update time is stored before the hook runs.
                                    scheduleNextUpdate();
                                    onDataReady();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressBar.setVisibility(View.GONE);

                            if (volleyError != null && volleyError.networkResponse != null) {
                                String[] messages = AppUtils.parseStatusXml(volleyError.networkResponse.data);
                                CrashHandler.getInstance().logApiError("HTTP_CODE:" + volleyError.networkResponse.statusCode + " HTTP_MSG:" + volleyError.getMessage() + " AC_CODE:" + messages[0] + " AC_MSG:" + messages[1]);
                                // In login mode, error code "49" shows the server message in a
                                // dialog whose button finishes the activity. Unlike
                                // showErrorAndExit, there is no fallback text.
                                if (AppConfig.useLogin && messages[0].equals("49")) {
                                    DialogHelper.showTextDialog(BaseSplashActivity.this, null, messages[1], new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    });
                                } else {
                                    showErrorAndExit(messages[1]);
                                }
                            } else {
                                showErrorAndExit(null);
                            }
                        }
                    }
            );
            postRequest.applyRetryPolicy();
            postRequest.setShouldCache(false);
            requestQueue.add(postRequest);
            // Returning here means the finish below runs only after a caught error.
            return;
        } catch (OutOfMemoryError e) {
            CrashHandler.getInstance().logOutOfMemory(e);
            if (requestQueue != null) {
                requestQueue.cancelAll(AppUtils.acceptAllFilter);
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        } catch (Exception e) {
            CrashHandler.getInstance().logException(e);
        }

        finish();
    }

    /**
     * Returns false and shows the update dialog only when the installed version is lower than the
     * VERSION stored in prefs (default "1.0.0"). Equal, higher or unparseable versions return
     * true.
     */
    public Boolean checkAppVersion() {
        // バージョンチェック
        try {
            String verName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;

            String[] vers = verName.split("\\.");
            // Packs the version as major*1000000 + minor*1000 + patch, so "2.10.3" becomes
            // 2010003. The name must have at least three dot-separated numeric parts. Fewer parts
            // or a non-numeric part throws an exception that the catch below logs, and the check
            // passes. Each part must stay below 1000 for the ordering to hold.
            int currentVer = Integer.parseInt(vers[0]) * 1000000 + Integer.parseInt(vers[1]) * 1000 + Integer.parseInt(vers[2]);

            String prefVer = prefs.getString("VERSION", "1.0.0");
            if (prefVer != null && !prefVer.equals("")) {
                String[] prefVers = prefVer.split("\\.");
                int newVer = Integer.parseInt(prefVers[0]) * 1000000 + Integer.parseInt(prefVers[1]) * 1000 + Integer.parseInt(prefVers[2]);

                // For example, installed "2.1.0" gives 2001000 and stored "2.2.0" gives 2002000.
                // Since 2001000 < 2002000, the update dialog opens.
                if (currentVer < newVer) {
                    showUpdateDialog("");
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            CrashHandler.getInstance().logException(e);
        }


        // Parse and lookup failures end up here too, so a bad version string never blocks startup.
        return true;
    }

    /**
     * Stores the next 17:00 local time, in epoch milliseconds, under _NEXT_UPDATE_TIME. Login mode
     * stores nothing.
     */
    public void scheduleNextUpdate() {
        if (AppConfig.useLogin) return;
        Calendar calendar = Calendar.getInstance();
        long nowTime = calendar.getTimeInMillis();
        // Only the hour and minute change. Seconds and milliseconds keep the current values, so at
        // exactly 17:00 the target equals now.
        calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                17, 0);

        long nextTime = calendar.getTimeInMillis();
        // At or after the target, 24 hours are added. For example, at 18:10 today the stored time
        // is 17:00 tomorrow, and at 16:30 it is 17:00 today.
        if (nowTime >= nextTime) {
            nextTime += 86400000L;
        }

        // commit writes the value synchronously, before the onDataReady call that follows in
        // updateDesign.
        prefs.edit().putLong("_NEXT_UPDATE_TIME", nextTime).commit();
    }

    /**
     * Sets up the fields every later step depends on: appInfo, prefs, the queue and the progress
     * bar. It then clears the data lists, caches and launch list held by the application, so only
     * what this run loads is present afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is cast to CapsuleApplication, so the app must be declared with
        // that application class.
        appInfo = ((CapsuleApplication) getApplicationContext()).getPushSettings();
        prefs = getSharedPreferences(PrefsKeys.PREFS_NAME,
                Context.MODE_PRIVATE);

        requestQueue = Volley.newRequestQueue(this);

        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.splash, null);

        // 起動画面の設定
        if (!AppConfig.useLogin) {
            // Outside login mode, the splash image is the drawable named "splash", looked up by
            // name in this package.
            int resId = getResources().getIdentifier("splash", "drawable", getPackageName());
            ((ImageView) layout.findViewById(R.id.splashImage))
                    .setImageResource(resId);
        }

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        // The progress bar was taken from this layout before it is set, so onStart can show it.
        setContentView(layout);

        ((CapsuleApplication) getApplication()).clearDocument();
        ((CapsuleApplication) getApplication()).clearPageCache();
        ((CapsuleApplication) getApplication()).setShopList(null);
        ((CapsuleApplication) getApplication()).setShopCategoryList(null);
        ((CapsuleApplication) getApplication()).setShopCategoryMap(null);
        ((CapsuleApplication) getApplication()).setShopListMap(null);
        ((CapsuleApplication) getApplication()).setGroupFolderMap(null);
        ((CapsuleApplication) getApplication()).setPointCardList(null);
        ((CapsuleApplication) getApplication()).setGeoPushItems(null);
        ((CapsuleApplication) getApplication()).clearSecondAcList();
        ((CapsuleApplication) getApplication()).clearThirdAcList();
        ((CapsuleApplication) getApplication()).setBundles(null);
        ((CapsuleApplication) getApplication()).setLaunchList(null);
        ((CapsuleApplication) getApplication()).saveDeviceChange(null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs when the activity leaves the screen, for example when the store page opens.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Pending responses are dropped while stopped. onStart restarts this same queue.
        if (requestQueue != null) {
            requestQueue.cancelAll(AppUtils.acceptAllFilter);
            requestQueue.getCache().clear();
            requestQueue.stop();
        }
    }

    /**
     * Runs after onCreate and again on the no-network retry. It restarts the queue, shows progress
     * and empties Volley's disk cache folder.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilds the queue after postUuData has set the field to null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.start();

        progressBar.setVisibility(View.VISIBLE);

        File file = new File(getCacheDir(), "volley");
        // listFiles returns null when the folder does not exist, so nothing is deleted then. Only
        // files directly in the folder are removed.
        if (file.listFiles() != null) {
            File[] list = file.listFiles();
            for (File f : list) {
                f.delete();
            }
        }
    }

    /**
     * Fetches geo-push areas for this acid and stores them. Success, failure and an empty list all
     * end with onGeoPushFinished.
     */
    public void getGeoPushData() {
        AppUtils.logVerbose("BaseSplashActivity getGeoPushDataStart");

        Map<String, String> params = new HashMap<String, String>();

        params.put("app_id", appInfo.getTitle());
        params.put("api_type", ApiConstants.ApiMethod.geopush.toString());
        params.put("api_version", "2");

        SharedPreferences acPrefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        String acid = acPrefs.getString("acid", "");

        params.put("acid", acid);
        // A missing registered_count is sent as "1".
        params.put("registered_count", acPrefs.getString("registered_count", "1"));

        ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                "https://api.backend.example/api",
                params,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        // The parsed result's item list feeds both the application and the
                        // geo-push prefs file.
                        List<GeoPushItem> geoPushItems = ResponseParser.parseGeoPush(response).getItems();
                        // An empty or null list stores nothing and leaves the application's list
                        // unset. Each item is written under its id as fields joined by "--/--", in
                        // the order ReceiveTransitionsIntentService.loadItem reads them.
                        // The same id overwrites its old entry, and entries for other ids are
                        // kept.
                        if (geoPushItems != null && geoPushItems.size() != 0) {
                            ((CapsuleApplication) getApplication()).setGeoPushItems(geoPushItems);
                            SharedPreferences.Editor geoPushesPrefsEditor = getSharedPreferences(PrefsKeys.geoPushPrefsName, MODE_PRIVATE).edit();

                            for (int i = 0; i < geoPushItems.size(); i++) {
                                GeoPushItem item = geoPushItems.get(i);
                                geoPushesPrefsEditor.putString(item.getId(),
                                        item.getLatitude()
                                                + "--/--"
                                                + item.getLongitude()
                                                + "--/--"
                                                + item.getRadius()
                                                + "--/--"
                                                + item.getAreaName()
                                                + "--/--"
                                                + item.getTitle()
                                                + "--/--"
                                                + item.getMessage()
                                                + "--/--"
                                                + item.getPageId()
                                                + "--/--"
                                                + item.getExtra()
                                );
                            }
                            geoPushesPrefsEditor.commit();
                        }
                        // Runs whether or not any items arrived, so the hook fires once per
                        // successful response.
                        onGeoPushFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failure is not logged here and leaves the stored geo-push entries as
                        // they were.
                        onGeoPushFinished();
                    }
                }
        );
        postRequest.applyRetryPolicy();
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    /**
     * Posts device data to the check endpoint. The reply either orders a reset of this install or
     * gives beacon settings to store. Every path except the reset calls onUuDataPosted.
     */
    public void postUuData() {
        AppUtils.logVerbose("BaseSplashActivity postUUData");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        SharedPreferences acPrefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        String acid = acPrefs.getString("acid", "");
        // A missing registered_count is sent as "1", as in getGeoPushData.
        String registeredCount = acPrefs.getString("registered_count", "1");

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appInfo.getTitle());
        params.put("device_type", "android_" + AppUtils.getDeviceType(this));
        params.put("device_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("api_version", "2");
        params.put("acid", acid);
        params.put("registered_count", registeredCount);

        ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                "https://api.backend.example/api/check",
                params,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        // When inactive, nothing is parsed and only the hook runs.
                        if (isActive) {
                            BeaconInfoList beaconInfo = ResponseParser.parseBeaconInfoList(response);
                            String version = beaconInfo.getVersion();
                            // A version of "1", in any letter case, triggers the device-change
                            // reset with the server's summary as the message.
                            if (version.equalsIgnoreCase("1")) {
                                // The field is cleared so later requests and onStart build a fresh
                                // queue. The return skips onUuDataPosted.
                                requestQueue = null;
                                resetAndRestart(beaconInfo.getSummary());
                                return;
                            } else {
                                SharedPreferences acPrefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
                                // The end date is stored as the beacon UUID and the note as the
                                // beacon major. A null value is stored as an empty string.
                                String uuid = beaconInfo.getEndDate() != null ? beaconInfo.getEndDate() : "";
                                String major = beaconInfo.getNote() != null ? beaconInfo.getNote() : "";

                                // Register uuid, Major
                                acPrefs.edit().putString("_BEACON_UUID", uuid).commit();
                                acPrefs.edit().putString("_BEACON_MAJOR", major).commit();

                                AppUtils.logVerbose("beacon uuid:" + uuid);
                                AppUtils.logVerbose("beacon major:" + major);
                            }
                        }

                        // Reached after storing the beacon values, or when inactive.
                        onUuDataPosted();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The hook runs before logging, so the flow continues even without an HTTP
                        // status to log.
                        onUuDataPosted();
                        if (volleyError != null && volleyError.networkResponse != null) {
                            CrashHandler.getInstance().logApiError("HTTP_CODE:" + volleyError.networkResponse.statusCode + " HTTP_MSG:" + volleyError.getMessage());
                        }
                    }
                }
        );
        postRequest.applyRetryPolicy();
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    /**
     * Fetches the launch list and stores it on the application, replacing the null set in
     * onCreate. Success and failure both call onPassCodePosted once.
     */
    public void postPassCode() {
        AppUtils.logVerbose("BaseSplashActivity postPassCodeAPI");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("api_version", "2");
        params.put("device_type", "android_" + AppUtils.getDeviceType(this));
        params.put("appli_code", appInfo.getTitle());

        SharedPreferences acPrefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        String acid = acPrefs.getString("acid", "");
        params.put("acid", acid);

        ApiRequest postRequest = new ApiRequest(Request.Method.POST,
                "https://api.backend.example/launch/get_list",
                params,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        // Whatever the parser returns is stored as is, before the hook runs.
                        LaunchList launchList = ResponseParser.parseLaunchList(response);
                        ((CapsuleApplication) getApplication()).setLaunchList(launchList);
                        // The hook runs after the list is stored, so an override can read it from
                        // the application.
                        onPassCodePosted();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onPassCodePosted();
                        if (volleyError != null && volleyError.networkResponse != null) {
                            CrashHandler.getInstance().logApiError("HTTP_CODE:" + volleyError.networkResponse.statusCode + " HTTP_MSG:" + volleyError.getMessage());
                        }
                    }
                }
        );
        postRequest.applyRetryPolicy();
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }
}
