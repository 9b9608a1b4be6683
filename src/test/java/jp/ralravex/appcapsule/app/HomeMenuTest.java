package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ralravex.appcapsule.sdk.R;
import standin.StandInServer;

/**
 * The home menu of each menu_type (page "0" of design.xml), from the launcher against the
 * server stand-in's design (stubs/server/data/design.xml): the menu shows its design entries, a tap
 * opens the linked page and Back returns.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
    }

    private void home(String menuType) {
        StandInServer.setDesignValue("menu_type", menuType);
        h.home();
    }

    private void assertShows(String... texts) {
        String s = h.describe();
        for (String t : texts) assertTrue(t + " in " + s, s.contains(t));
    }

    /** From a home menu: the entry opens its page in the page host, and Back comes home again. */
    private void opensAndReturns(String entry, String pageText) {
        h.tap(entry);
        h.waitFor(ContentActivity.class);
        h.waitForText(pageText);
        h.back();
        h.waitFor(HomeActivity.class);
        assertNotNull(h.find(entry));
    }

    @Test
    public void textMenu() {
        home("text");
        assertShows("お知らせ", "クーポン", "店舗情報", "本店");
        opensAndReturns("お知らせ", "夏のパン祭り");
    }

    @Test
    public void iconMenu() {
        home("icon");
        assertShows("お知らせ", "スタンプカード", "ポイントカード", "よくある質問", "設定");
        opensAndReturns("よくある質問", "駐車場はありますか？");
    }

    @Test
    public void imageMenu() {
        home("image");
        assertShows("クーポン", "フォトギャラリー", "公式サイト", "会員情報");
        opensAndReturns("クーポン", "ドリンク1杯無料");
    }

    @Test
    public void buttonMenu() {
        home("button");
        assertShows("お知らせ", "店舗検索", "リンク集", "グループフォルダ");
        opensAndReturns("お知らせ", "お盆の営業について");
    }

    /** Tab menu: the home tab's latest notice and coupon, a tab per link, the rest under その他. */
    @Test
    public void tabMenuWithHomeTabAndOthersTab() {
        home("tab");
        assertShows("ホーム", "お知らせ", "クーポン", "店舗情報", "その他", "お盆の営業について", "ドリンク1杯無料");
        h.tap("お盆の営業について");            // the home tab's notice panel: its detail in the tab
        h.waitForText("8月13日〜16日は10時開店です。");
        h.back();
        h.waitForText("ドリンク1杯無料");
        h.tap("その他");
        h.waitForText("店舗のお知らせ");          // links 4 and on (1 to 3 have their own tabs)
        assertShows("本店", "商品", "店舗ギャラリー");
        h.tap("よくある質問");
        h.waitForText("駐車場はありますか？");
        h.back();
        h.waitForText("ごあいさつ");              // the others list again, as it was scrolled
        assertEquals(HomeActivity.class, h.current().getClass());
    }

    /** Slide menu: the slide home's notice section opens a notice; the drawer opens its pages. */
    @Test
    public void slideMenuWithDrawerAndSlideHome() {
        home("slide");
        assertShows("お知らせ", "お盆の営業について", "夏のパン祭り");
        opensAndReturns("お盆の営業について", "8月13日〜16日は10時開店です。");
        h.tapId(R.id.btn_menu);
        drawFrames();                            // the drawer slides in as frames are drawn
        assertShows("ホーム", "店舗情報", "本店", "店舗のクーポン");
        h.tap("よくある質問");
        h.waitForText("駐車場はありますか？");
        h.tap("予約はできますか？");
        h.waitForText("アプリの「ご予約」からご予約いただけます。");
        h.back();
        h.waitForText("駐車場はありますか？");
        assertEquals(HomeActivity.class, h.current().getClass());
    }

    /** Slide menu whose home is the tab page (is_show_tab 1): page "0"'s page_list as tabs. */
    @Test
    public void slideMenuWithTabHome() {
        StandInServer.setDesignValue("is_show_tab", "1");
        home("slide");
        assertShows("お知らせ", "クーポン", "店舗", "お盆の営業について");
        h.tap("クーポン");
        h.waitForText("ドリンク1杯無料");
        h.tap("ドリンク1杯無料");                // a coupon opens in its tab; Back returns to the list
        h.waitForText("パンをお買い上げの方にドリンクを1杯サービス。");
        h.back();
        h.waitForText("ドリンク1杯無料");
        assertEquals(HomeActivity.class, h.current().getClass());
    }

    /** Draws the window a few times, as the device does each frame (animations advance on draw). */
    private void drawFrames() {
        View root = h.current().getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            root.draw(new Canvas(bm));
            h.runUntil("a frame", () -> true);
        }
        h.settle();
    }
}
