// Stand-in for the NCMB SDK's com.calralix.cloud.mb.NCMBInstallation: this device's installation on
// the push backend. The registration id is the device's push token (the FirebaseInstanceId
// stand-in); save() and delete() go through CommonConnection to /2013-09-01/installations, and the
// objectId the backend gives is kept on the device.
package com.calralix.cloud.mb;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NCMBInstallation {
    private static final String URL = CommonConstant.DOMAIN_URL + "/" + CommonConstant.API_VERSION + "/installations";
    private static NCMBInstallation current;
    private final SharedPreferences prefs;
    private String deviceToken;

    private NCMBInstallation() {
        prefs = NCMB.context.getSharedPreferences("ncmb_installation", 0);
        deviceToken = prefs.getString(CommonConstant.CONTENT_NAME_DEVICE_TOKEN, null);
    }

    public static synchronized NCMBInstallation getCurrentInstallation() {
        if (current == null) {
            current = new NCMBInstallation();
        }
        return current;
    }

    public String getObjectId() {
        return prefs.getString("objectId", null);
    }

    public void getRegistrationIdInBackground(String senderId, final RegistrationCallback callback) {
        FirebaseApp.initializeApp(NCMB.context);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                deviceToken = result.getToken();
                callback.done(null);
            }
        });
    }

    /** Creates the installation (POST) or updates it (PUT) with this device's token. */
    public void save() throws NCMBException {
        final String objectId = getObjectId();
        final JSONObject body = new JSONObject();
        try {
            body.put(CommonConstant.CONTENT_NAME_DEVICE_TOKEN, deviceToken);
            body.put(CommonConstant.CONTENT_NAME_DEVICE_TYPE, CommonConstant.CONTENT_VALUE_ANDROID);
            final JSONObject res = new JSONObject(request(objectId == null ? URL : URL + "/" + objectId,
                    objectId == null ? CommonConstant.ConnectType.POST : CommonConstant.ConnectType.PUT, body.toString()));
            prefs.edit().putString(CommonConstant.CONTENT_NAME_DEVICE_TOKEN, deviceToken)
                    .putString("objectId", res.optString("objectId", objectId)).apply();
        } catch (JSONException e) {
            throw new NCMBException(e);
        }
    }

    public void delete() throws NCMBException {
        request(URL + "/" + getObjectId(), CommonConstant.ConnectType.DELETE, null);
        prefs.edit().clear().apply();
        deviceToken = null;
    }

    private static String request(String url, CommonConstant.ConnectType type, String content) throws NCMBException {
        final CommonConnection connection = new CommonConnection(url, type, NCMBUser.getCurrentSessionToken(), content);
        connection.connect();
        if (connection.getException() != null) {
            throw connection.getException();
        }
        return connection.getResult();
    }
}
