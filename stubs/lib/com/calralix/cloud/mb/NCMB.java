// Stand-in for the NCMB mobile-backend SDK's entry class com.calralix.cloud.mb.NCMB (the SDK is not
// served): keeps the keys CommonConnection signs with, the application context and a response cache.
package com.calralix.cloud.mb;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NCMB {
    static String applicationKey;
    static String clientKey;
    static Context context;
    private static final Map<String, String> keyValueCache = new HashMap<String, String>();

    public static void initialize(Context ctx, String appKey, String cliKey) {
        context = ctx.getApplicationContext();
        applicationKey = appKey;
        clientKey = cliKey;
    }

    static void logW(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    static synchronized void saveToKeyValueCache(String key, String json) {
        keyValueCache.put(key, json);
    }
}
