/*
 * Records errors as JSON objects appended to a private app file, and later uploads the whole file
 * in one POST. init must run before anything else: it stores the context, places this handler in
 * front of the previous default uncaught-exception handler and reads the app id, and every log
 * method and the upload use these fields. Each log path gets the shared app and device fields from
 * buildParams, adds the stack trace or message as error_text, and passes the map to saveLog.
 * postCrashLog sends the file's contents and deletes the file only when the reply reports success.
 */
package jp.ralravex.appcapsule.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.JsonWriter;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static CrashHandler instance = new CrashHandler();
    /**
     * The handler that was installed before init, so crashes still reach it after they are logged
     * here.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private Context context;
    /**
     * Timestamp pattern for the date field, with every part down to seconds separated by hyphens.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private String appId;

    /**
     * File in the app's private storage, shared by saveLog, readLog and the delete in
     * postCrashLog.
     */
    private final String logFileName = "crash_log.txt";
    private final String tag = "CrashHandler";

    // key constant
    private final String keyAppId = "app_id";
    private final String keyVersion = "version";
    private final String keyDeviceType = "device_type";
    private final String keyDevice = "device";
    private final String keyOs = "os";
    private final String keyErrorType = "error_type";
    private final String keyDate = "date";
    private final String keyErrorText = "error_text";
    
    private CrashHandler() {}
    
    public static CrashHandler getInstance() {
        return instance;
    }
    
    /**
     * Set the Context and application id.
     * @param context Application context.
     */
    public void init(Context context) {
        this.context = context;
        // The current handler must be captured before this one replaces it; otherwise the chain
        // would point back at this handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context must be a CapsuleApplication, or the cast throws.
        appId = ((CapsuleApplication)this.context.getApplicationContext()).getPushSettings().getAppId();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while logging is swallowed, so the finally block still forwards the crash to
        // the previous handler.
        try {
            
            Map<String, String> params = buildParams(context, "system_error");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.close();
            params.put(keyErrorText, sw.toString());
            Log.e(tag, sw.toString());
            
            saveLog(params);

        } catch (Exception e) {
            
        } finally {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
    
    /**
     * Save a log about exception handled by try-catch.
     * @param e Exception handled by try-catch.
     */
    public void logException(Exception e) {
        // A null exception is ignored and writes nothing.
        if (e == null) return;
        
        Map<String, String> params = buildParams(context, "trycatch_error");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        params.put(keyErrorText, sw.toString());
        Log.e(tag, sw.toString());
        
        saveLog(params);
    }

    /**
     * Save a log about out of memory error.
     * @param e Error handled by try-catch.
     */
    public void logOutOfMemory(OutOfMemoryError e) {
        // Out-of-memory errors are logged with the same trycatch_error type as caught exceptions.
        if (e == null) return;

        Map<String, String> params = buildParams(context, "trycatch_error");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        params.put(keyErrorText, sw.toString());
        Log.e(tag, sw.toString());

        saveLog(params);
    }

    /**
     * Save a log about api error.
     * @param errorMessage API error message.
     */
    public void logApiError(String errorMessage) {

        // A null or empty message writes nothing.
        if (errorMessage != null && !errorMessage.equals("")) {

            Map<String, String> params = buildParams(context, "api_error");
            params.put(keyErrorText, errorMessage);
            Log.e(tag, errorMessage);

            saveLog(params);
        }
    }
    
    /**
     * Map to save a log.
     * @return Map to save a log.
     */
    public Map<String, String> buildParams(Context context, String errorType) {
        
        // A HashMap, so the key order in the written JSON object is not fixed.
        Map<String, String> params = new HashMap<String, String>();
        
        params.put(keyAppId, appId);
        
        try {
            // If the package lookup throws, the version key is left out rather than written as
            // empty.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packInfo != null) {
                String version = packInfo.versionName == null ? "" : packInfo.versionName;
                params.put(keyVersion, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        params.put(keyDeviceType, "Android");
        params.put(keyDevice, Build.FINGERPRINT);
        // The SDK string gives the platform API level as text.
        params.put(keyOs, Build.VERSION.SDK);
        params.put(keyErrorType, errorType);
        // The date uses the device's local time at the moment the entry is built.
        params.put(keyDate, dateFormat.format(new Date()));
        
        return params;
    }
    
    private void saveLog(Map<String, String> params) {
        FileOutputStream out = null;
        try {
            // MODE_APPEND writes each entry straight after the previous one with no separator, so
            // the file holds back-to-back objects such as {...}{...}.
            out = context.openFileOutput(logFileName, Context.MODE_APPEND);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.beginObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                writer.name(key).value(value);
                // Each key and value is also echoed through AppUtils.logError.
                AppUtils.logError("key:" + key + "value:" + value);
            }
            writer.endObject();
            // Closing the writer flushes the buffered JSON to the file.
            writer.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also covers the case where opening the file succeeded but writing failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Reads the whole file into one string; readLine strips line terminators, so the lines are
     * joined with nothing between them. It returns null when the file cannot be opened or read,
     * and an empty string for an empty file.
     */
    private String readLog() {
        FileInputStream in = null;
        try {
            
            in = context.openFileInput(logFileName);
            InputStreamReader streamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader reader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();
            String line = "";
            while( (line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            in.close();
            
            return builder.toString();
            
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        
        return null;
    }
    
    public void postCrashLog() {
        String logData = readLog();
        
        // With nothing logged, no request is sent.
        if (logData == null || logData.equals("")) {
            return;
        }

        String version = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packInfo != null) {
                version = (packInfo.versionName == null ? "" : packInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Each call creates and starts its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("api_type", "appli_log");
        // The version and the log text are joined into a single query-style string and URL-encoded
        // as the value of params. The one-argument encode uses the platform default charset.
        params.put("params", URLEncoder.encode("&version=" + version + "&log_data=" + logData.replace("\u00a5r\u00a5n", "")));
        params.put("api_version", "2");
        
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.sdk-backend.example/api", params, new Response.Listener<InputStream>() {

            @Override
            public void onResponse(InputStream response) {

                // Success means the first parsed status value equals "1". Only then is the file
                // deleted; otherwise the entries stay and are sent again on the next call together
                // with any new ones.
                String[] statusAry = AppUtils.parseStatusXml(response);
                String result = "postCrashLog : ";
                if (statusAry != null && statusAry[0].equals("1")) {
                    context.deleteFile(logFileName);
                    result += "true";
                } else {
                    result += "false";
                }

                AppUtils.logError(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error leaves the log file in place for a later attempt.
                AppUtils.logError("postCrashLog :" + error.getMessage());
            }
        });
        requestQueue.add(request);
        requestQueue.start();
    }


}
