/*
 * Splash screen for previewing one app. onCreate empties the app and cache preferences and sets
 * the app id from the "app_id" extra, which the app list screen sends on a row tap. startHome is
 * ignored until onDataReady sets the flag; after that it opens HomeActivity with a fade and
 * finishes.
 */
package jp.ralravex.appcapsule.sdk;

import android.content.Intent;
import android.os.Bundle;

import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.FileDownloadTask;

public class PreviewSplashActivity
        extends SplashActivity
        implements FileDownloadTask.DownloadCallback {

    /**
     * False until onDataReady runs; it is never reset, so after it is set only isFinishing() stops
     * startHome.
     */
    private Boolean designUpdated2 = false;

    @Override
    public void startHome() {
        AppUtils.logVerbose("PreviewSplashActivity startHome");
        // Calls made before the data is ready return here. onDataReady calls startHome again once
        // the flag is set. Calls after home was started (the splash is finishing) return too.
        if (!designUpdated2 || isFinishing()) {
            return;
        }

        Intent intent = new Intent(this,
                AppUtils.loadClassByName(this, "HomeActivity"));
        startActivity(intent);
        overridePendingTransition(AppResources.AnimIds.fade_in,
                AppResources.AnimIds.fade_out);
        finish();
    }

    @Override
    public void onDataReady() {
        AppUtils.logVerbose("PreviewACSplashActivity updateDesignEnd");
        designUpdated2 = true;
        startHome();
    }

    @Override
    public Boolean isSplashBlocked() {
        // Keeps the parent's blocking rule unchanged.
        return super.isSplashBlocked();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

//        Clear SP

        getSharedPreferences(PrefsKeys.APP_PREFS, 0).edit().clear().commit();
        // Both stores are emptied on every create, after the parent's onCreate and before the app
        // id is set.
        getSharedPreferences(PrefsKeys.APP_CACHE_PREFS, 0).edit().clear().commit();

        // Reads the same "app_id" key that the app list's row tap puts on the intent.
        String strAppId = (String) getIntent().getExtras().get("app_id");
        appInfo.setAppId(strAppId);
    }


}
