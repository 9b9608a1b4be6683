/*
 * Drives the preview build through AppHarness. setUp sets the static AppConfig flags for preview,
 * login and launcher mode before any activity starts. Each test then launches PLoginActivity,
 * types the mail and password and taps the login button by its text. With the right password the
 * test expects the account's app list, then the chosen app's HomeActivity. With a wrong one it
 * expects the server's message, with PLoginActivity still in front.
 */
package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.util.AppConfig;

/** The preview app: login, the account's app list, the chosen app's splash and home. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private AppHarness h;

    @Before
    public void setUp() {
        // A fresh harness for each test. The flags below are set after it is built and before any
        // launch, so the activities see them when they start.
        h = new AppHarness();
        // the preview build of the app: login mode, launcher of the previewed apps
        AppConfig.isPreview = true;
        AppConfig.useLogin = true;
        AppConfig.isLauncher = true;
        AppConfig.SKIP_UPDATE_CHECK = true;
    }

    @Test
    public void loginOpensTheAppListAndAnAppOpensItsHome() {
        h.launch(PLoginActivity.class);
        h.type(AppResources.IdRes.mailET, "preview@demo-bakery.example");
        h.type(AppResources.IdRes.passWordET, "preview123");
        h.tap("ログイン");
        h.waitFor(PAppListActivity.class);
        h.waitForText("デモベーカリー");
        h.tap("デモベーカリー");
        h.waitFor(HomeActivity.class);
        h.waitForText("お知らせ");
        // The app id is read back from the application's push settings. It shows that the tapped
        // row's app was loaded, not only that a home screen appeared.
        assertEquals("demo-app", ((CapsuleApplication) h.app).getPushSettings().getAppId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnLogin() {
        h.launch(PLoginActivity.class);
        h.type(AppResources.IdRes.mailET, "preview@demo-bakery.example");
        h.type(AppResources.IdRes.passWordET, "wrong");
        h.tap("ログイン");
        h.waitForText("メールアドレスまたはパスワードが正しくありません。");
        // After the refused login, the current activity is still the login one, so no screen
        // change happened.
        assertEquals(PLoginActivity.class, h.current().getClass());
    }
}
