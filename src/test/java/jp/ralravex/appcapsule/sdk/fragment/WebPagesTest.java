/*
 * These tests drive the app through an AppHarness from the home screen: each one taps visible
 * labels, waits for a text, an activity or a polled condition, then checks which URL the WebView
 * loaded. They check link-list entries and folders, a plain web page, the push-history landing, a
 * free-content pager image, and the pallet page's extra request headers. URLs are read through
 * `loadedUrl`, which is shared with SettingsPagesTest.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import static jp.ralravex.appcapsule.sdk.fragment.SettingsPagesTest.loadedUrl;
import static jp.ralravex.appcapsule.app.AppHarness.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import jp.ralravex.appcapsule.app.AppHarness;
import jp.ralravex.appcapsule.app.WebviewActivity;
import jp.ralravex.appcapsule.sdk.R;

/** From the home screen: web pages, link list, free content, pallet, push history. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * A new harness is built in setUp for each test, so every test starts on its own home screen.
     */
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
        // Every tap below looks up a label shown on the home screen, so each test depends on
        // `home()` having run first.
        h.home();
    }

    @Test
    public void notificationHistoryOpensItsLanding() {
        h.tap("通知履歴");
        h.tap("新しいクーポン");
        h.waitForText("ドリンク1杯無料");
        h.waitForText("クーポンを利用する");
    }

    @Test
    public void linkListOpensALinkAndAFolder() {
        h.tap("リンク集");
        h.tap("オンラインショップ");
        // Waiting for WebviewActivity here means `loadedUrl` reads the page the link opened, not
        // the list behind it.
        h.waitFor(WebviewActivity.class);
        assertEquals("https://demo-bakery.example/shop", loadedUrl(h));
        // Going back returns to the link list so that the folder entry can be tapped next.
        h.back();
        // This entry is a folder: tapping it opens a nested list, and the next tap picks a link
        // inside it.
        h.tap("関連サイト");
        h.tap("デモカフェ");
        h.waitFor(WebviewActivity.class);
        assertEquals("https://demo-cafe.example/", loadedUrl(h));
    }

    @Test
    public void webViewPageLoadsItsUrl() {
        h.tap("公式サイト");
        // The title appears only once the page screen is up, so the URL is checked after it.
        h.waitForText("公式サイト");
        assertEquals("https://demo-bakery.example/", loadedUrl(h));
    }

    @Test
    public void freeContentShowsTextAndImages() {
        h.tap("ごあいさつ");
        h.waitForText("毎朝焼きたてのパンをお届けする小さなベーカリーです。");
        ViewPager pager = (ViewPager) h.current().findViewById(R.id.vp);
        // This free content has exactly one image, so the pager holds exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
        // The image arrives after the text, so `runUntil` polls until the first pager child exists
        // and has a drawable; the cast assumes that child is an ImageView.
        h.runUntil("image", () -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void palletOpensItsShopLinkWithDecryptedCredentials() {
        h.tap("パレット");
        // The WebView is looked up again from the decor view on each poll, and is checked for null
        // before `shadowOf`, because the page may not be built yet.
        h.runUntil("pallet page", () -> webView(h.current().getWindow().getDecorView()) != null
                && shadowOf(webView(h.current().getWindow().getDecorView())).getLastLoadedUrl() != null);
        // The shop path and the `color` query are both part of the expected URL, so a change to
        // either fails the test.
        assertEquals("https://pallet.gmopg.jp/web/shops/pallet-shop-1?color=c0392b", loadedUrl(h));
        // This reads the Robolectric shadow's headers from the last `loadUrl` call that passed
        // extra headers.
        Map<String, String> headers = shadowOf(webView(h.current().getWindow().getDecorView())).getLastAdditionalHttpHeaders();
        assertNotNull(headers);
        // The client id and secret must arrive here as plain header values; comparing them to
        // fixed strings checks that they were decrypted before sending.
        assertEquals("demo-pallet-client", headers.get("X-Pallet-Client-Id"));
        assertEquals("demo-pallet-secret", headers.get("X-Pallet-Client-Secret"));
    }
}
