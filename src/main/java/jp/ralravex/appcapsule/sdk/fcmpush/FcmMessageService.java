/*
 * Turns FCM data messages into system notifications and records refreshed tokens.
 * onMessageReceived drops a message when IS_PUSH_ENABLE is false or when its push_id repeats the
 * last one seen. It then builds a high-priority notification that opens SplashActivity with the
 * push id when tapped. onNewToken writes the token and versionCode under the same preference keys
 * PushRegistrar reads, so a token refreshed here is reused there until the app's versionCode
 * changes.
 */
package jp.ralravex.appcapsule.sdk.fcmpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class FcmMessageService extends FirebaseMessagingService {

    /**
     * Throws RuntimeException if the app's own package cannot be found, which aborts onNewToken
     * before anything is saved.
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
     * 同じPUSH_IDの重複にprefを使って対応する.
     */
    private boolean isDuplicatePush(String push_id) {
        // Only the most recent push id is remembered: for ids A, A, B, A the second A is dropped
        // but the last A is shown again. A missing id is never treated as a duplicate and is not
        // stored.
        if (push_id == null)
            return false;

        SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        String stockedId = prefs.getString("pushId", "");

        if (push_id.equals(stockedId)) {
            return true;
        } else {
            savePushId(push_id);
            return false;
        }
    }

    private void savePushId(String push_id) {
        final SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pushId", push_id);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        if (!pref.getBoolean("IS_PUSH_ENABLE", true)) {
            return;
        }

        Map<String, String> bodyData = remoteMessage.getData();

        String push_id = bodyData.get("push_id");
        if (isDuplicatePush(push_id)) {
            return;
        }

        // app_name and ic_launcher are looked up by name at run time in the host app's resources.
        // The resource name is used as the title only when the message has no non-empty title.
        int app_name_id = getResources().getIdentifier("app_name", "string", getPackageName());
        String app_name = getString(app_name_id);
        int icon_launcher_id = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
        String title = bodyData.get("title");
        String message = bodyData.get("message");
        // Messages without push_id all use id "0", so each one replaces the previous notification
        // and PendingIntent that have that id.
        String ic_push_id = push_id != null ? push_id : "0";
        if (title != null && !title.equals("")) {
            app_name = title;
        }
        if (message == null) {
            message = "";
        }

        // タイトルをalertから排除
        message = message.replace(app_name + "　", "");
        int notificationId = Integer.parseInt(ic_push_id);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "updates")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(icon_launcher_id)
                .setContentText(message)
                .setContentTitle(app_name)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true);

        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(message);
        notificationStyle.setBigContentTitle(app_name);
        mBuilder.setStyle(notificationStyle);

        // push_idだけ決め打ちして他はさっぴく
        Intent resultIntent = new Intent(this, AppUtils.loadClassByName(this, "SplashActivity"));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("push_id", ic_push_id);

        // FLAG_UPDATE_CURRENT with a per-push request code means a later push with the same id
        // refreshes the extras of the existing PendingIntent instead of keeping the old ones.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                notificationId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(notificationId, mBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.logVerbose("gcm register NEW_TOKEN regid: " + token);
        Context context = getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        // Store the registration ID and app versionCode in the application's
        // {@code SharedPreferences}.
        final SharedPreferences.Editor editor = prefs.edit();
        // These are the same keys as PushRegistrar.storeRegistrationId, so both paths leave
        // identical state.
        editor.putString("registration_id", token);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }
}
