package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ralravex.appcapsule.sdk.AppIndexingActivity;
import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.fragment.WebViewFragment2;

/** A deep link: a URL the server knows opens as the app's web page, another starts the app. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
    }

    @Test
    public void knownUrlOpensItsPageInTheApp() {
        h.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-bakery.example/shop")));
        // The fragment is added after the activity starts, so the test polls until the frame holds
        // it.
        h.runUntil("the page", () -> ((FragmentActivity) h.current()).getSupportFragmentManager()
                .findFragmentById(AppResources.IdRes.fl) instanceof WebViewFragment2);
        // Lets the fragment finish loading its page before the URL is checked.
        h.settle();
        assertTrue(h.current() instanceof AppIndexingActivity);
        WebView page = AppHarness.webView(h.current().findViewById(AppResources.IdRes.fl));
        assertEquals("https://demo-bakery.example/shop", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unknownUrlStartsTheApp() {
        h.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-bakery.example/nowhere")));
        h.waitFor(HomeActivity.class);
    }
}
