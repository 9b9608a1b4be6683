/*
 * Opens incoming view links inside the app. When the activity starts from a VIEW intent that
 * carries data, it asks the server whether the link may be shown, then either shows it in a web
 * view fragment or hands off to the splash activity and closes. The top bar is a custom view whose
 * colors come from shared preferences, and the other bar methods look up their views inside it.
 * openDeepLink and the lifecycle methods share pendingUrl and deepLinkCancelled, so a check
 * cancelled by onPause is sent again by onResume. The request queue is created by whichever of
 * openDeepLink and onStart runs first.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.fragment.WebViewFragment2;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.util.ResponseParser;
import jp.ralravex.appcapsule.sdk.view.SquareImageButton;

public class AppIndexingActivity extends FragmentActivity{

    /**
     * Overlay shown while the link check runs; every result path of openDeepLink hides it before
     * moving on.
     */
    private RelativeLayout splashLayout;
    private RequestQueue requestQueue;

    private SharedPreferences prefs;
    private String naviBgColor;
    private String naviTextColor;
    /**
     * URL of the check now in flight: it is set when the request is sent and cleared by either
     * callback, so a non-null value means no answer has arrived yet.
     */
    private String pendingUrl;
    /**
     * Set by onPause only while a check is in flight, and cleared again when onResume sends that
     * check again.
     */
    private boolean deepLinkCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout actionbarLayout = (RelativeLayout) inflator.inflate(
                AppResources.LayoutRes.ac_actionbar, null);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        // Missing colors fall back to a white background and black text.
        naviBgColor = prefs.getString("naviBgColor", "#FFFFFF");
        naviTextColor = prefs.getString("naviTextColor", "#000000");
        TextView titleTv = (TextView)actionBar.getCustomView().findViewById(AppResources.IdRes.actionbarTitleTv);
        titleTv.setTextColor(AppUtils.parseColorValue(naviTextColor));
        // The background color is parsed with white given as its fallback.
        actionBar.getCustomView().setBackgroundDrawable(new ColorDrawable(AppUtils.parseColor(naviBgColor, "#FFFFFF")));


        // The content view must be set before splashLayout is looked up, and before openDeepLink
        // runs, because its callbacks hide splashLayout.
        setContentView(AppResources.LayoutRes.layout_appindexing);

        splashLayout = (RelativeLayout) findViewById(AppResources.IdRes.splash);

        final String action = getIntent().getAction();
        final String scheme = getIntent().getDataString();

        // Only a VIEW intent with a data string goes to the server check; any other launch, such
        // as one without data, goes straight to the splash activity.
        if (Intent.ACTION_VIEW.equals(action) && scheme != null) {
            openDeepLink(getIntent().getDataString());
        } else {
            splashLayout.setVisibility(View.GONE);
            // The splash activity class is resolved by name at run time.
            Intent inte = new Intent(AppIndexingActivity.this, AppUtils.loadClassByName(AppIndexingActivity.this, "SplashActivity"));
            startActivity(inte);
            finish();
        }
    }

    public void addHomeButton() {
        // Looking the button up by id keeps repeated calls from adding a second home button.
        if (getActionBar().getCustomView().findViewById(AppResources.IdRes.btn_home) != null) { return; }

        SquareImageButton homeButton = new SquareImageButton(this);
        homeButton.setId(AppResources.IdRes.btn_home);
        homeButton.setBackgroundDrawable(DrawableHelper.tintResourceDrawable(this, AppResources.DrawableIds.ic_home_appindexing, naviTextColor));
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the result paths of openDeepLink, this does not call finish, so this
                // activity stays on the back stack.
                Intent intent = new Intent(AppIndexingActivity.this, AppUtils.loadClassByName(AppIndexingActivity.this, "SplashActivity"));
                startActivity(intent);
            }
        });

        // The button wraps its width, fills the bar height and sits at the left edge of the left
        // container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout leftRL = (RelativeLayout)getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarLeftRl);
        leftRL.addView(homeButton, params);
    }

    public void setTitle(String str) {
        // Writes to the title view in the custom bar, not to the window title.
        TextView titleTv = (TextView)getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarTitleTv);
        titleTv.setText(str);
    }

    public void openDeepLink(final String url) {
        // Recorded before the request is sent so that onPause can tell a check is still
        // outstanding.
        pendingUrl = url;
        // onCreate runs before onStart, so on a first launch the queue is created here rather than
        // in onStart.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        ContentInfo contentInfo = ((CapsuleApplication) getApplicationContext()).getPushSettings();
        SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME ,0);
        // An empty acid is used when none has been stored, and it is still sent.
        String acid = prefs.getString("acid", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("api_version" , "2");
        params.put("acid" , acid);
        params.put("device_type" , "android_" + AppUtils.getDeviceType(AppIndexingActivity.this));
        // The application code is taken from the title of the push settings held by the
        // application object.
        params.put("appli_code" , contentInfo.getTitle());

        Map<String, String> innerParams = new HashMap<String, String>();
        innerParams.put("url" , url);
        String innerParamsString = AppUtils.buildQuery(innerParams);
        // The nested query is attached only when buildQuery returns a value.
        if (innerParamsString != null) { params.put("params", innerParamsString); }

        String httpUrl = "https://api.service.example/" + AppUtils.toApiPath(ApiConstants.ApiMethod.app_indexing__check_url);
        ApiRequest request = new ApiRequest(Request.Method.POST, httpUrl, params,
            new Response.Listener<InputStream>() {
                @Override
                public void onResponse(InputStream response) {
                    pendingUrl = null;
                    String[] response2 = ResponseParser.parseStatusAndResult(response);
                    // The link is shown only when parsing succeeds and the second element is "1".
                    // For example, a result of {status, "1"} shows the page, while {status, "0"}
                    // or a null parse goes to the splash activity.
                    if (response2 != null && response2[1].equals("1")) {
                        splashLayout.setVisibility(View.GONE);
                        WebViewFragment2 webviewFragment = WebViewFragment2.newInstance("", url, true);
                        // The fragment is added to the fl container without a back-stack entry.
                        getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.fl, webviewFragment).commit();
                    } else {
                        splashLayout.setVisibility(View.GONE);
                        Intent inte = new Intent(AppIndexingActivity.this, AppUtils.loadClassByName(AppIndexingActivity.this, "SplashActivity"));
                        startActivity(inte);
                        finish();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pendingUrl = null;
                    splashLayout.setVisibility(View.GONE);
                    Intent inte = new Intent(AppIndexingActivity.this, AppUtils.loadClassByName(AppIndexingActivity.this, "SplashActivity"));
                    startActivity(inte);
                    finish();
                }
            });
        // Caching is off, so every check reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (requestQueue != null) {
            // Every pending request is cancelled, so no response or error callback runs after
            // pause. The queue is started again in onStart, or in onResume when a check was cancelled.
            if (pendingUrl != null) { deepLinkCancelled = true; }
            requestQueue.cancelAll(AppUtils.acceptAllFilter);
            requestQueue.getCache().clear();
            requestQueue.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions must hold: the flag is set only by a pause during a check, and
        // pendingUrl is cleared once an answer arrives.
        if (deepLinkCancelled && pendingUrl != null) {
            deepLinkCancelled = false;
            // The queue was stopped in onPause, so it is started again before the request is
            // re-added.
            if (requestQueue != null) { requestQueue.start(); }
            openDeepLink(pendingUrl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again after the activity returns from being stopped; starting
        // the queue undoes the stop done in onPause.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.start();
    }
}
