package jp.ralravex.appcapsule.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jwetherell.quick_response_code.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.ralravex.appcapsule.sdk.R;
import standin.StandInServer;

/**
 * Notices, coupons, the stamp card, point cards and reserve, each from the launcher
 * against the server stand-in's data (stubs/server/data/content.xml, cards.xml, app.xml). The camera
 * scanner is the stand-in CaptureActivity: a test hands it the code a camera would read.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness();
        shadowOf(h.app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The scanner the page started reads this code and hands it back. */
    private void scan(String text, String format) {
        h.waitFor(CaptureActivity.class).scanned(text, format);
        h.settle();
    }

    private String text(int id) {
        return ((TextView) h.current().findViewById(id)).getText().toString();
    }

    @Test
    public void noticeListShowsTheServersNoticesAndATapShowsTheDetail() {
        h.home();
        h.tap("お知らせ");
        h.waitForText("夏のパン祭り");
        assertTrue(h.screenText().contains("お盆の営業について"));
        h.tap("夏のパン祭り");
        h.waitForText("全品20%オフのパン祭りを開催します。");
        String s = h.screenText();
        assertTrue(s, s.contains("2024/07/01") && s.contains("詳しくはこちら"));

        // A link to the notice detail page itself (no item id) shows the newest notice.
        h.start(new Intent(h.app, ContentActivity.class).putExtra("pageId", "1100100101").putExtra("pageTitle", "お知らせ"));
        h.waitForText("8月13日〜16日は10時開店です。");
    }

    /** The list's date check reads dates in the device's date format: a Japanese device's. */
    @Test
    @Config(qualifiers = "ja")
    public void couponListDropsExpiredOnesAndACouponIsUsedWithinItsLimit() {
        h.home();
        h.tap("クーポン");
        h.waitForText("毎日使える10%オフ");
        String s = h.screenText();
        assertTrue(s, s.contains("ドリンク1杯無料") && s.contains("2020/01/01〜2099/12/31") && s.contains("残り:3"));
        assertFalse(s, s.contains("終了したクーポン"));

        h.tap("毎日使える10%オフ");                  // once a day, with the code 7777
        h.waitForText("1日1回 05:00に更新");
        h.type(R.id.couponCodeET, "1234");
        h.tapId(R.id.useCouponBtn);
        h.waitForText("クーポンコードを確認してください");
        h.tap("OK");
        h.type(R.id.couponCodeET, "7777");
        h.tapId(R.id.useCouponBtn);
        assertEquals("このクーポンを利用しました。", ShadowToast.getTextOfLatestToast());
        View use = h.current().findViewById(R.id.useCouponBtn);
        assertFalse(use.isEnabled());

        // A second use over the limit (the screen no longer offers it) is refused by the server.
        h.type(R.id.couponCodeET, "7777");
        use.performClick();
        h.waitForText("このクーポンは利用済みです。");
    }

    @Test
    public void stampCardGetsStampsByScanOrPinAndAFullCardGivesATicketToUse() {
        h.home();
        h.tap("スタンプカード");
        h.waitForText("スタンプ5個でチケット1枚");
        h.tapId(R.id.qrBtn);
        scan("DEMO-STAMP-QR", "QR_CODE");
        h.waitForText("スタンプをゲットしました！");
        h.tap("閉じる");
        GridView card = (GridView) h.current().findViewById(R.id.stampCard);
        assertEquals(1, card.getAdapter().getCount());

        // The card now asks for the store's PIN after each scan.
        StandInServer.setDataValue("cards.xml", "stamp", "use_pincode", "1");
        h.back();
        h.tap("スタンプカード");
        h.waitForText("スタンプ5個でチケット1枚");
        for (int stamps = 2; stamps <= 5; stamps++) {
            h.tapId(R.id.qrBtn);
            scan("DEMO-STAMP-QR", "QR_CODE");
            h.waitForText("PINコード");
            h.type(R.id.edittext, "1234");
            h.tap("OK");
            h.waitForText("スタンプをゲットしました！");
            h.tap("閉じる");
        }
        h.waitForText("チケットを1枚ゲットしました！");  // the fifth stamp filled the card
        h.tap("閉じる");
        card = (GridView) h.current().findViewById(R.id.stampCard);
        assertEquals(0, card.getAdapter().getCount());
        assertEquals("1", text(R.id.ticketTV));

        View benefit = (View) h.find("コーヒー1杯無料").getParent().getParent();
        benefit.findViewById(R.id.benifitUseBtn).performClick();
        h.settle();
        h.tap("チケットを使う");
        assertEquals("0", text(R.id.ticketTV));

        // The guide page opened by a link (no stamp handed over) loads the card's ways to get stamps.
        h.start(new Intent(h.app, ContentActivity.class).putExtra("pageId", "1200700101").putExtra("pageTitle", "ガイド"));
        h.waitForText("お店のQRコードを読み取るとスタンプが1個もらえます。");
    }

    @Test
    public void pointCardShowsItsBarcodeAScanUpdatesItAndAWrongPinIsRefused() {
        h.home();
        h.tap("ポイントカード");
        h.waitForText("デモ会員カード");
        h.tap("提携ポイントカード");
        h.waitForText("ポイントカードの使い方");       // the guide, on the first card opened
        h.tapId(R.id.closeBtn);
        h.waitForText("DEMO-PARTNER-0001");
        assertNotNull(((ImageView) h.current().findViewById(R.id.barcodeIV)).getDrawable());
        h.tapId(R.id.cameraIB);
        h.tap("OK");                                  // バーコードを再登録しますか？
        scan("4901234567894", "EAN_13");
        h.waitForText("4901234567894");
        assertNull(h.find("DEMO-PARTNER-0001"));

        h.back();
        h.tap("デモ会員カード");                         // PIN-guarded, not scanned yet
        h.waitForText("ゴールド");
        h.tapId(R.id.scanIB);
        h.type(R.id.pinET, "0000");
        h.tapId(R.id.okBtn);
        h.waitForText("パスワードを確認してください");
        h.tap("OK");
        assertFalse(CaptureActivity.class.isInstance(h.current()));
        h.type(R.id.pinET, "1234");
        h.tapId(R.id.okBtn);
        scan("MEMBER-777", "CODE_128");
        h.waitForText("MEMBER-777");
        assertNotNull(((ImageView) h.current().findViewById(R.id.barcodeIV)).getDrawable());
    }

    @Test
    public void reserveDateOpensTheFormAndASubmitNeedsItsRequiredFields() {
        h.home();
        h.tap("ご予約");
        h.waitForText("月");
        h.tapId(R.id.resereRightIB);
        View day = selectableDay(h.current().findViewById(R.id.calendarVP), "10");
        if (day == null) day = selectableDay(h.current().findViewById(R.id.calendarVP), "11"); // 10th is a holiday
        day.performClick();
        h.waitForText("ご予約は前日までにお願いします。");
        assertTrue(text(R.id.preferredDateET).matches("\\d{4}/\\d{2}/1[01]"));
        h.type(R.id.peopleET, "2");
        h.type(R.id.nameET, "山田花子");
        h.type(R.id.telET, "0312345678");
        h.tapId(R.id.reserveBtn);
        h.tap("OK");                                  // この内容で予約を送信しますか？
        h.waitForText("時間を入力してください");
        h.tap("OK");

        h.tapId(R.id.preferredTimeET);                // the time picker, at the store's current time
        h.tap("OK");
        assertTrue(text(R.id.preferredTimeET).matches("\\d{2}:\\d{2}"));
        h.tapId(R.id.reserveBtn);
        h.tap("OK");
        h.waitForText("送信しました。");
        h.tap("OK");
        h.waitFor(ContentActivity.class);
        assertNull(h.find("ご予約は前日までにお願いします。"));
    }

    /** A day cell of the calendar that takes a tap (not past, not a holiday). */
    private static View selectableDay(View v, String day) {
        if (v instanceof TextView && day.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = selectableDay(((ViewGroup) v).getChildAt(i), day);
                if (f != null) return f;
            }
        }
        return null;
    }
}
