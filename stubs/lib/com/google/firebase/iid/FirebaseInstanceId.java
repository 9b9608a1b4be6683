// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the device's push (FCM) token,
// made once at random and kept on the device in the prefs file "firebase_iid" until deleteToken.
// A new token is handed to the app's FirebaseMessagingService (action
// com.google.firebase.MESSAGING_EVENT, extra "token"), as FCM does through onNewToken.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final Context context;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("firebase_iid", 0);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /** The token is handed to the listeners on the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        synchronized (FirebaseInstanceId.class) {
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
                context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                        .setPackage(context.getPackageName()).putExtra("token", token));
            }
            return new Task<InstanceIdResult>(new InstanceIdResult(token));
        }
    }

    public void deleteToken(String senderId, String scope) throws java.io.IOException {
        synchronized (FirebaseInstanceId.class) {
            prefs.edit().remove("token").commit();
        }
    }
}
