package jp.ralravex.appcapsule.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ralravex.appcapsule.app.AppHarness;
import jp.ralravex.appcapsule.app.ContentActivity;
import jp.ralravex.appcapsule.app.HomeActivity;
import jp.ralravex.appcapsule.app.WebviewActivity;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.view.ACPhotoView;

/**
 * Products, the EC shopping pages, gallery and FAQ, each from the launcher's home screen
 * against the server stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogPagesTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
        h.home();
    }

    /** App product categories -> the tapped category's products -> one product's detail. */
    @Test
    public void productCategoriesListAndDetail() {
        h.tap("おすすめ商品");
        h.waitFor(ContentActivity.class);
        h.waitForText("焼き菓子");
        h.tap("食パン");
        h.waitForText("山型食パン");
        assertFalse(h.screenText(), h.screenText().contains("フィナンシェ"));

        h.tap("角食パン");
        h.waitForText("毎朝焼き上げる定番の食パン。");
        ViewPager images = (ViewPager) h.root().findViewById(R.id.vp);
        assertEquals(2, images.getAdapter().getCount());
        h.tap("ご注文");
        Intent link = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://demo-bakery.example/order/p1", link.getDataString());
    }

    /**
     * The EC home lists the shopping API's items and the store's visible categories; a word
     * no item has says so, a word finds its items, which the sort button re-orders; a category lists
     * its sub-categories, one of them its items, and an item opens its page.
     */
    @Test
    public void shoppingHomeSearchSortCategoryAndItem() {
        h.tap("ショッピング");
        h.waitFor(PreviewActionBarActivity.class);
        h.waitForText("焼き菓子ギフトセット");
        assertTrue(h.screenText(), h.screenText().contains("ギフト / "));
        assertFalse(h.screenText(), h.screenText().contains("非公開"));

        search("ケーキ");
        h.waitForText(h.app.getString(R.string.msg_nofound));
        h.tap(h.app.getString(android.R.string.ok));

        search("パン");
        h.waitForText("山型食パン 1.5斤");
        String byScore = h.screenText();
        assertFalse(byScore, byScore.contains("ギフト"));
        assertInOrder(byScore, "メロンパン", "角食パン 1斤", "山型食パン 1.5斤");
        h.tapId(R.id.btn_sort);
        h.tap("価格の高い順");
        h.runUntil("price order", () -> h.screenText().indexOf("540円") < h.screenText().indexOf("400円"));
        assertInOrder(h.screenText(), "山型食パン 1.5斤 / 540円", "角食パン 1斤 / 400円", "メロンパン / 220円");

        h.back();
        h.waitForText("閲覧履歴");
        // the search box still shows "パン": tap the category row
        ((SearchView) h.root().findViewById(R.id.keyWordSearch)).setQuery("", false);
        h.tap("パン");
        h.waitForText("菓子パン");
        h.tap("菓子パン");
        h.waitForText("220円");
        h.tap("メロンパン");
        Activity page = h.waitFor(WebviewActivity.class);
        assertEquals("メロンパン", page.getIntent().getStringExtra("pageTitle"));
        assertTrue(page.getIntent().getStringExtra("url_key").endsWith("/sweet-1.html"));
    }

    /**
     * The other EC pages from the menu: the search page's in-stock filter, the categories page at
     * its root level, and the settings page's recommended-items row (the score search).
     */
    @Test
    public void shoppingSearchCategoriesAndSettingsPages() {
        h.tap("商品検索");
        h.waitFor(PreviewActionBarActivity.class);
        // a price beyond int's range makes no range: nothing is found
        h.type(R.id.priceFromEv, "1");
        h.type(R.id.priceToEv, "99999999999");
        h.tapId(R.id.searchBtn);
        h.waitForText("該当する商品が見つかりませんでした。");
        h.tap("OK");
        h.type(R.id.priceToEv, "");
        ((SearchView) h.root().findViewById(R.id.keyWordSearch)).setQuery("食パン", false);
        h.tapId(R.id.stockLL);
        h.tapId(R.id.searchBtn);
        h.waitForText("角食パン 1斤");
        assertFalse(h.screenText(), h.screenText().contains("山型食パン"));

        h.back();
        h.back();
        h.waitFor(HomeActivity.class);
        h.tap("カテゴリ");
        h.waitForText("ギフト");
        h.tap("ギフト");
        h.waitForText("焼き菓子ギフトセット");

        h.back();
        h.back();
        h.waitFor(HomeActivity.class);
        h.tap("ショッピング設定");
        h.waitForText("注文履歴");
        h.tap("オススメ商品");
        h.waitForText("2700円");
        assertInOrder(h.screenText(), "メロンパン", "角食パン 1斤", "山型食パン 1.5斤", "焼き菓子ギフトセット");
    }

    /** Gallery categories -> the category's photo grid -> the tapped photo, paging to the next. */
    @Test
    public void galleryCategoriesGridAndPhotoPaging() {
        h.tap("フォトギャラリー");
        h.waitForText("2枚");
        h.tap("パンのある風景");
        h.waitForText("工房");
        Activity grid = h.current();
        h.tap("工房");
        h.runUntil("the photo page", () -> h.current() != grid && h.root().findViewById(R.id.pagerVP) != null);
        ViewPager pager = (ViewPager) h.root().findViewById(R.id.pagerVP);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("工房", shownTitle(pager));
        h.runUntil("the photo loaded", () -> photo(pager).getDrawable() != null);

        pager.setCurrentItem(0);
        h.settle();
        assertEquals("朝の店内", shownTitle(pager));
    }

    /** The FAQ list -> the tapped question's answer. */
    @Test
    public void faqListAndAnswer() {
        h.tap("よくある質問");
        h.waitForText("予約はできますか？");
        h.tap("駐車場はありますか？");
        h.waitForText("本店に3台分の駐車場がございます。");
    }

    private void search(String word) {
        ((SearchView) h.root().findViewById(R.id.keyWordSearch)).setQuery(word, true);
        h.settle();
    }

    private static void assertInOrder(String text, String... parts) {
        int at = -1;
        for (String p : parts) {
            int i = text.indexOf(p);
            assertTrue(p + " after position " + at + " in: " + text, i > at);
            at = i;
        }
    }

    private static Fragment shownPage(ViewPager pager) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String shownTitle(ViewPager pager) {
        return ((TextView) shownPage(pager).getView().findViewById(R.id.title1TV)).getText().toString();
    }

    private static ACPhotoView photo(ViewPager pager) {
        ACPhotoView v = (ACPhotoView) shownPage(pager).getView().findViewById(R.id.ImagePV);
        assertNotNull(v);
        return v;
    }
}
