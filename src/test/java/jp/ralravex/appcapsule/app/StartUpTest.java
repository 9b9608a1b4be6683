/*
 * Starts the app through AppHarness, from the launcher or from EntryActivity, and checks what
 * start-up leaves behind. That includes files in the files dir, values in the shared preferences,
 * calls recorded by StandInServer, and the dialog or screen start-up ends on. Tests that change a
 * gate first write the value into the server's design or app data, then launch, so start-up reads
 * it.
 */
package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.EntryActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import standin.StandInServer;

/** Start-up from the launcher and the server's start-up gates. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the same preference file the app keeps its acid,
        // registration id and registered count in.
        return h.app.getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
    }

    @Test
    public void launcherReachesHomeWithTheDesignAndItsImagesStored() {
        h.launchToHome();
        assertTrue(h.screenText().contains("お知らせ"));
        assertTrue(new File(h.app.getFilesDir(), "design.xml").exists());
        // Downloaded images are stored under the name AppUtils.getCacheFileName gives, so the test
        // derives the expected name the same way.
        assertTrue(new File(h.app.getFilesDir(),
                AppUtils.getCacheFileName("https://img.sdk-backend.example/visual.png")).exists());
        // icon.png's MD5 has a 00 byte: two hex digits each, so 32 in all
        assertTrue(new File(h.app.getFilesDir(), "ac_afff00e487c1d468808eaf48249105ab").exists());
        // A non-empty acid shows that the device got an account during start-up.
        assertFalse(prefs().getString("acid", "").isEmpty());
    }

    @Test
    public void launchScreensFollowStartUpUntilEachIsDone() {
        h.launchToHome();
        h.waitForText("会員限定");
        // Each launch screen is left by its skip or back control, and the next one appears until
        // home is reached.
        h.tap("スキップ");
        h.waitForText("あなたについて教えてください。");
        h.tapId(AppResources.IdRes.btn_back);
        h.waitForText("よく利用する店舗を選んでください。");
        h.tap("スキップ");
        assertTrue(h.waitFor(HomeActivity.class) != null);
    }

    @Test
    public void pushTokenIsRegisteredWithTheBackend() {
        h.launchToHome();
        h.runUntil("entry_device_token", () -> !StandInServer.records("entry_device_token").isEmpty());
        // The backend record is the stored acid and registration id joined by one space.
        assertEquals(prefs().getString("acid", "") + " " + prefs().getString("registration_id", ""),
                StandInServer.records("entry_device_token").get(0));
    }

    @Test
    public void crashLogIsWrittenAndPostedAtTheNextStart() throws Exception {
        h.home();
        // The exception is uncaught on another thread, and the test relies on the app's handler
        // writing the crash log. join waits for that before the file is checked.
        Thread t = new Thread(() -> { throw new IllegalStateException("crash for the log"); });
        t.start();
        t.join();
        File log = new File(h.app.getFilesDir(), "crash_log.txt");
        assertTrue(log.exists());

        h.back();
        h.launch(EntryActivity.class);
        h.runUntil("appli_log", () -> !StandInServer.records("appli_log").isEmpty());
        assertTrue(StandInServer.records("appli_log").get(0).contains("crash for the log"));
        // After posting, the log file is removed, so it is not left for the next start.
        h.runUntil("log deleted", () -> !log.exists());
    }

    @Test
    public void appStatusOtherThanOneShowsTheMessageAndCloses() {
        // Any status but 1 stops start-up; here the status is 0, and its message is shown in a
        // dialog.
        StandInServer.setDesignValue("appstatus", "0");
        StandInServer.setDesignValue("message", "ただいまメンテナンス中です。");
        h.launch(EntryActivity.class);
        h.waitForText("ただいまメンテナンス中です。");
        h.tap("OK");
        // After OK there is no current activity, so the app has closed.
        assertTrue(h.current() == null);
    }

    @Test
    public void newerAndroidVersionAsksForTheUpdate() {
        StandInServer.setDesignValue("android_version", "1.0.1");
        h.launch(EntryActivity.class);
        h.waitForText("新しいバージョンがあります。アップデートしてください。");
        h.tap("OK");
        // The update dialog's OK opens the store page for this package.
        assertEquals("market://details?id=" + h.app.getPackageName(), h.outside.get(0).getDataString());
        assertTrue(h.current() == null);
    }

    @Test
    public void aVersionWithTwoPartsDoesNotStopTheStart() {
        // A two-part version string is compared without stopping start-up.
        StandInServer.setDesignValue("android_version", "1.1");
        assertTrue(h.launchToHome() != null);
    }

    @Test
    public void splashPausedAndResumedStillReachesHome() {
        h.launch(EntryActivity.class);
        // Pausing and resuming the splash keeps the pending start-up, which still reaches home.
        h.pauseAndResume();
        assertTrue(h.waitFor(HomeActivity.class) != null);
    }

    @Test
    public void initializeFlagResetsTheDeviceAndRestartsStartUp() {
        h.home();
        h.back();
        String firstAcid = prefs().getString("acid", "");
        // the account was moved away: this device's registration count no longer matches the server's
        prefs().edit().putString("registered_count", "2").commit();
        h.launch(EntryActivity.class);
        h.waitForText("この端末のデータは別の端末へ引き継がれました。");
        assertTrue(h.current() instanceof HomeActivity);
        // The reset gives the device a new acid.
        assertNotEquals(firstAcid, prefs().getString("acid", ""));
    }
}
