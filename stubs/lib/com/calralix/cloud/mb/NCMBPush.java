// Stand-in for the NCMB SDK's com.calralix.cloud.mb.NCMBPush: records the activity a tapped push
// opens (it gets the push id as the extra "com.calralix.PushId").
package com.calralix.cloud.mb;

import android.content.Context;

public class NCMBPush {
    static Class<?> defaultPushActivity;

    public static void setDefaultPushCallback(Context context, Class<?> activity) {
        defaultPushActivity = activity;
    }
}
