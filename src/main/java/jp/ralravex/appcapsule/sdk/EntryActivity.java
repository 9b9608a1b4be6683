/*
 * Forwards straight to the activity class that AppUtils resolves from the name SplashActivity,
 * then closes itself without showing anything.
 */
package jp.ralravex.appcapsule.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class EntryActivity extends FragmentActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent(this, AppUtils.loadClassByName(this, "SplashActivity"));
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the splash screen does
        // not return here.
        finish();
    }
}
