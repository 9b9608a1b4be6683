/*
 * Exercises the shop pages end to end through AppHarness. Each test starts from home, or from the
 * launch screen set through StandInServer, taps rows by their visible text and waits for the next
 * text. It then checks screen content, view state or the intents that left the app. atGinza grants
 * location permissions and feeds one GPS fix to the shadow LocationManager, so the map and the
 * nearby search have a position. lastOutside reads the newest caught outside intent. assertShownIn
 * and favouriteIconOn read a row's favourite label or star through the sibling views of its text.
 */
package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.ralravex.appcapsule.sdk.R;
import standin.StandInServer;

/**
 * The shop pages and the favourite-shop selection, each from the launcher against
 * the server stand-in's shops (stubs/server/data/shops.xml: 銀座本店 s1 and 渋谷店 s2 in Tokyo, 梅田店
 * s3 in Osaka; page 12002001 uses categories, page 12002002 holds s1 alone; search radius 3 km).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
    }

    /** The device knows its position (near 銀座本店, 5.8 km from 渋谷店) and may use it. */
    private void atGinza() {
        // Both location permissions are granted before the fix is simulated, so code that checks
        // permission before reading the position gets one.
        shadowOf(h.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(35.6700);
        l.setLongitude(139.7640);
        l.setTime(System.currentTimeMillis());
        // The shadow records this fix as the provider's position and hands it to registered
        // listeners.
        shadowOf(lm).simulateLocation(l);
    }

    private Intent lastOutside() {
        // Takes the last element, so it throws when nothing has left the app yet. Call it only
        // after a tap that starts an outside intent.
        return h.outside.get(h.outside.size() - 1);
    }

    private void assertShownIn(String row, String label, boolean shown) {
        View tv = h.find(row);
        assertNotNull(row, tv);
        // The label is looked up from the row text's parent, so this relies on the text and the
        // label sharing one parent in the row layout.
        View labelView = ((View) tv.getParent()).findViewById(R.id.favoriteLableTv);
        // The message joins the row and the label, so a failure names which row's label was
        // expected shown or hidden.
        assertEquals(row + " " + label, shown, labelView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void categoryPageDrillsDownToShopDetailWithItsRows() {
        h.home();
        h.tap("店舗情報");
        h.waitForText("東京");
        assertTrue(h.screenText().contains("大阪"));
        h.tap("東京");                  // has sub-categories: the next category level
        h.waitForText("銀座");
        h.tap("銀座");                  // a leaf: its shops
        h.waitForText("銀座本店");
        // Only the leaf's shops are listed; 渋谷店 belongs to the other Tokyo leaf.
        assertFalse(h.screenText().contains("渋谷店"));
        h.tap("銀座本店");
        h.waitForText("創業50年の本店です。");
        String s = h.screenText();
        assertTrue(s, s.contains("03-1234-5678") && s.contains("ginza@demo-bakery.example")
                && s.contains("https://demo-bakery.example/ginza") && s.contains("東京都中央区銀座1-1-1\nデモビル1F")
                && s.contains("銀座駅から徒歩3分") && s.contains("8:00") && s.contains("20:00"));
        // This shop has one image, and the pager that shows it is visible.
        ViewPager images = (ViewPager) h.root().findViewById(R.id.vp);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(1, images.getAdapter().getCount());

        h.tapId(R.id.telBtn);
        // The dialled number drops the hyphens shown on the page.
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:0312345678", lastOutside().getDataString());
        h.tapId(R.id.mailBtn);
        // The mail button sends a wrapping intent with the mail intent as EXTRA_INTENT, so the
        // mailto data is read from the inner intent.
        Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ginza@demo-bakery.example", mail.getDataString());
        h.tapId(R.id.linkBtn);
        assertEquals("https://demo-bakery.example/ginza", lastOutside().getDataString());
        h.tapId(R.id.addressBtn);
        // The map query carries the shop's coordinates, not its address text, with zoom 20.
        assertEquals("geo:0,0?q=35.6717,139.7650&z=20", lastOutside().getDataString());

        // Three backs go from detail to the shop list, to the Tokyo level and then to the top
        // category list, where 大阪 is tapped.
        h.back();
        h.back();
        h.back();
        h.tap("大阪");                  // no sub-categories: straight to its shop list
        h.waitForText("梅田店");
    }

    @Test
    public void oneShopPageOpensItsDetailDirectly() {
        h.home();
        h.tap("本店");
        h.waitForText("創業50年の本店です。");
        // No list view is present, so the one-shop page opened the detail rather than a one-row
        // list.
        assertNull(h.root().findViewById(R.id.listview));
    }

    @Test
    public void keywordSearchFindsShopsByWordAndField() {
        h.home();
        h.tap("店舗検索");
        h.waitForText("すべて");
        // A search with an empty keyword is refused with a prompt, which OK closes.
        h.tap("検索");
        assertTrue(h.screenText().contains("キーワードを入力してください"));
        h.tap("OK");

        h.type(R.id.keywordET, "渋谷");
        h.tap("検索");
        h.waitForText("渋谷店");
        assertFalse(h.screenText().contains("銀座本店"));
        h.back();

        // A field chosen in the filter: shops by address.
        h.tap("すべて");
        // With the address field chosen, 東京 matches both Tokyo shops by address and not 梅田店.
        h.tap("住所");
        h.type(R.id.keywordET, "東京");
        h.tap("検索");
        h.waitForText("渋谷店");
        assertTrue(h.screenText().contains("銀座本店"));
        assertFalse(h.screenText().contains("梅田店"));
    }

    @Test
    public void mapShowsTheShopsWithinTheRadiusAndOpensOne() {
        atGinza();
        h.home();
        h.tap("近くの店舗");
        // Markers show as their list index, so 0 is the first shop within the radius.
        h.waitForText("0");             // the stand-in map lists its markers by title (list index)
        // At 5.8 km from the fix, 渋谷店 is beyond the 3 km radius, so there is no second marker.
        assertNull(h.find("1"));       // 渋谷店 lies outside the 3 km radius
        h.tap("0");
        h.waitForText("銀座本店");       // the custom info window
        assertTrue(h.screenText().contains("東京都中央区銀座1-1-1"));
        h.tap("銀座本店");
        // Tapping the info window opens the shop detail in ContentActivity.
        h.waitFor(ContentActivity.class);
        h.waitForText("創業50年の本店です。");
    }

    @Test
    public void favouriteStarTogglesAndTheListShowsIt() {
        h.home();
        h.tap("店舗情報");
        h.tap("東京");
        h.tap("渋谷");
        h.tap("渋谷店");
        h.waitForText("駅前の小さなお店です。");
        h.tapId(R.id.btn_favorite);
        // The toast confirms the add. Back in the list, that row's favourite label is visible.
        assertEquals("お気に入りに追加しました。", ShadowToast.getTextOfLatestToast());
        h.back();
        h.waitForText("渋谷店");
        assertShownIn("渋谷店", "お気に入り", true);

        h.tap("渋谷店");
        h.waitForText("駅前の小さなお店です。");
        h.tapId(R.id.btn_favorite);
        // A second tap on the same star removes the favourite, and the label is hidden again.
        assertEquals("お気に入りから削除しました。", ShadowToast.getTextOfLatestToast());
        h.back();
        h.waitForText("渋谷店");
        assertShownIn("渋谷店", "お気に入り", false);
    }

    private boolean favouriteIconOn(String row) {
        ImageView icon = (ImageView) ((View) h.find(row).getParent()).findViewById(R.id.favoriteIconImage);
        // Compares the resource the drawable was created from with the on-state star; any other
        // drawable counts as off.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_on2;
    }

    @Test
    public void favouriteSelectionSearchesTogglesAndSubmits() {
        atGinza();
        // The app's launch list is set to favorite_shop, so start-up shows the favourite-shop
        // selection before home.
        StandInServer.setDataValue("app.xml", "app", "launch", "favorite_shop");
        h.launchToHome();
        h.waitFor(ContentActivity.class);
        h.waitForText("梅田店");
        assertTrue(h.screenText().contains("よく利用する店舗を選んでください。"));

        h.type(R.id.keywordET, "渋谷");
        h.tap("検索");
        // Waits until 銀座本店 leaves the list, the sign that the word search's results replaced the
        // first list.
        h.runUntil("the word search", () -> h.find("銀座本店") == null);
        assertFalse(favouriteIconOn("渋谷店"));
        h.tap("渋谷店");
        // In this screen, tapping a row toggles its star without leaving the screen.
        assertTrue(favouriteIconOn("渋谷店"));

        // With an empty keyword and the nearby option, the search uses atGinza's position and the
        // 3 km radius, so 渋谷店 drops out.
        h.type(R.id.keywordET, "");
        h.tap("現在地周辺の店舗");
        h.tap("検索");
        h.runUntil("the nearby search", () -> h.find("渋谷店") == null);
        h.tap("銀座本店");
        // Register submits both starred shops, 渋谷店 and 銀座本店, and moves on to home.
        h.tap("登録");
        h.waitFor(HomeActivity.class);

        h.tap("店舗検索");
        h.type(R.id.keywordET, "店");
        h.tap("検索");
        h.waitForText("梅田店");
        // The word 店 matches all three shops, so one list shows which ones were stored as
        // favourites.
        assertShownIn("銀座本店", "お気に入り", true);
        assertShownIn("渋谷店", "お気に入り", true);
        assertShownIn("梅田店", "お気に入り", false);
    }

    @Test
    public void favouriteSelectionSkipLeavesTheChoiceAsItWas() {
        StandInServer.setDataValue("app.xml", "app", "launch", "favorite_shop");
        h.launchToHome();
        h.waitFor(ContentActivity.class);
        h.waitForText("梅田店");
        h.tap("梅田店");
        // Skip leaves without storing the row tapped before it, so 梅田店 stays without the label.
        h.tap("スキップ");
        h.waitFor(HomeActivity.class);
        h.tap("店舗検索");
        h.type(R.id.keywordET, "梅田");
        h.tap("検索");
        h.waitForText("梅田店");
        assertShownIn("梅田店", "お気に入り", false);
    }
}
