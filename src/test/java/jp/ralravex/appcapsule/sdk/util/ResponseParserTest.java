/*
 * These tests check how ResponseParser maps each kind of server reply onto its data objects, and
 * how AppUtils reads the status of an error reply. Each test builds a reply with `xml()`, passes
 * it to one `parseX` method and asserts the getters a screen uses. Many getter names do not match
 * their XML tags (for example `lot_count` is read through `getPrice`), so the asserts are the
 * record of that mapping. Numeric fields mostly stay strings, and a few flags and counts become
 * booleans or ints. The last two tests cover empty-list markup and the status/message pair of a
 * business error.
 */
package jp.ralravex.appcapsule.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.data.GeoPush;
import jp.ralravex.appcapsule.sdk.data.GeoPushItem;
import jp.ralravex.appcapsule.sdk.data.LaunchList;
import jp.ralravex.appcapsule.sdk.data.PointCardDetail;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.data.PushOpen;
import jp.ralravex.appcapsule.sdk.data.Reserve;
import jp.ralravex.appcapsule.sdk.data.ShopDetail;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.Stamp;
import jp.ralravex.appcapsule.sdk.data.UserElement;

/**
 * Each parser family on a response written as the server sends it, checking the fields a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * The body is wrapped in an XML prolog and a `<response>` root and encoded as UTF-8, so
     * callers pass only the child elements, and Japanese text survives the byte round trip.
     */
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + body + "</response>")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void couponAndTopicLists() {
        // A newline sits before the first `<item>` and after the last one, so this also checks
        // that whitespace between list items does not become an extra item.
        ACList coupons = ResponseParser.parseCouponList(xml("<status_code>1</status_code><message/>"
                + "<coupon_use_type>2</coupon_use_type><content_list>\n <item><item_id>501</item_id><title>ドリンク無料</title>"
                + "<start_date>2024-07-01 00:00:00</start_date><end_date>2030-12-31 23:59:59</end_date>"
                + "<lot_count>3</lot_count><thumbnail>https://img/c.jpg</thumbnail><image>https://img/d.jpg</image>"
                + "<link_list><link_item><link_title>メニュー</link_title><link_url>https://m</link_url></link_item></link_list>"
                + "</item>\n</content_list>"));
        // `status_code` "1" is read back as the label and `coupon_use_type` "2` as the type; both
        // stay strings.
        assertEquals("1", coupons.getLabel());
        assertEquals("2", coupons.getType());
        ACListItem coupon = coupons.getItems().get(0);
        // `item_id` is read as the code, `lot_count` "3" as the price and `thumbnail` as the
        // caption; `image` is not asserted.
        assertEquals("501", coupon.getCode());
        assertEquals("ドリンク無料", coupon.getTitle());
        assertEquals("3", coupon.getPrice());
        assertEquals("https://img/c.jpg", coupon.getCaption());
        // Each `link_item` in `link_list` becomes one entry, and its fields are looked up by tag
        // name through `getString`.
        assertEquals("メニュー", coupon.getEntries().get(0).getString("link_title"));

        // A topic list uses `detail` as the subtitle and `text1` as the URL, even though `text1`
        // here holds a date.
        ACList topics = ResponseParser.parseLinkContentList(xml("<status_code>1</status_code><content_list><item>"
                + "<item_id>101</item_id><title>セール</title><detail>全品20%オフ</detail><text1>2024-07-01 10:00:00</text1>"
                + "</item></content_list>"));
        assertEquals("セール", topics.getItems().get(0).getTitle());
        assertEquals("全品20%オフ", topics.getItems().get(0).getSubtitle());
        assertEquals("2024-07-01 10:00:00", topics.getItems().get(0).getUrl());
    }

    @Test
    public void shopListAndDetail() {
        // The shop list reads its status from `<status>`, not `<status_code>`.
        ShopList list = ResponseParser.parseShopList(xml("<status>1</status><is_show_favorite>1</is_show_favorite>"
                + "<is_show_coupon>0</is_show_coupon><favorite_label>お気に入り</favorite_label><radius>3000</radius>"
                + "<content_list><item><shop_id>s1</shop_id><shop_name>銀座店</shop_name><is_favorite>1</is_favorite>"
                + "<active_coupon_count>2</active_coupon_count><lat>35.671</lat><lon>139.765</lon></item></content_list>"));
        // The `is_show_*` flags become booleans, so "1" gives true and "0" gives false, while
        // `radius` "3000" stays a string.
        assertTrue(list.getShowFavoriteLabel());
        assertFalse(list.getShowCouponLabel());
        assertEquals("お気に入り", list.getFavoriteLabel());
        assertEquals("3000", list.getRadius());
        assertEquals("銀座店", list.getShops().get(0).getName());
        // On each shop, `is_favorite` is kept as the string "1", and `lat` stays a string rather
        // than a number.
        assertEquals("1", list.getShops().get(0).getFavoriteFlag());
        assertEquals("35.671", list.getShops().get(0).getLatitude());

        // The detail fields sit inside `<content>`. `tel` lands in the info bundle keyed by tag,
        // `img_list` items become photos, and `sub_content` items become sections.
        ShopDetail detail = ResponseParser.parseShopDetail(xml("<status_code>1</status_code><content><title>銀座店</title>"
                + "<detail>毎日営業</detail><enable_favorite>1</enable_favorite><is_favorite>0</is_favorite>"
                + "<tel>03-1234-5678</tel><lat>35.671</lat><img_list><item>https://img/s1.jpg</item></img_list>"
                + "<sub_content><item><page_number>11004001</page_number><content_name>クーポン</content_name></item></sub_content>"
                + "</content>"));
        assertEquals("銀座店", detail.getTitle());
        assertEquals("1", detail.getEnableFavorite());
        assertEquals("0", detail.getIsFavorite());
        assertEquals("03-1234-5678", detail.getInfo().getString("tel"));
        assertEquals("https://img/s1.jpg", detail.getPhotos().get(0));
        assertEquals("11004001", detail.getSections().get(0).getString("page_number"));
    }

    @Test
    public void stampCard() {
        // The stamp card mixes conversions: `status_code` 21 stays the string "21", while
        // `goal_stamp` 10 becomes the int 10.
        Stamp stamp = ResponseParser.parseStamp(xml("<status_code>21</status_code><hold_stamp>0</hold_stamp>"
                + "<hold_ticket>1</hold_ticket><goal_stamp>10</goal_stamp><use_pincode>1</use_pincode>"
                + "<is_stamp_expire>0</is_stamp_expire><is_ticket_expire>1</is_ticket_expire>"
                + "<benefit_list><item><benefit_id>b1</benefit_id><use_ticket>1</use_ticket></item></benefit_list>"
                + "<stamp_type_list><item><type_code>3</type_code><type_title>シェア</type_title></item></stamp_type_list>"));
        assertEquals("21", stamp.getStatusCode());
        assertEquals("1", stamp.getHoldTicket());
        assertEquals(10, stamp.getGoalStamp());
        assertEquals("1", stamp.getUsePincode());
        // The expiry flags map `is_stamp_expire` 0 to false and `is_ticket_expire` 1 to true.
        assertFalse(stamp.getStampExpired());
        assertTrue(stamp.getTicketExpired());
        // `benefit_list` and `stamp_type_list` items stay keyed by their tag names, for example
        // `benefit_id` "b1" and `type_code` "3".
        assertEquals("b1", stamp.getBenefits().get(0).getString("benefit_id"));
        assertEquals("3", stamp.getStampTypes().get(0).getString("type_code"));
    }

    @Test
    public void pointCards() {
        // The second card has no `is_pin` and is still listed, so a missing field does not drop an
        // item; the count is 2.
        PointCardList list = ResponseParser.parsePointCardList(xml("<status_code>1</status_code><content_list>"
                + "<item><card_id>c1</card_id><title>会員カード</title><is_pin>1</is_pin></item>"
                + "<item><card_id>c2</card_id><title>スタンプ</title></item></content_list>"));
        assertEquals(2, list.getCards().size());
        assertEquals("c1", list.getCards().get(0).getString("card_id"));

        // `content_list` is a sibling of `<content>`, not inside it, and its name/value items
        // become the user info rows.
        PointCardDetail detail = ResponseParser.parsePointCardDetail(xml("<status_code>1</status_code><content>"
                + "<title>会員カード</title><is_use_barcode>1</is_use_barcode><is_pin>0</is_pin>"
                + "<barcode_type>CODE_128</barcode_type><barcode_value>123456789012</barcode_value></content>"
                + "<content_list><item><name>ランク</name><value>ゴールド</value></item></content_list>"));
        assertEquals("会員カード", detail.getTitle());
        assertEquals("1", detail.getIsUseBarcode());
        assertEquals("CODE_128", detail.getBarcodeType());
        assertEquals("123456789012", detail.getBarcodeValue());
        assertEquals("ゴールド", detail.getUserInfo().get(0).getString("value"));
    }

    @Test
    public void reserveFormAndValidation() {
        // `holiday_list` values are kept as strings ("3").
        Reserve form = ResponseParser.parseReserve(xml("<status_code>1</status_code><notice>2日前まで</notice>"
                + "<now_date>2024-07-01 10:00:00</now_date><holiday_list><holiday>3</holiday></holiday_list>"
                + "<item_type_list><item><type>reserve_date</type><mode>1</mode><input_type>0</input_type>"
                + "<item_name>日付</item_name></item><item><type>option1</type><mode>0</mode><input_type>2</input_type>"
                + "<item_name>席</item_name><choice>カウンター</choice><choice>テーブル</choice></item></item_type_list>"));
        assertEquals("2024-07-01 10:00:00", form.getNowDate());
        assertEquals("3", form.getHolidays().get(0));
        // `item_type_list` items keep their order. Repeated `<choice>` elements are collected in
        // order, so index 1 of the second item is テーブル.
        assertEquals("reserve_date", form.getItemTypes().get(0).getType());
        assertEquals("1", form.getItemTypes().get(0).getMode());
        assertEquals("テーブル", form.getItemTypes().get(1).getChoices().get(1));

        // With status 90 and a `<validation>` block, the error's title and message can be read by
        // tag name from `getValidationError`.
        Reserve refused = ResponseParser.parseReserve(xml("<status_code>90</status_code><validation>"
                + "<title>入力エラー</title><message>日付が過去です。</message></validation>"));
        assertEquals("90", refused.getStatusCode());
        assertEquals("日付が過去です。", refused.getValidationError().getString("message"));
        // the reply's own message (outside validation), filled or empty, leaves the rest readable
        assertEquals("前日まで", ResponseParser.parseReserve(xml("<status_code>20</status_code><message>受け付けました</message>"
                + "<notice>前日まで</notice>")).getNotice());
        assertEquals("前日まで", ResponseParser.parseReserve(xml("<status_code>1</status_code><message></message>"
                + "<notice>前日まで</notice>")).getNotice());
    }

    @Test
    public void userElementsAndLaunchList() {
        // Here `title` becomes the description. The outer item's `id` attribute "2" becomes its
        // code, and `item_value` "b" becomes its summary.
        UserElement form = ResponseParser.parseUserElement(xml("<status_code>1</status_code><title>プロフィール</title>"
                + "<skip>1</skip><item_type_list><item id=\"2\"><item_type>1</item_type><item_name>年代</item_name>"
                + "<item_value>b</item_value><is_option>0</is_option><choice><item id=\"a\">20歳未満</item>"
                + "<item id=\"b\">20-39歳</item></choice></item></item_type_list>"));
        assertEquals("プロフィール", form.getDescription());
        assertEquals("2", form.getItems().get(0).getCode());
        assertEquals("b", form.getItems().get(0).getSummary());
        // The nested `<item>` elements inside `<choice>` become extras, so they must be kept apart
        // from the outer item of the same tag. Index 1 holds the text of id "b".
        assertEquals("20-39歳", form.getItems().get(0).getExtras().get(1).getString("item"));

        // The `show_list` types become tags in document order, so index 1 is `favorite_shop`.
        LaunchList launch = ResponseParser.parseLaunchList(xml("<status>1</status><show_list><type>passcode</type>"
                + "<type>favorite_shop</type></show_list><launch_list>"
                + "<launch_content id=\"1\"><title>会員限定</title><is_skip_passcode>1</is_skip_passcode></launch_content>"
                + "<launch_content id=\"2\"><title>お店を選ぶ</title><content_list><item><shop_id>s1</shop_id>"
                + "<is_favorite>0</is_favorite></item></content_list></launch_content></launch_list>"));
        assertEquals("favorite_shop", launch.getTags().get(1));
        // In this reply the id 1 launch content fills the passcode setting, with
        // `is_skip_passcode` as skipEnabled; the id 2 content's shop list fills the favorite-shop
        // list.
        assertEquals("会員限定", launch.getPassCodeSetting().getTitle());
        assertEquals("1", launch.getPassCodeSetting().getSkipEnabled());
        assertEquals("s1", launch.getFavoriteShopList().getShops().get(0).getShopId());
    }

    @Test
    public void pushOpenGeoPushAndDeviceChange() {
        // `status_code` is read as the result, `navi_title` as the page title and `pageid` as the
        // page id.
        PushOpen open = ResponseParser.parsePushOpen(xml("<status_code>1</status_code><navi_title>ドリンク無料</navi_title>"
                + "<landing_type>item_detail</landing_type><pageid>11002001</pageid><item_id>501</item_id>"));
        assertEquals("1", open.getResult());
        assertEquals("ドリンク無料", open.getPageTitle());
        assertEquals("item_detail", open.getLandingType());
        assertEquals("11002001", open.getPageId());
        assertEquals("501", open.getItemId());

        // Each notification item maps `notification_id` to the id, `lng` to the longitude,
        // `circle` to the radius and `expired` to the expiry date, all as strings.
        GeoPush geo = ResponseParser.parseGeoPush(xml("<status_code>1</status_code><notification_list><item>"
                + "<notification_id>g100</notification_id><title>銀座店の近く</title><message>無料です</message>"
                + "<lat>35.671</lat><lng>139.765</lng><circle>300</circle><expired>2030-12-31 23:59:59</expired>"
                + "<pageid>11002001</pageid></item></notification_list>"));
        GeoPushItem area = geo.getItems().get(0);
        assertEquals("g100", area.getId());
        assertEquals("無料です", area.getMessage());
        assertEquals("139.765", area.getLongitude());
        assertEquals("300", area.getRadius());
        assertEquals("2030-12-31 23:59:59", area.getExpireDate());
        assertEquals("11002001", area.getPageId());

        // Every device-change field stays a string, including the count "2" and the pass "1234".
        DeviceChange moved = ResponseParser.parseDeviceChange(xml("<status_code>1</status_code><message>移行しました</message>"
                + "<acid>A-2</acid><registered_count>2</registered_count><change_pass>1234</change_pass>"
                + "<change_code>K7P2M9</change_code>"));
        assertEquals("1", moved.getStatusCode());
        assertEquals("A-2", moved.getAcid());
        assertEquals("2", moved.getRegisteredCount());
        assertEquals("1234", moved.getChangePass());
        assertEquals("K7P2M9", moved.getChangeCode());
    }

    @Test
    public void itemDetail() {
        // The item detail reads from `<content>`. It maps `detail` to the subtitle, `lot_count` to
        // the price, `used_date` to the brand and the `img_list` entries to tags.
        ACListItem item = ResponseParser.parseItemDetail(xml("<status_code>1</status_code><content><item_id>501</item_id>"
                + "<title>当店について</title><detail>小さなパン屋です</detail><lot_count>2</lot_count>"
                + "<used_date>2024-07-03 12:30:00</used_date><img_list><item>https://img/f1.jpg</item></img_list></content>"));
        assertEquals("501", item.getCode());
        assertEquals("当店について", item.getTitle());
        assertEquals("小さなパン屋です", item.getSubtitle());
        assertEquals("2", item.getPrice());
        assertEquals("2024-07-03 12:30:00", item.getBrand());
        assertEquals("https://img/f1.jpg", item.getTags().get(0));
    }

    /** An empty list must be sent as start and end tag: a self-closing one leaves the list unset. */
    @Test
    public void emptyListElement() {
        assertEquals(0, ResponseParser.parseShopList(xml("<status>1</status><content_list></content_list>"))
                .getShops().size());
        assertNull(ResponseParser.parseShopList(xml("<status>1</status><content_list/>")).getShops());
        // A list holding only a newline also gives an empty list, not null, so whitespace alone
        // counts as an open-and-close list.
        assertEquals(0, ResponseParser.parseCouponList(xml("<status_code>1</status_code><content_list>\n</content_list>"))
                .getItems().size());
    }

    /** A business error: code from status_code (appstatus first), message for the user. */
    @Test
    public void businessErrorStatus() {
        // `parseStatusXml` takes raw bytes and returns the status code at index 0 and the message
        // at index 1.
        String[] error = AppUtils.parseStatusXml(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
                + "<status_code>40</status_code><message>利用回数を超えています。</message></response>")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("40", error[0]);
        assertEquals("利用回数を超えています。", error[1]);
        // This reply has no XML prolog and still parses. Because `appstatus` is checked first, it
        // gives "0" here even though `status_code` is "1".
        String[] stopped = AppUtils.parseStatusXml(("<response><appstatus>0</appstatus><status_code>1</status_code>"
                + "<message>メンテナンス中</message></response>").getBytes(StandardCharsets.UTF_8));
        assertEquals("0", stopped[0]);
    }
}
