package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import jp.ralravex.appcapsule.sdk.R;

/**
 * The page router (PageRouterFragment.createFragment) and the group pages, from the
 * launcher's text menu, whose design entries link to every kind of page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
        h.home();
    }

    /** The page the page host shows (its PageContainerFragment's child). */
    private Fragment page() {
        Fragment host = ((FragmentActivity) h.current()).getSupportFragmentManager().findFragmentByTag("CONTENT");
        return host.getChildFragmentManager().findFragmentById(R.id.containerFL);
    }

    private void assertPage(String entry, String fragment) {
        h.tap(entry);
        h.waitFor(ContentActivity.class);
        assertEquals(entry, fragment, page().getClass().getSimpleName());
        h.back();
        h.waitFor(HomeActivity.class);
    }

    /** A rotation recreates the page host: the restored page stays, and no second one is added. */
    @Test
    public void aPageSurvivesItsHostsRecreation() {
        h.tap("お知らせ");
        h.waitFor(ContentActivity.class);
        h.recreate();
        assertEquals("NoticeListFragment", page().getClass().getSimpleName());
    }

    /** A page id per branch: exact ids, prefixed ids (12002, 12005, 19002, 19005) and the shop rules. */
    @Test
    public void eachPageIdReachesItsFragment() {
        String[][] cases = {
            {"お知らせ", "NoticeListFragment"}, {"クーポン", "CouponListFragment"},
            {"店舗情報", "ShopCategoryFragment"},      // 12002001: category mode
            {"本店", "ShopInfoFragment"},              // 12002002: a single shop
            {"店舗のお知らせ", "ShopListFragment"},     // shop sections with several shops
            {"おすすめ商品", "ProductListFragment"}, {"フォトギャラリー", "GalleryListFragment"},
            {"よくある質問", "FaqListFragment"}, {"ごあいさつ", "FreeContentFragment"},
            {"公式サイト", "WebViewFragment"}, {"ご予約", "ReserveCalendarFragment"},
            {"スタンプカード", "StampCardFragment"}, {"ポイントカード", "PointCardListFragment"},
            {"店舗検索", "ShopSearchFragment"}, {"近くの店舗", "ShopMapFragment"},
            {"リンク集", "LinkListFragment"}, {"グループフォルダ", "GroupListFragment"},
            {"タブフォルダ", "GroupTabFragment"}, {"通知履歴", "NotificationListFragment"},
            {"パレット", "PalletWebFragment"}, {"設定", "SettingFragment"},
        };
        for (String[] c : cases) assertPage(c[0], c[1]);
    }

    /** A group folder page (19002xxx) lists its pages; one opens and Back returns to the list. */
    @Test
    public void groupFolderListsItsPages() {
        h.tap("グループフォルダ");
        h.waitForText("よくある質問");
        String s = h.screenText();
        assertTrue(s, s.contains("お知らせ") && s.contains("クーポン"));
        h.tap("よくある質問");
        h.waitForText("駐車場はありますか？");
        h.back();
        h.waitForText("クーポン");
        assertEquals("GroupListFragment", page().getClass().getSimpleName());
    }

    /** A group folder opened on one of its pages (a push's landing) and left at once: nothing opens later. */
    @Test
    public void aGroupFolderLeftBeforeItsPageOpens() {
        h.start(new Intent(h.app, ContentActivity.class).putExtra("pageId", "19002001")
                .putExtra("pageTitle", "グループフォルダ").putExtra("subPageId", "12001001")
                .putExtra("subPageTitle", "よくある質問"));
        h.back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // past the folder's delay
        assertEquals(HomeActivity.class, h.current().getClass());
    }

    /** A group tab page (19005xxx) shows its tabs, the first tab's page, and another tab's on a tap. */
    @Test
    public void groupTabPageShowsItsTabs() {
        h.tap("タブフォルダ");
        h.waitForText("写真");
        String s = h.screenText();
        assertTrue(s, s.contains("お知らせ") && s.contains("店舗") && s.contains("お盆の営業について"));
        h.tap("店舗");
        h.waitForText("東京");
    }

    /** A push in the history lands on its page: item_detail of coupon 501 opens that coupon. */
    @Test
    public void notificationLandingOpensItsPage() {
        h.tap("通知履歴");
        h.waitForText("新しいクーポン");
        h.tap("新しいクーポン");
        h.waitForText("パンをお買い上げの方にドリンクを1杯サービス。");
        assertTrue(h.describe(), h.screenText().contains("ドリンク1杯無料"));
    }
}
