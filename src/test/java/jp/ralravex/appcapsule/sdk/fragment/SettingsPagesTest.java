/*
 * Runs the settings and membership screens through AppHarness. It checks the screens and their
 * effects: the shared preferences holding the acid, flags and registration count, and the calls
 * StandInServer records. loadedUrl finds a web view's last loaded URL, and switchOf finds a row's
 * Switch by its label. Tests that play a second device clear the preferences and launch again. One
 * process thus acts as both devices in turn, while the issued device-change code has to survive on
 * the server side between them.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.ralravex.appcapsule.app.AppHarness;
import jp.ralravex.appcapsule.app.ContentActivity;
import jp.ralravex.appcapsule.app.HomeActivity;
import jp.ralravex.appcapsule.app.WebviewActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import standin.StandInServer;

/** From the launcher: settings, device change, pass code, user elements. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private AppHarness h;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        h = new AppHarness();
        prefs = h.app.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String loadedUrl(AppHarness h) {
        // Searches the current window's views for a WebView. When none is found, the failure
        // message describes the current screen.
        WebView w = AppHarness.webView(h.current().getWindow().getDecorView());
        assertNotNull("no web view: " + h.describe(), w);
        // The URL last given to the web view's load call, read through its shadow.
        return shadowOf(w).getLastLoadedUrl();
    }

    private Switch switchOf(String label) {
        View row = (View) h.find(label).getParent();
        // The switch is the first child of the row's item container, found from the label's
        // parent. The lookup depends on that layout.
        return (Switch) ((ViewGroup) row.findViewById(R.id.itemLL)).getChildAt(0);
    }

    /** Closing the settings page stores each switch and re-syncs push; a server row opens its URL. */
    @Test
    public void settingsSwitchesStoreFlagsAndResyncPush() {
        shadowOf(h.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        h.home();
        String acid = prefs.getString("acid", "");
        // One token registration after start-up; this count is the baseline for the re-sync check
        // below.
        assertEquals(1, StandInServer.records("entry_device_token").size());

        h.tap("設定");
        assertTrue(switchOf("プッシュ通知").isChecked());
        assertTrue(switchOf("位置情報").isChecked());
        switchOf("プッシュ通知").performClick();
        switchOf("位置情報").performClick();
        // Back closes the settings page, and closing is when the switch states are stored.
        h.back();
        assertFalse(prefs.getBoolean("IS_PUSH_ENABLE", true));
        assertFalse(prefs.getBoolean("IS_GEOPUSH_ENABLE", true));
        // Turning push off clears the stored registration id to an empty string.
        assertEquals("", prefs.getString("registration_id", null));

        h.tap("設定");
        assertFalse(switchOf("プッシュ通知").isChecked());
        switchOf("プッシュ通知").performClick();
        h.back();
        assertTrue(prefs.getBoolean("IS_PUSH_ENABLE", false));
        List<String> tokens = StandInServer.records("entry_device_token");
        // Turning push on again registers once more: a second record for the same acid with a
        // different token.
        assertEquals(2, tokens.size());
        assertTrue(tokens.get(1).startsWith(acid + " "));
        assertNotEquals(tokens.get(0), tokens.get(1));

        h.tap("設定");
        h.tap("利用規約");
        h.waitFor(WebviewActivity.class);
        assertEquals("https://demo-bakery.example/terms", loadedUrl(h));
    }

    /** Register shows a code; the new device's update takes the account; the old device is reset. */
    @Test
    public void deviceChangeMovesTheAccount() {
        h.home();
        String oldAcid = prefs.getString("acid", "");
        h.tap("設定");
        h.tap("機種変更");
        h.tap("機種変更コードを発行する（今の端末）");
        h.type(R.id.edittext, "1357");
        h.tapId(R.id.registButton);
        String code = ((TextView) h.current().findViewById(R.id.registered_code_tv)).getText().toString();
        // The issued code has 12 characters, and the page echoes the pass code that was typed.
        assertEquals(12, code.length());
        assertEquals("1357", ((TextView) h.current().findViewById(R.id.registered_pass_tv)).getText().toString());

        // another device: no account yet
        prefs.edit().clear().commit();
        h.launchToHome();
        h.settle();
        assertNotEquals(oldAcid, prefs.getString("acid", ""));
        h.tap("設定");
        h.tap("機種変更");
        h.tap("機種変更コードを入力する（新しい端末）");
        h.type(R.id.changepass_edittext, "1357");
        h.type(R.id.changecode_edittext, code);
        h.tapId(R.id.updateButton);
        // Confirming sends the code and pass code. The old acid moves to this device, and the
        // count becomes 2.
        h.tap("はい");
        h.waitFor(HomeActivity.class);
        h.waitForText("機種変更が完了しました。");
        assertEquals(oldAcid, prefs.getString("acid", ""));
        assertEquals("2", prefs.getString("registered_count", ""));

        // the old device starts again with its stale count
        prefs.edit().putString("registered_count", "1").commit();
        h.launchToHome();
        h.waitForText("この端末のデータは別の端末へ引き継がれました。");
        assertNotEquals(oldAcid, prefs.getString("acid", ""));
    }

    /** Launch screen: a wrong pass code shows the server's error, the right one passes; skip passes. */
    @Test
    public void passCodeRefusedAcceptedAndSkipped() {
        // Both screens are in the launch list, so the pass code screen comes first and the user
        // elements screen follows it.
        StandInServer.setDataValue("app.xml", "app", "launch", "passcode,user_element");
        h.launch(jp.ralravex.appcapsule.sdk.EntryActivity.class);
        h.waitForText("会員カードに記載のパスコードを入力してください。");
        h.type(R.id.passcodeET, "9999");
        h.tapId(R.id.submitBtn);
        // The error is checked right after the tap with no wait, so the dialog has to be showing
        // already.
        assertTrue(h.screenText(), h.screenText().contains("パスコードが正しくありません。"));
        h.tap("OK");
        h.type(R.id.passcodeET, "1234");
        h.tapId(R.id.submitBtn);
        h.waitForText("あなたについて教えてください。");

        // Cleared preferences make start-up show the launch screens again.
        prefs.edit().clear().commit();
        h.launch(jp.ralravex.appcapsule.sdk.EntryActivity.class);
        h.waitForText("会員カードに記載のパスコードを入力してください。");
        h.tap("スキップ");
        h.waitForText("あなたについて教えてください。");
    }

    /** Launch screen: an empty required choice is refused before sending; a full form is stored; skip closes it. */
    @Test
    public void userElementsSubmittedAndRequiredItemRefused() {
        StandInServer.setDataValue("app.xml", "app", "launch", "user_element");
        h.launch(jp.ralravex.appcapsule.sdk.EntryActivity.class);
        h.waitForText("あなたについて教えてください。");
        // Only the text item is filled; the required choice stays empty.
        h.type(R.id.itemET, "パン子");
        h.tap("送信");
        // The first OK confirms sending. The refusal that follows leaves the form open in
        // ContentActivity.
        h.tap("OK");
        assertTrue(h.screenText(), h.screenText().contains("必須項目が入力されていません。"));
        h.tap("OK");
        assertTrue(h.current() instanceof ContentActivity);

        h.tap("選択してください");
        // Choosing the age range completes the form, so sending now stores it and returns home
        // with a toast.
        h.tap("20〜39歳");
        h.tap("送信");
        h.tap("OK");
        h.waitFor(HomeActivity.class);
        assertEquals("登録しました。", ShadowToast.getTextOfLatestToast());

        h.tap("会員情報");
        h.waitForText("20〜39歳");
        // The member page shows the stored values in the same item views.
        assertEquals("パン子", ((TextView) h.current().findViewById(R.id.itemET)).getText().toString());

        // another device closes the launch screen instead (skip)
        prefs.edit().clear().commit();
        h.launch(jp.ralravex.appcapsule.sdk.EntryActivity.class);
        h.waitForText("あなたについて教えてください。");
        // The back button closes the launch screen the way skip does and leads home.
        h.tapId(R.id.btn_back);
        h.waitFor(HomeActivity.class);
    }
}
