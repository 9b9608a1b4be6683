/*
 * Handles geofence transition intents on the IntentService worker thread. onHandleIntent first
 * checks a preference switch and then decodes the GeofencingEvent. For each geofence entered, it
 * looks up an item stored under that geofence's request ID and posts a notification for it. Items
 * are kept as one delimited string per ID in their own preferences file, and loadItem splits that
 * string into a GeoPushItem. showNotification builds a notification that opens the activity loaded
 * by the name "SplashActivity", passing the item's id and page id as extras. Event errors are
 * logged through GeofenceErrors.
 */
package jp.ralravex.appcapsule.sdk.geopush;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.GeoPushItem;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class ReceiveTransitionsIntentService extends IntentService
{

    public ReceiveTransitionsIntentService()
    {
        // The name is handed to IntentService for its worker thread, which handles queued intents
        // one at a time.
        super("geofence-transitions-service");
    }

    private void showNotification(GeoPushItem geoPushItem) {

        // The launcher icon is resolved by name at runtime; getIdentifier returns 0 if no drawable
        // with that name exists.
        int icon = getResources().getIdentifier(
                "ic_launcher", "drawable", getPackageName());

        NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        Class<?> splashClass = AppUtils.loadClassByName(this,"SplashActivity");

        Intent intent = new Intent(this, splashClass);
        // If the activity is already in the task, CLEAR_TOP with SINGLE_TOP reuses that instance
        // and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = new Bundle();
        extras.putString("notificationId", geoPushItem.getId());
        extras.putString("notificationPageId", geoPushItem.getPageId());
        intent.putExtras(extras);
        // The current time in milliseconds, cast to int, serves as both the PendingIntent request
        // code and the notification id. Notifications posted at different times therefore get
        // distinct PendingIntents that keep their own extras, instead of matching an earlier one.
        int notificationId = (int)System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, 0);
        NotificationCompat.Builder mBuilder = null;
        // From Android O, notifications go to a channel, here the channel id "geopush"; older
        // versions use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "geopush");
        }else{
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentText(geoPushItem.getMessage());
        mBuilder.setContentTitle(geoPushItem.getTitle());
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setAutoCancel(true);

        // The style wraps the builder so a long message can expand, and bigStyle.build() produces
        // the builder's notification with that style applied.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(mBuilder);
        bigStyle.bigText(geoPushItem.getMessage());
        bigStyle.setBigContentTitle(geoPushItem.getTitle());
        mNotificationManager.notify(notificationId, bigStyle.build());

        // On O and later, the service is also moved to the foreground under the fixed id 1, using
        // a plain build of the same builder without the big-text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, mBuilder.build());
        }

    }

    public GeoPushItem loadItem(String itemId) {

        GeoPushItem notificationItem = null;

        // The item store is a separate preferences file opened in mode 0 (private). Keys are
        // geofence request IDs, and a missing key reads as "", so the method returns null.
        SharedPreferences sharedPref = getSharedPreferences(PrefsKeys.geoPushPrefsName, 0);
        String itemStr = sharedPref.getString(itemId, "");

        if (!itemStr.equals("")) {
            // Stored fields are joined with "--/--"
            String[] itemData = itemStr.split("--/--", -1);
            notificationItem = new GeoPushItem();
            notificationItem.setLatitude(itemData[0]);
            notificationItem.setLongitude(itemData[1]);
            notificationItem.setRadius(itemData[2]);
            notificationItem.setAreaName(itemData[3]);
            notificationItem.setTitle(itemData[4]);
            notificationItem.setMessage(itemData[5]);
            notificationItem.setPageId(itemData[6]);
            notificationItem.setExtra(itemData[7]);
            // The id is not part of the stored string; it comes from the preference key.
            notificationItem.setId(itemId);
        }

        return notificationItem;
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Check if the GeoPush is disabled.
        SharedPreferences sharedPref = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        // The switch lives in the general preferences file, not the item store, and GeoPush counts
        // as enabled until the flag is written.
        boolean isEnable = sharedPref.getBoolean("IS_GEOPUSH_ENABLE", true);
        if (!isEnable) {
            return;
        }

        // Get location information from the Intent.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Test for error
        if (event.hasError())
        {
            // Report errors here.
            AppUtils.logError(GeofenceErrors.getErrorMessage(this,event.getErrorCode()));
            return;
        }
        // Only enter transitions produce notifications; exit and dwell events are ignored.
        if(event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER){
            List<Geofence> geoList = event.getTriggeringGeofences();
            // Each triggering geofence's request ID is looked up in turn. IDs with no stored item
            // are skipped, and each match posts its own notification, so entering two fences at
            // once gives two notifications.
            String[] geoIds = new String[geoList.size()];
            for (int i = 0; i < geoList.size(); i++) {
                geoIds[i] = geoList.get(i).getRequestId();
            }
            for (String geoId : geoIds) {

                GeoPushItem item =  this.loadItem(geoId);
                if (item != null) {
                    showNotification(item);
                }
            }
        }
    }
}
