/*
 * Turns the API's XML responses into SDK data objects, with one public static method per response
 * shape. The pull-parser methods walk events until END_DOCUMENT and match element names
 * case-insensitively. They read an element's text by advancing one event with next(), and keep the
 * entry and list being built in local variables, so a start tag opens an entry and its end tag
 * commits it. Nested lists are told apart by flags held between a list's start and end tags, or by
 * getDepth(). Parse and read errors go to CrashHandler and the partly filled object is still
 * returned; parseStatusAndResult builds a DOM tree instead.
 */
package jp.ralravex.appcapsule.sdk.util;

import android.os.Bundle;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.AppList;
import jp.ralravex.appcapsule.sdk.data.BeaconInfoItem;
import jp.ralravex.appcapsule.sdk.data.BeaconInfoList;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.data.FavoriteShopList;
import jp.ralravex.appcapsule.sdk.data.GeoPush;
import jp.ralravex.appcapsule.sdk.data.GeoPushItem;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.data.LaunchList;
import jp.ralravex.appcapsule.sdk.data.LinkList;
import jp.ralravex.appcapsule.sdk.data.Pallet;
import jp.ralravex.appcapsule.sdk.data.PassCodeSetting;
import jp.ralravex.appcapsule.sdk.data.PointCardDetail;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.data.PushOpen;
import jp.ralravex.appcapsule.sdk.data.Reserve;
import jp.ralravex.appcapsule.sdk.data.ReserveItemType;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryItem;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryList;
import jp.ralravex.appcapsule.sdk.data.ShopDetail;
import jp.ralravex.appcapsule.sdk.data.ShopKeyWordSearchSetting;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.data.Stamp;
import jp.ralravex.appcapsule.sdk.data.UserElement;
import jp.ralravex.appcapsule.sdk.data.UserElementItem;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * APIからのXMLレスポンスをオブジェクトにするクラスです。
 *
 *
 */
public class ResponseParser {

    /**
     * Element names for the pull-parser methods, which compare them with equalsIgnoreCase, so
     * <STATUS_CODE> and <status_code> both match. parseStatusAndResult spells its two names out
     * and matches them case-sensitively through the DOM.
     */
    private static final String STATUS_CODE = "status_code";
    /**
     * status is read by parseShopList, parsePassCodeSetting, parseLaunchList,
     * parseFavoriteShopList, parseAppList, parseGroupFolder and parsePallet, while most other
     * methods read status_code. A response that uses the other element leaves that status unset.
     */
    private static final String STATUS = "status";
    /**
     * result is read only by parsePushOpen and parseBeaconInfoList; parsePushOpen also accepts
     * status_code into the same field.
     */
    private static final String RESULT = "result";
    private static final String MESSAGE = "message";
    /**
     * sub_content is used only by parseShopDetail, where it switches the meaning of item from
     * image URL to section.
     */
    private static final String SUB_CONTENT = "sub_content";
    private static final String TITLE = "title";
    private static final String DETAIL = "detail";
    /**
     * item is the generic entry element and appears at several nesting levels. Methods that must
     * tell the levels apart check getDepth() or a list flag before treating an item start as a new
     * entry; the others start a new entry on every item.
     */
    private static final String ITEM = "item";
    private static final String CONTENT = "content";
    /**
     * In the methods that use it, a content_list start creates a fresh list and only its end tag
     * hands that list to the result object. A stream that stops before the end tag therefore
     * leaves the result's list unset even if entries were read.
     */
    private static final String CONTENT_LIST = "content_list";

    /**
     * description is read as plain text by the passcode, favorite shop and point card parsers; it
     * is never used as a Bundle key except in parsePointCardList, which spells it out.
     */
    private static final String DESCRIPTION = "description";

    private static final String IMAGE = "image";

    /**
     * Besides being matched, these names are the keys under which parseShopDetail stores contact
     * and location texts in its info Bundle, so code reading that Bundle must use the same
     * strings.
     */
    private static final String ADDRESS = "address";
    private static final String PHONE = "tel";
    private static final String MAIL = "mail";
    private static final String LINK = "link";
    private static final String BUILDING = "building";
    /**
     * lat is shared by shop lists, shop detail and geo push items. The geo push longitude is read
     * from lng rather than from LONGUTUDE.
     */
    private static final String LATITUDE = "lat";
    private static final String LONGUTUDE = "lon";

    /**
     * Used only by parseShopDetail; parseCategoryContentList and parseItemDetail spell the same
     * string out.
     */
    private static final String IMAGES = "img_list";
    private static final String SHOP_ID = "shop_id";

    /**
     * item_id and category_id both feed ACListItem.setCode in parseCategoryContentList and
     * parseCountContentList. With <category_id>A</category_id><item_id>B</item_id> inside one
     * item, the code ends up as B because the later element wins.
     */
    private static final String ITEM_ID = "item_id";
    private static final String CATEGORY_ID = "category_id";
    private static final String SHOP_NAME = "shop_name";
    private static final String THUMBNAIL = "thumbnail";

    /**
     * is_favorite is stored as raw text by the shop parsers, unlike the list-level
     * is_show_favorite, which parseShopList turns into a boolean.
     */
    private static final String IS_FAVORITE = "is_favorite";
    private static final String DISTANCE = "distance";
    /**
     * type means a launch section name inside show_list in parseLaunchList, and a plain field in
     * parseReserve, parseItemDetail and parseLinkList.
     */
    private static final String TYPE = "type";

    private static final String URL = "url";

    /**
     * Both are read only by parseShopCategoryList and stored as text.
     */
    private static final String CHILD_COUNT = "child_count";
    private static final String CATEGORY_MODE = "category_mode";

    /**
     * These have package access, unlike the private names above, so other classes in this package
     * can read them. APPLICATION_IMAGE holds the same text as IMAGE, which is why parseAppList can
     * match one and store under the other.
     */
    static final String APPLICATION_LIST = "appli_list";
    static final String APPLICATION = "appli";
    static final String APPLICATION_IMAGE = "image";
    static final String APPLICATION_DATE = "date";
    static final String APPLICATION_NAME = "name";

    /**
     * 店舗の一覧レスポンスをShopListオブジェクトに変換します。
     *
     * @param XMLData
     * @return ShopList
     */
    public static ShopList parseShopList(InputStream XMLData) {

        // The result is created before parsing starts, so the caller receives an object even when
        // the stream cannot be parsed. Fields whose elements never appeared keep whatever a new
        // ShopList holds.
        ShopList shopList = new ShopList();
        // Each call makes its own parser, so no parser state is carried from one call or one
        // method to another.
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            // A non-null encoding given to setInput is used as given, so the stream is decoded as
            // UTF-8 whatever its XML declaration says.
            xmlPullParserParser.setInput(XMLData, "utf-8");
            // Before the first next() the parser sits on START_DOCUMENT, which falls to the
            // default case. The loop then handles one event per pass until END_DOCUMENT.
            int eventType = xmlPullParserParser.getEventType();
            // shopItem is the entry being filled and shopItems the list being built. An item start
            // replaces shopItem and the item end appends it, so every shop field read in between
            // lands on the newest entry.
            ShopListItem shopItem = null;
            ArrayList<ShopListItem> shopItems = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        // An empty element such as <radius/> has no text, so its start is skipped
                        // here. The parser still reports an END_TAG for it on the next event, and
                        // that END_TAG goes through the END_TAG case like any other.
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // Each branch tests the name first and only then calls next(), so the
                        // parser moves only for a matching element. For <status>ok</status>,
                        // next() lands on TEXT, getText() returns "ok", and the loop's own next()
                        // moves on to the END_TAG.
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setStatus(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_show_favorite") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The flag is true only for the exact text "1"; texts such as "0",
                            // "true" or " 1" give false.
                            shopList.setShowFavoriteLabel(xmlPullParserParser.getText().equals("1"));
                        } else if (tag.equalsIgnoreCase("is_show_coupon") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setShowCouponLabel(xmlPullParserParser.getText().equals("1"));
                        } else if (tag.equalsIgnoreCase("radius") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setRadius(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("coupon_label") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setCouponLabel(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("favorite_label") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setFavoriteLabel(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            // A content_list start replaces the list, so a second content_list in
                            // one response starts from empty, and its end tag replaces the shops
                            // set by the first.
                            shopItems = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Every item start creates a new ShopListItem, whatever its depth, and
                            // the shop fields that follow are written to it until the next item
                            // start.
                            shopItem = new ShopListItem();
                        } else if (tag.equalsIgnoreCase(SHOP_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // shop_id and the fields below write to shopItem directly, so they
                            // expect an item start earlier in the stream.
                            shopItem.setShopId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(SHOP_NAME) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setImageUrl(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(IS_FAVORITE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setFavoriteFlag(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("active_coupon_count") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setCouponCount(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(LATITUDE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setLatitude(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(LONGUTUDE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setLongitude(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(DISTANCE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setDistance(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("address") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setAddress(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An item end appends the current entry. shopItem is not cleared
                        // afterwards, so the null check only matters before the first item has
                        // started.
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            if (shopItem != null) {
                                shopItems.add(shopItem);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // The shops reach the ShopList only at this end tag; without a
                            // content_list the list stays null and setShops is never called.
                            if (shopItems != null) {
                                shopList.setShops(shopItems);
                            }
                        }
                        break;
                    default:
                        break;
                }// switch
                // This call also steps past the event a branch consumed with its own next(). For
                // <title><b>x</b></title>, the branch's next() finds START_TAG b and fails. This
                // call then moves to TEXT x, so the b start is never seen by the switch.
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            // Only XmlPullParserException and IOException are caught and handed to CrashHandler;
            // runtime exceptions thrown inside the loop are not caught here and reach the caller.
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return shopList;
    }

    /**
     * 店舗の詳細レスポンスをShopDetailオブジェクトに変換します。
     *
     * @param XMLData
     * @return ShopDetail
     */
    public static ShopDetail parseShopDetail(InputStream XMLData) {
        // The two flags mark that the parser is inside img_list or sub_content. This is how an
        // item start is told apart: inside img_list it is an image URL, and inside sub_content it
        // opens a section Bundle.
        Boolean bSubContent = false;
        Boolean bImages = false;
        ShopDetail shopDetail = new ShopDetail();
        // info collects contact and location texts under the constant names, so
        // <access>text</access> becomes info key "access". The Bundle is handed to the ShopDetail
        // at the content end tag.
        Bundle info = new Bundle();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // images, subInfo and oneSubInfo stay null until their list or item starts, and later
            // branches write to them directly.
            List<String> images = null;
            List<Bundle> subInfo = null;
            Bundle oneSubInfo = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // Same name-then-next() test as in parseShopList; here the status is read
                        // from status_code, not status.
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setDetail(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(IS_FAVORITE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setIsFavorite(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("enable_favorite") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setEnableFavorite(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(IS_FAVORITE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setIsFavorite(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("enable_favorite") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopDetail.setEnableFavorite(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(PHONE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The key is the constant, not the element as written, so <TEL>
                            // matched case-insensitively is still stored under "tel".
                            info.putString(PHONE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString(MAIL, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(LINK) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString(LINK, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(ADDRESS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString(ADDRESS, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(BUILDING) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString(BUILDING, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(LATITUDE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString(LATITUDE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(LONGUTUDE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString(LONGUTUDE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("access") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString("access", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("opentime") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString("opentime", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("closetime") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            info.putString("closetime", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(IMAGES)) {
                            // An img_list start sets the flag and a fresh list; each item with
                            // text up to the img_list end adds one URL in document order.
                            bImages = true;
                            images = new ArrayList<>();
                        } else if (bImages && tag.equalsIgnoreCase(ITEM) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            images.add(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(SUB_CONTENT)) {
                            // A sub_content start replaces the section list; its end tag hands the
                            // list over and clears the flag.
                            bSubContent = true;
                            subInfo = new ArrayList<>();
                        } else if (bSubContent && tag.equalsIgnoreCase(ITEM)) {
                            // Inside sub_content each item opens a new Bundle for one section. The
                            // page_number, content_name and content_number texts that follow are
                            // stored in it under those names.
                            oneSubInfo = new Bundle();
                        } else if (tag.equalsIgnoreCase("page_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // These three keys go into whichever section Bundle is current, so
                            // they are expected inside a sub_content item.
                            oneSubInfo.putString("page_number", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("content_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            oneSubInfo.putString("content_name", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("content_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            oneSubInfo.putString("content_number", xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags commit what the start tags gathered: img_list hands over the
                        // images, content hands over info, a sub_content item appends its section,
                        // and sub_content hands over all sections.
                        if (xmlPullParserParser.getName().equalsIgnoreCase(IMAGES)) {
                            bImages = false;
                            shopDetail.setPhotos(images);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT)) {
                            // If the stream has no content end tag, the contact fields never reach
                            // the ShopDetail, even though they were read into info.
                            shopDetail.setInfo(info);
                        } else if (bSubContent && xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            // bSubContent is required here, so image items, which end while only
                            // bImages is set, are not appended as sections.
                            subInfo.add(oneSubInfo);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(SUB_CONTENT)) {
                            bSubContent = false;
                            shopDetail.setSections(subInfo);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while

        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return shopDetail;
    }

    /**
     * 店舗のカテゴリレスポンスをオブジェクトに変換します。
     *
     * @param XMLData
     * @return ShopCategoryList
     */
    public static ShopCategoryList parseShopCategoryList(InputStream XMLData) {
        // Builds a ShopCategoryList from status_code, message, category_mode and one
        // ShopCategoryItem per content_list item.
        ShopCategoryList categoryList = new ShopCategoryList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // Same entry and list pattern as parseShopList: an item start replaces categoryItem
            // and the item end appends it.
            ShopCategoryItem categoryItem = null;
            ArrayList<ShopCategoryItem> categoryItems = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            categoryList.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            categoryList.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CATEGORY_MODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            categoryList.setCategoryMode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            categoryItems = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // A new ShopCategoryItem is made for every item start at any depth, so
                            // a nested item would replace the entry being filled.
                            categoryItem = new ShopCategoryItem();
                        } else if (tag.equalsIgnoreCase("category_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // category_id, category_name and child_count are stored as text;
                            // child_count is not parsed as a number here.
                            categoryItem.setCategoryId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("category_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            categoryItem.setCategoryName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CHILD_COUNT) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            categoryItem.setChildCount(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Each item end appends the current category; categoryItem is not cleared,
                        // so the null check only covers ends that come before any item start.
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            if (categoryItem != null) {
                                categoryItems.add(categoryItem);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // The categories reach the list object only at the content_list end
                            // tag.
                            if (categoryItems != null) {
                                categoryList.setCategories(categoryItems);
                            }
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return categoryList;
    }

    /**
     * パスコード設定のレスポンスをPassCodeSettingオブジェクトに変換します。
     *
     * @param XMLData
     * @return PassCodeSetting
     */
    public static PassCodeSetting parsePassCodeSetting(InputStream XMLData) {
        // A flat response with no lists, so only START_TAG events matter; end tags fall to the
        // default case.
        PassCodeSetting passCodeSetting = new PassCodeSetting();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // These are the same fields that parseLaunchList reads for a passcode
                        // section, where the response's status and message also land on a
                        // PassCodeSetting.
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setStatus(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(DESCRIPTION) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setDescription(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_use_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setIsUsePasscode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_show_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setIsShowPasscode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_skip_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setSkipEnabled(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("current_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setPasscode(xmlPullParserParser.getText());
                        }
                        break;
                    }
                    default:
                        break;
                }// switch

                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        // On a parse or read error the object is returned with only the fields read before the
        // failure.
        return passCodeSetting;

    }

    /**
     * 機種変更のレスポンスをDeviceChangeオブジェクトに変換します。
     *
     * @param XMLData
     * @return DeviceChange
     */
    public static DeviceChange parseDeviceChange(InputStream XMLData) {
        // A flat response read only at start tags: status_code, message and the device change
        // texts.
        DeviceChange deviceChange = new DeviceChange();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            deviceChange.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            deviceChange.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("acid") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            deviceChange.setAcid(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("registered_count") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            deviceChange.setRegisteredCount(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("change_pass") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            deviceChange.setChangePass(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("change_code") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            deviceChange.setChangeCode(xmlPullParserParser.getText());
                        }
                        break;
                    }
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        // A partly filled DeviceChange is returned when parsing stops early.
        return deviceChange;
    }

    /**
     * 初回起動レスポンスからLaunchListオブジェクトに変換します。
     *
     * @param XMLData
     * @return LaunchList
     */
    public static LaunchList parseLaunchList(InputStream XMLData) {

        // bShowList is true inside show_list, whose type children list the launch sections in
        // order into _tags.
        Boolean bShowList = false;
        // _tags is the ordered list of section types. A launch_content id picks its section from
        // this list, counting from 1. With types passcode, user_element, favorite_shop, id="3"
        // gives nTag 2, and the children go to the favorite shop branch.
        List<String> _tags = new ArrayList<>();
        // bLaunchContent is true between a launch_content start and its end. While it is set,
        // every other start tag is routed by _tags.get(nTag).
        Boolean bLaunchContent = false;
        LaunchList launchList = new LaunchList();
        // Each section kind writes to its own object. All four objects are attached to launchList
        // only after the loop completes.
        PassCodeSetting passCodeSetting = new PassCodeSetting();
        // userItems gathers the user element entries; it is handed to user at the item_type_list
        // end.
        List<UserElementItem> userItems = new ArrayList<>();
        UserElement user = new UserElement();
        // userElement is the entry being built, created at a depth-5 item start and appended at
        // the matching end.
        UserElementItem userElement = null;
        // shopList, shopItem and shopItems follow the parseFavoriteShopList pattern inside a
        // favorite_shop section.
        FavoriteShopList shopList = new FavoriteShopList();
        ShopListItem shopItem = null;
        ArrayList<ShopListItem> shopItems = null;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        // nTag is the zero-based index into _tags for the launch_content being parsed.
        int nTag = 0;
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // choice holds the choice Bundles of the current user element; a choice start, or an
            // empty <choice/>, replaces it.
            List<Bundle> choice = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            // An empty <choice/> still creates a fresh, empty list. The choice end
                            // tag that follows then attaches an empty list to the current element
                            // instead of the previous element's choices.
                            if (tag.equalsIgnoreCase("choice")) {
                                choice = new ArrayList<>();
                            }
                            break;
                        }
                        // The status and message of the whole response are stored on the
                        // PassCodeSetting that is later passed to launchList.
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setStatus(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            passCodeSetting.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("show_list")) {
                            // Only type elements seen while this flag is set count as section
                            // names.
                            bShowList = true;
                        } else if (bShowList && tag.equalsIgnoreCase(TYPE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Each type text is appended in document order, and that order is the
                            // numbering that launch_content ids refer to.
                            _tags.add(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("launch_content")) {
                            // The launch_content flag is set here and cleared only at the
                            // launch_content end tag.
                            bLaunchContent = true;
                            // The id attribute is read as a position counted from 1. A missing or
                            // non-numeric id makes Integer.parseInt throw NumberFormatException,
                            // which the catch blocks do not handle, so it reaches the caller.
                            nTag = Integer.parseInt(xmlPullParserParser.getAttributeValue(null, "id")) - 1;
                        } else if (bLaunchContent == true) {
                            // The section type decides which object the tag fills. An id larger
                            // than the number of types throws IndexOutOfBoundsException from get,
                            // and a type not named in these branches ignores its tags.
                            if (_tags.get(nTag).equals("passcode")) {
                                if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    // A passcode section reads the same fields as
                                    // parsePassCodeSetting into the shared PassCodeSetting.
                                    passCodeSetting.setTitle(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(DESCRIPTION) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    passCodeSetting.setDescription(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("is_use_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    passCodeSetting.setIsUsePasscode(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("is_show_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    passCodeSetting.setIsShowPasscode(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("is_skip_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    passCodeSetting.setSkipEnabled(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("current_passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    passCodeSetting.setPasscode(xmlPullParserParser.getText());
                                }
                            } else if (_tags.get(nTag).equals("user_element")) {
                                if (tag.equalsIgnoreCase("content_message") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    user.setIconUrl(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    user.setDescription(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("skip") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    user.setValue(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 5) {
                                    // Items at depth 5 are the user element entries and carry
                                    // their code in an id attribute; items at depth 7 are choices
                                    // below them. This depth test comes before the generic item
                                    // branch further down, which takes the deeper ones.
                                    userElement = new UserElementItem();
                                    userElement.setCode(xmlPullParserParser.getAttributeValue(null, "id"));
                                } else if (tag.equalsIgnoreCase("item_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    // item_type, item_name, item_value and is_option write to the
                                    // entry opened by the latest depth-5 item.
                                    userElement.setCategory(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("item_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    userElement.setCaption(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("item_value") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    userElement.setSummary(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("is_option") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    userElement.setNote(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase("choice")) {
                                    // A choice start replaces the list, so each element keeps its
                                    // own choices.
                                    choice = new ArrayList<>();
                                } else if (tag.equalsIgnoreCase(ITEM)) {
                                    // Only items at exactly depth 7 become choices. When such an
                                    // item has no text, next() lands on its END_TAG and the loop
                                    // steps past it; depth-7 item ends are not handled, so nothing
                                    // is lost.
                                    if (xmlPullParserParser.getDepth() == 7) {
                                        Bundle bOne = new Bundle();
                                        // Each choice becomes a Bundle with the id attribute under
                                        // "id" and the text under ITEM, so <item id="a">Yes</item>
                                        // gives id "a" and item "Yes".
                                        bOne.putString("id", xmlPullParserParser.getAttributeValue(null, "id"));
                                        if (xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                            bOne.putString(ITEM, xmlPullParserParser.getText());
                                        }
                                        // The Bundle is appended even without text, keeping the
                                        // choice's id in the list.
                                        choice.add(bOne);
                                    }
                                }
                            } else if (_tags.get(nTag).equals("favorite_shop")) {
                                if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    // A favorite_shop section reads title and description onto the
                                    // FavoriteShopList and shops as in parseFavoriteShopList,
                                    // without status and message.
                                    shopList.setTitle(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(DESCRIPTION) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    shopList.setDescription(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                                    // A content_list start replaces the shop list; its end tag in
                                    // the END_TAG case hands it to shopList.
                                    shopItems = new ArrayList<>();
                                } else if (tag.equalsIgnoreCase(ITEM)) {
                                    shopItem = new ShopListItem();
                                } else if (tag.equalsIgnoreCase(SHOP_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    shopItem.setShopId(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(SHOP_NAME) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    shopItem.setName(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    shopItem.setImageUrl(xmlPullParserParser.getText());
                                } else if (tag.equalsIgnoreCase(IS_FAVORITE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                    shopItem.setFavoriteFlag(xmlPullParserParser.getText());
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the flag here keeps type elements outside show_list from being
                        // taken as section names.
                        if (xmlPullParserParser.getName().equalsIgnoreCase("show_list"))
                            bShowList = false;
                        else if (bLaunchContent == true && !xmlPullParserParser.getName().equalsIgnoreCase("launch_content")) {
                            // End tags inside a launch_content are routed by the same section type
                            // as start tags. The launch_content end is excluded above so that it
                            // reaches the last branch and clears the flag.
                            if (_tags.get(nTag).equals("user_element")) {
                                if (xmlPullParserParser.getName().equalsIgnoreCase("item_type_list")) {
                                    // The user element list reaches the UserElement at the
                                    // item_type_list end, not at the end of the section.
                                    user.setItems(userItems);
                                } else if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                                    // Only depth-5 item ends append an entry, matching the depth
                                    // used at the start, since getDepth() on an END_TAG reports
                                    // the depth of its start tag.
                                    if (xmlPullParserParser.getDepth() == 5)
                                        userItems.add(userElement);
                                } else if (xmlPullParserParser.getName().equalsIgnoreCase("choice")) {
                                    // The choice end attaches the latest choice list to the entry
                                    // being built.
                                    userElement.setExtras(choice);
                                }
                            } else if (_tags.get(nTag).equals("favorite_shop")) {
                                // Favorite shop items are appended at their end tag, and the list
                                // is handed over at the content_list end, as in
                                // parseFavoriteShopList.
                                if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                                    if (shopItem != null) {
                                        shopItems.add(shopItem);
                                    }
                                } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                                    if (shopItems != null) {
                                        shopList.setShops(shopItems);
                                    }
                                }
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("launch_content"))
                            bLaunchContent = false;

                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
            // These four calls run only when the loop reaches END_DOCUMENT. When an exception ends
            // the loop, none of the section objects are attached to launchList.
            launchList.setTags(_tags);
            launchList.setFavoriteShopList(shopList);
            launchList.setUserElement(user);
            launchList.setPassCodeSetting(passCodeSetting);
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }// try_catch

        // On a parse or read error the caller gets a LaunchList without tags or sections.
        return launchList;
    }

    /**
     * Builds a Stamp from a stamp card response. Card-level texts go straight onto the Stamp;
     * benefit_list and stamp_type_list items are gathered as Bundles keyed by their element names.
     */
    public static Stamp parseStamp(InputStream XMLData) {
        // benefits and stampTypes start empty but reach the Stamp only at their list's end tag, so
        // a response without benefit_list never calls setBenefits.
        Stamp stamp = new Stamp();
        List<Bundle> benefits = new ArrayList<>();
        List<Bundle> stampTypes = new ArrayList<>();
        // bBenefits is true inside benefit_list, and bStampTypes inside stamp_type_list.
        Boolean bBenefits = false;
        Boolean bStampTypes = false;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // bItem is shared by both lists: an item start opens it, the fields write into it, and
            // the item end files it under whichever list flag is set.
            Bundle bItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // The card-level fields below are read wherever they appear, with no check
                        // of the list flags.
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("hold_stamp") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setHoldStamp(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("hold_ticket") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setHoldTicket(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("use_pincode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setUsePincode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("icon_image") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setIconImage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("card_image") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setCardImage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("stamp_expire_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setStampExpireDate(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("attention") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setAttention(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("benefit_list")) {
                            // A benefit_list start replaces the list created at the top, so a
                            // second benefit_list starts from empty.
                            bBenefits = true;
                            benefits = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // An item start opens a Bundle at any depth; which list it joins is
                            // decided only at its end tag.
                            bItem = new Bundle();
                        } else if (tag.equalsIgnoreCase("benefit_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Benefit fields and type fields both write into bItem, so a key lands
                            // in whichever item is open, whatever list it is in.
                            bItem.putString("benefit_id", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("benefit_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString("benefit_name", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("use_ticket") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString("use_ticket", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(IMAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString(IMAGE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("stamp_type_list")) {
                            // A stamp_type_list start sets its flag and a fresh list; items inside
                            // it collect type_code, gain_stamp, auth_type and type_title.
                            bStampTypes = true;
                            stampTypes = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase("type_code") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString("type_code", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("gain_stamp") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString("gain_stamp", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("auth_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString("auth_type", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("type_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            bItem.putString("type_title", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("goal_stamp") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // goal_stamp and the expiry fields below are card-level and go onto
                            // the Stamp even when they appear inside a list.
                            stamp.setGoalStamp(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("ticket_expire_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setTicketExpireDate(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_ticket_expire") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setTicketExpired(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_stamp_expire") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            stamp.setStampExpired(xmlPullParserParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // The null test skips an item end with no open Bundle, such as the end of
                        // an empty <item/> whose start was skipped. bItem is set to null after
                        // filing, so the same Bundle is never filed twice.
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && bItem != null) {
                            if (bBenefits) {
                                // benefit_list is tested before stamp_type_list; an item ending
                                // outside both lists is dropped with its Bundle.
                                benefits.add(bItem);
                            } else if (bStampTypes) {
                                stampTypes.add(bItem);
                            }
                            bItem = null;
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("benefit_list")) {
                            // The list is handed over when its element closes, and the flag is
                            // cleared so later items no longer join it.
                            bBenefits = false;
                            stamp.setBenefits(benefits);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("stamp_type_list")) {
                            bStampTypes = false;
                            stamp.setStampTypes(stampTypes);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        return stamp;
    }

    /**
     * Builds a Reserve from a reservation form response: root-level texts, a holiday list, an
     * optional validation error and a list of ReserveItemType entries with their choices.
     */
    public static Reserve parseReserve(InputStream XMLData) {

        Reserve reserve = new Reserve();
        // Each holiday text is appended wherever it appears, and the whole list is set on the
        // Reserve at each holiday_list end.
        List<String> holidays = new ArrayList<>();
        // itemTypes collects the entries of item_type_list and is set on the Reserve at that
        // list's end.
        List<ReserveItemType> itemTypes = new ArrayList<>();
        // bValidation is true between validation start and end, and decides whether a title
        // belongs to the error Bundle.
        Boolean bValidation = false;
        // bItemTypeList is true inside item_type_list; only then does an item start or end build a
        // ReserveItemType.
        Boolean bItemTypeList = false;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // error is created at the validation start and handed to the Reserve at the validation
            // end.
            Bundle error = null;
            // itemType and choice are replaced together at each item start inside item_type_list.
            ReserveItemType itemType = null;
            List<String> choice = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            reserve.setStatusCode(xmlPullParserParser.getText());
                        } else if (xmlPullParserParser.getDepth() == 2 && tag.equalsIgnoreCase(MESSAGE)) {
                            // The message is the response message only at depth 2, a direct child
                            // of the root. The depth is read before next(), so at other depths the
                            // parser stays put, and the message branch further down stores the
                            // text in the validation Bundle.
                            if (xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                reserve.setMessage(xmlPullParserParser.getText());
                            }
                        } else if (tag.equalsIgnoreCase("validation")) {
                            // A validation start creates the error Bundle and sets the flag for
                            // the title and message branches below.
                            error = new Bundle();
                            bValidation = true;
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // next() is called before the flag is checked, so a title outside
                            // validation still consumes its text but stores nothing.
                            if (bValidation) {
                                error.putString(TITLE, xmlPullParserParser.getText());
                            }
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // A message below depth 2 goes into error, which needs an earlier
                            // validation start to have created that Bundle.
                            error.putString(MESSAGE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("notice") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            reserve.setNotice(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("now_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            reserve.setNowDate(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("store_tel") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            reserve.setStoreTel(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("holiday") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Holidays are added one text per holiday element, in document order.
                            holidays.add(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("item_type_list")) {
                            // The flag set here makes the item branch below create entries; it is
                            // cleared at the item_type_list end.
                            bItemTypeList = true;
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Only items inside item_type_list start a ReserveItemType, each with
                            // its own fresh choice list; item starts elsewhere change nothing.
                            if (!xmlPullParserParser.isEmptyElementTag() && bItemTypeList) {
                                itemType = new ReserveItemType();
                                choice = new ArrayList<>();
                            }
                        } else if (tag.equalsIgnoreCase(TYPE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // type, mode, input_type and item_name write to the latest item of
                            // item_type_list.
                            itemType.setType(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("mode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            itemType.setMode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("input_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            itemType.setInputType(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("item_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            itemType.setItemName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("item_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            itemType.setItemName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("choice") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Each choice element adds one text to the current entry's list, so
                            // <choice>A</choice><choice>B</choice> gives [A, B].
                            choice.add(xmlPullParserParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase("holiday_list")) {
                            // The holiday list is handed over at each holiday_list end; holidays
                            // read after it are added to the same list object.
                            reserve.setHolidays(holidays);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("validation")) {
                            // The validation end clears the flag and hands over the error Bundle
                            // built since the start.
                            bValidation = false;
                            reserve.setValidationError(error);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            // Inside item_type_list an item end attaches the gathered choices and
                            // appends the entry; item ends outside the list have no effect.
                            if (bItemTypeList) {
                                itemType.setChoices(choice);
                                itemTypes.add(itemType);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("item_type_list")) {
                            bItemTypeList = false;
                            // The entries reach the Reserve only at this end tag.
                            reserve.setItemTypes(itemTypes);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        return reserve;
    }

    /**
     * Builds an ACList from a coupon list response. status_code and message go into the ACList's
     * label and description, entries are ACListItems at depth 3, and each entry may carry a
     * link_list whose link_item children become Bundles with link_title and link_url.
     */
    public static ACList parseCouponList(InputStream XMLData) {
        // The local variable has the same name as its type, and in Java the variable wins, so
        // calls such as ACList.setLabel below are instance calls on this object.
        ACList ACList = new ACList();
        // bLinks is true inside link_list; it gates the appending of link_item Bundles at their
        // end tags.
        Boolean bLinks = false;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // item is the entry being filled and items the list under construction, set at
            // content_list start and cleared after its end.
            ACListItem item = null;
            List<ACListItem> items = null;
            Bundle link = null;
            // link is the link_item being filled and links the list attached to the current entry
            // at the link_list end.
            List<Bundle> links = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // The response status_code and message are kept in the ACList's label and
                        // description, the same mapping every ACList method here uses.
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("coupon_use_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setType(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            // A content_list start creates the entry list; its end tag hands it
                            // over and clears the local.
                            items = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM)) {
                            // Only an item at depth 3, a grandchild of the root, starts an entry,
                            // so item elements nested deeper do not replace it.
                            if (xmlPullParserParser.getDepth() == 3)
                                item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The entry fields write to the latest depth-3 item with no null
                            // check, so they expect such an item to have started.
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text1") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text2") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setLinkUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text3") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setIconUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("start_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setEndDate(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("end_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStatus(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("lot_count") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setPrice(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("badge_url") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setPriceTax(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSubtitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCaption(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(IMAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStartDate(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("coupon_pass_code") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setColor(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("is_show_usage_attention") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStock(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("count_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSize(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("reset_time") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setWeight(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_list")) {
                            // A link_list start replaces the link list, so each entry collects
                            // only its own links.
                            links = new ArrayList<>();
                            bLinks = true;
                        } else if (sTag.equalsIgnoreCase("link_item")) {
                            // A link_item start opens a new Bundle at any depth; its link_title
                            // and link_url texts are stored under those names.
                            link = new Bundle();
                        } else if (sTag.equalsIgnoreCase("link_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString("link_title", xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_url") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString("link_url", xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("tel_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setDisplayName(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("tel_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setFallbackName(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Depth 3 matches the start test, so only an entry's own end tag appends
                        // it. getDepth() on an END_TAG reports the depth of its start tag.
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3) {
                            if (item != null && items != null) {
                                items.add(item);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // After the content_list end, items is set to null, so a later depth-3
                            // item end is not appended to the list already handed to the ACList.
                            ACList.setItems(items);
                            items = null;
                        } else if (bLinks && xmlPullParserParser.getName().equalsIgnoreCase("link_list") && item != null) {
                            // The link_list end attaches the gathered links to the current entry
                            // and clears the flag; with no entry open, the flag stays set.
                            item.setEntries(links);
                            bLinks = false;
                        } else if (bLinks && xmlPullParserParser.getName().equalsIgnoreCase("link_item") && links != null) {
                            // A link_item end appends its Bundle only while link_list is open and
                            // a list exists.
                            links.add(link);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds an ACList from a category content response: entries at depth 3 with an optional
     * img_list of image URLs and a link_list of link Bundles holding title and url.
     */
    public static ACList parseCategoryContentList(InputStream XMLData) {
        ACList ACList = new ACList();
        // bImgList is true inside img_list and bLinkList inside link_list. Together with the depth
        // test, they decide what a nested item start or end means.
        Boolean bImgList = false;
        Boolean bLinkList = false;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // imgList and linkList are replaced at their list's start and handed to the current
            // entry at their list's end.
            ACListItem item = null;
            List<ACListItem> items = null;
            List<String> imgList = null;
            Bundle link = null;
            List<Bundle> linkList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            items = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3) {
                            // The depth-3 test comes before the img_list and link_list item
                            // branches, so nested items are told apart only by not being at depth
                            // 3.
                            item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase(CATEGORY_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Inside link_list a title belongs to the current link Bundle; outside
                            // it belongs to the entry.
                            if (bLinkList) {
                                link.putString(TITLE, xmlPullParserParser.getText());
                            } else
                                item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSubtitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCaption(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("img_list")) {
                            bImgList = true;
                            // An img_list start sets the flag and a fresh list for the current
                            // entry's image URLs.
                            imgList = new ArrayList<>();
                        } else if (bImgList && sTag.equalsIgnoreCase(ITEM) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Each img_list item with text adds one URL. The flag is checked
                            // first, so outside img_list the parser is not advanced here.
                            imgList.add(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_list")) {
                            bLinkList = true;
                            linkList = new ArrayList<>();
                        } else if (bLinkList && sTag.equalsIgnoreCase(ITEM)) {
                            bLinkList = true;
                            // Inside link_list each nested item opens a new link Bundle for the
                            // title and url that follow.
                            link = new Bundle();
                        } else if (sTag.equalsIgnoreCase(URL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // url has no flag check and always writes to link, so it expects a
                            // link item to be open.
                            link.putString(URL, xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The img_list end hands its URLs to the current entry and clears the
                        // flag, but only when an entry exists.
                        if (bImgList && xmlPullParserParser.getName().equalsIgnoreCase("img_list") && item != null) {
                            item.setTags(imgList);
                            bImgList = false;
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3
                                && item != null && items != null) {
                            // Entries end at depth 3; a nested item end at another depth falls
                            // through and is appended to linkList only while link_list is open.
                            items.add(item);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // The entries reach the ACList here, and items is cleared so later
                            // item ends add nothing.
                            ACList.setItems(items);
                            items = null;
                        } else if (bLinkList && xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && linkList != null) {
                            // An item end appends its link while link_list is open and a list
                            // exists.
                            linkList.add(link);
                        } else if (bLinkList && xmlPullParserParser.getName().equalsIgnoreCase("link_list") && item != null) {
                            // The link_list end gives the gathered links to the current entry and
                            // clears the flag.
                            item.setEntries(linkList);
                            bLinkList = false;
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds an ACList with the same layout as parseCategoryContentList, minus the image list and
     * plus count and image texts. Here both title and url follow the link_list flag: they go to
     * the current link Bundle inside link_list and onto the entry outside it.
     */
    public static ACList parseCountContentList(InputStream XMLData) {
        ACList ACList = new ACList();
        // bLinkList is the only flag; it splits title and url between the link Bundle and the
        // entry.
        Boolean bLinkList = false;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ACListItem item = null;
            List<ACListItem> items = null;
            Bundle link = null;
            List<Bundle> linkList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            items = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3) {
                            // An entry starts only at depth 3, so items inside link_list, which
                            // are deeper, open links instead.
                            item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase(CATEGORY_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            if (bLinkList) {
                                // Inside link_list the title is stored under TITLE in the link
                                // Bundle; outside it becomes the entry's title.
                                link.putString(TITLE, xmlPullParserParser.getText());
                            } else
                                item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSubtitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("count") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCaption(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(IMAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStartDate(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(URL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            if (bLinkList) {
                                // Inside link_list the url goes to the link Bundle under URL;
                                // outside it is set on the entry.
                                link.putString(URL, xmlPullParserParser.getText());
                            } else
                                item.setCategory(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_list")) {
                            bLinkList = true;
                            // A link_list start sets the flag and replaces the link list for the
                            // current entry.
                            linkList = new ArrayList<>();
                        } else if (bLinkList && sTag.equalsIgnoreCase(ITEM)) {
                            bLinkList = true;
                            // Each item inside link_list opens a new link Bundle.
                            link = new Bundle();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Unlike parseCategoryContentList, the link test comes first. While
                        // link_list is open every item end appends a link, and the entry's own
                        // depth-3 end is reached only after the link_list end has cleared the
                        // flag.
                        if (bLinkList && xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && linkList != null) {
                            linkList.add(link);
                        } else if (bLinkList && xmlPullParserParser.getName().equalsIgnoreCase("link_list") && item != null) {
                            // The link_list end attaches the gathered links to the current entry
                            // and clears the flag, but only when an entry exists.
                            item.setEntries(linkList);
                            bLinkList = false;
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3) {
                            if (item != null && items != null) {
                                // Entries are appended at their depth-3 end while a content_list
                                // is open.
                                items.add(item);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // After the content_list end, items is cleared so later item ends are
                            // not appended.
                            ACList.setItems(items);
                            items = null;
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds an ACList from a link content response. Entries are item elements at any depth, each
     * with an optional link_list of link_item Bundles holding link_title and link_url.
     */
    public static ACList parseLinkContentList(InputStream XMLData) {
        ACList ACList = new ACList();
        // bLinks is true inside link_list and decides whether a link_item starts or ends a link.
        Boolean bLinks = false;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ACListItem item = null;
            List<ACListItem> items = null;
            Bundle link = null;
            List<Bundle> links = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            items = new ArrayList<>();
                        } else if (bLinks && sTag.equalsIgnoreCase("link_item")) {
                            // link_item is tested before item, with the flag first. A link_item
                            // outside link_list then reaches no other branch and is ignored.
                            bLinks = true;
                            link = new Bundle();
                        } else if (sTag.equalsIgnoreCase(ITEM)) {
                            // Every item start, at any depth, begins a new ACListItem.
                            item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString("link_title", xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_url") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString("link_url", xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text1") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSubtitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCaption(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(IMAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStartDate(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("link_list")) {
                            bLinks = true;
                            links = new ArrayList<>();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // The entries are handed over here, but items is not cleared, unlike
                            // parseCouponList.
                            ACList.setItems(items);
                        } else if (bLinks && xmlPullParserParser.getName().equalsIgnoreCase("link_item") && links != null) {
                            links.add(link);
                        } else if (bLinks && xmlPullParserParser.getName().equalsIgnoreCase("link_list") && item != null) {
                            item.setEntries(links);
                            bLinks = false;
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && item != null) {
                            if (items != null) {
                                // An item end appends the current entry while a list exists.
                                items.add(item);
                            }
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds an ACList of FAQ entries, each with faq_id as its code and its title; every item
     * start at any depth begins a new entry.
     */
    public static ACList parseFaqList(InputStream XMLData) {
        ACList ACList = new ACList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ACListItem item = null;
            List<ACListItem> items = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            items = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM)) {
                            // An item start replaces the entry being filled, and its end appends
                            // it while a content_list list exists.
                            item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase("faq_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && item != null) {
                            if (items != null) {
                                items.add(item);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            ACList.setItems(items);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds an ACList of content entries, each with item_id, title, detail, page_number and
     * publish_date texts; item starts at any depth begin a new entry.
     */
    public static ACList parsePagedContentList(InputStream XMLData) {
        ACList ACList = new ACList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ACListItem item = null;
            List<ACListItem> items = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            items = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM)) {
                            item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSubtitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("page_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // page_number and publish_date are stored as text with no number or
                            // date parsing.
                            item.setParentId(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("publish_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setRank(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && item != null) {
                            if (items != null) {
                                items.add(item);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            ACList.setItems(items);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds an ACList for a settings screen. Each item gives an entry with title and url, and
     * three response-level texts are stored on the ACList itself.
     */
    public static ACList parseSettingsContentList(InputStream XMLData) {
        ACList ACList = new ACList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ACListItem item = null;
            List<ACListItem> items = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setLabel(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setDescription(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(CONTENT_LIST)) {
                            items = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM)) {
                            item = new ACListItem();
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(URL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCategory(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("user_element_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // user_element_title, passcode and device_change are stored on the
                            // ACList whatever their depth, not on any entry.
                            ACList.setImageUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("passcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setExtra(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("device_change") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            ACList.setExtraInfo(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && item != null) {
                            if (items != null) {
                                items.add(item);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            ACList.setItems(items);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return ACList;
    }

    /**
     * Builds a single ACListItem from an item detail response. status_code and message are stored
     * on the item itself through setId and setName, and img_list item texts become its tags.
     */
    public static ACListItem parseItemDetail(InputStream XMLData) {
        ACListItem item = new ACListItem();
        Bundle link = new Bundle();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            List<String> imgList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String sTag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (sTag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // With no wrapper object, the response status goes onto the returned
                            // item.
                            item.setId(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setName(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(IMAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStartDate(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(DETAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSubtitle(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("img_list")) {
                            imgList = new ArrayList<>();
                        } else if (sTag.equalsIgnoreCase(ITEM) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // Every item with text is treated as an image URL and appended to the
                            // list created at the latest img_list start.
                            imgList.add(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(URL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCategory(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(TYPE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setRemark(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCode(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text1") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text2") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setLinkUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("text3") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setIconUrl(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("start_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setEndDate(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("end_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStatus(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setCaption(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("lot_count") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setPrice(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("is_show_usage_attention") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setStock(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("coupon_pass_code") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setColor(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("used_date") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setBrand(xmlPullParserParser.getText());
                        } else if (sTag.equalsIgnoreCase("count_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setSize(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase("img_list")) {
                            // The image list reaches the item at the img_list end; without
                            // img_list, setTags is never called.
                            item.setTags(imgList);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT)) {
                            item.setExtras(link);
                        }
                        break;
                    default:
                        break;
                }// switch

                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return item;
    }

    /**
     * ポイントカード一覧のレスポンスをPointCardListオブジェクトに変換します。
     *
     * @param XMLData
     * @return PointCardList
     */
    public static PointCardList parsePointCardList(InputStream XMLData) {

        // Each card is a Bundle keyed by its element names (card_id, is_use_barcode, is_pin,
        // title, description, barcode_type, barcode_value, img), so readers must use these same
        // strings as keys.
        PointCardList pointCardList = new PointCardList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            // cardItem is the card being filled, replaced at each item start and appended at each
            // item end.
            Bundle cardItem = null;
            ArrayList<Bundle> cards = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCardList.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCardList.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            cards = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // A new Bundle is made at each item start, and that start is what
                            // separates one card from the next.
                            cardItem = new Bundle();
                        } else if (tag.equalsIgnoreCase("card_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("card_id", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_use_barcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("is_use_barcode", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_pin") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("is_pin", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("title", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("description") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("description", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("barcode_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("barcode_type", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("barcode_value") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("barcode_value", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("img") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            cardItem.putString("img", xmlPullParserParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            // Every item end appends the current Bundle with no null check, and
                            // the Bundle is not cleared afterwards.
                            cards.add(cardItem);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // The cards reach the PointCardList only at the content_list end tag.
                            pointCardList.setCards(cards);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return pointCardList;
    }

    /**
     * ポイントカード詳細のレスポンスをPointCardDetailオブジェクトに変換します。
     *
     * @param XMLData
     * @return PointCardDetail
     */
    public static PointCardDetail parsePointCardDetail(InputStream XMLData) {
        // Card-level texts go onto the PointCardDetail, while each content_list item becomes a
        // Bundle with "name" and "value" in userInfo.
        PointCardDetail pointCard = new PointCardDetail();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ArrayList<Bundle> userInfo = null;
            Bundle item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // A content_list start creates userInfo, which the item ends fill and the
                        // content_list end hands over.
                        if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            userInfo = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Each item opens a Bundle for one name and value pair.
                            item = new Bundle();
                        } else if (tag.equalsIgnoreCase("name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.putString("name", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("value") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.putString("value", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // title and the card fields below are set on the PointCardDetail
                            // wherever they appear.
                            pointCard.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(DESCRIPTION) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCard.setDescription(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_use_barcode") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCard.setIsUseBarcode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("img") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCard.setImageUrl(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_pin") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCard.setIsPin(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("barcode_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCard.setBarcodeType(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("barcode_value") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pointCard.setBarcodeValue(xmlPullParserParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && item != null) {
                            // userInfo must already exist. An item end before any content_list
                            // start finds it null.
                            userInfo.add(item);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            // The user info list reaches the PointCardDetail only at this end tag.
                            pointCard.setUserInfo(userInfo);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return pointCard;
    }

    /**
     * Builds a FavoriteShopList with the same item handling as parseShopList. It reads title and
     * description instead of the list labels, and only id, name, thumbnail and the favorite flag
     * for each shop.
     */
    public static FavoriteShopList parseFavoriteShopList(InputStream XMLData) {
        // The list object is returned even when parsing fails, with whatever was read before the
        // failure.
        FavoriteShopList shopList = new FavoriteShopList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            ArrayList<ShopListItem> shopItems = null;
            ShopListItem shopItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setStatus(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(DESCRIPTION) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopList.setDescription(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            shopItems = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Every item start at any depth replaces the entry being filled.
                            shopItem = new ShopListItem();
                        } else if (tag.equalsIgnoreCase(SHOP_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setShopId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(SHOP_NAME) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(THUMBNAIL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setImageUrl(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(IS_FAVORITE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            shopItem.setFavoriteFlag(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            if (shopItem != null) {
                                // The current entry is appended at each item end; shopItem is not
                                // cleared, so the null check only covers ends before the first
                                // item start.
                                shopItems.add(shopItem);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            if (shopItems != null) {
                                shopList.setShops(shopItems);
                            }
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return shopList;
    }

    /**
     * プッシュ通知の一覧リスポンスをオブジェクトに変換します。
     *
     * @param XMLData
     * @return GeoPush
     */
    public static GeoPush parseGeoPush(InputStream XMLData) {
        // A null stream returns null rather than an empty GeoPush, as parsePushOpen does; the
        // other methods pass the stream straight to setInput.
        if (XMLData == null)
            return null;
        GeoPush geoPush = new GeoPush();
        // items is created up front but reaches the GeoPush only at the notification_list end.
        List<GeoPushItem> items = new ArrayList<GeoPushItem>();

        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            GeoPushItem item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The response status_code is stored through setTitle, since GeoPush
                            // is filled here only through its title, message and items.
                            geoPush.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT && xmlPullParserParser.getDepth() == 2) {
                            // The depth is checked after next(), so for a deeper message this
                            // branch has already moved onto its TEXT before failing. The depth-4
                            // branch below then reads that same text without calling next(), so
                            // moving either branch breaks the hand-off.
                            geoPush.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Every item start at any depth begins a new GeoPushItem; fields then
                            // write to it until the next item start.
                            item = new GeoPushItem();
                        } else if (tag.equalsIgnoreCase("notification_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(LATITUDE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setLatitude(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("lng") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The longitude of a geo push item comes from lng, and circle becomes
                            // its radius.
                            item.setLongitude(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("circle") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setRadius(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("expired") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setExpireDate(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setTitle(xmlPullParserParser.getText());
                        } else if (xmlPullParserParser.getDepth() == 4 && tag.equalsIgnoreCase(MESSAGE)) {
                            // No next() here, because the root-message branch above has already
                            // advanced. For <message>hi</message> at depth 4, that branch moves to
                            // TEXT "hi" and fails its depth test, and this branch stores "hi".
                            item.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("pageid") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setPageId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("quantity") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.setExtra(xmlPullParserParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase("item")) {
                            if (item != null) {
                                // Each item end appends the current item; item is not cleared, so
                                // the null check only covers an end before any item start.
                                items.add(item);
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("notification_list")) {
                            // The item list is set on the GeoPush only at the notification_list
                            // end.
                            geoPush.setItems(items);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return geoPush;
    }

    public static PushOpen parsePushOpen(InputStream XMLData) {
        // A null stream returns null instead of an empty PushOpen.
        if (XMLData == null)
            return null;
        // A flat response read at start tags only, so end tags fall to the default case.
        PushOpen pushOpen = new PushOpen();

        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(RESULT) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // result and status_code both set the result, so the later one in the
                            // stream wins: <result>A</result><status_code>B</status_code> leaves
                            // B.
                            pushOpen.setResult(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setResult(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("navi_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setPageTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("landing_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setLandingType(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("pageid") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setPageId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("area_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setAreaId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CATEGORY_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setCategoryId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(SHOP_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setShopId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(ITEM_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pushOpen.setItemId(xmlPullParserParser.getText());
                        }

                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return pushOpen;
    }

    /**
     * アプリリストのレスポンスをオブジェクトに変換します。
     *
     * @param XMLData
     * @return AppList
     */
    public static AppList parseAppList(InputStream XMLData) {

        // Builds an AppList whose apps are Bundles with id taken from each appli element's
        // attribute, plus image, date and name texts.
        AppList appList = new AppList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            Bundle app = null;
            ArrayList<Bundle> apps = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        // There is no isEmptyElementTag check here. An empty <status/> matches,
                        // next() lands on its END_TAG and the branch fails, then the loop steps
                        // past that end tag.
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            appList.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            appList.setListId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(APPLICATION_LIST)) {
                            apps = new ArrayList<Bundle>();
                        } else if (tag.equalsIgnoreCase(APPLICATION)) {
                            // The Bundle is created at the start tag, so an empty <appli id="x"/>
                            // still yields a Bundle with its id, appended at the end tag that
                            // follows.
                            app = new Bundle();
                            // With a null namespace the attribute is looked up by name alone; a
                            // missing id attribute stores null under "id".
                            app.putString("id", xmlPullParserParser.getAttributeValue(null, "id"));
                        } else if (tag.equalsIgnoreCase(APPLICATION_IMAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The image text is stored under IMAGE, which holds the same string as
                            // APPLICATION_IMAGE.
                            app.putString(IMAGE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(APPLICATION_DATE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            app.putString("date", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(APPLICATION_NAME) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            app.putString("name", xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(APPLICATION)) {
                            // Each appli end appends the current Bundle with no null check, so an
                            // appli end needs an appli_list start before it.
                            apps.add(app);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(APPLICATION_LIST)) {
                            // The apps reach the AppList only at the appli_list end tag.
                            appList.setApps(apps);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return appList;
    }

    public static BeaconInfoList parseBeaconInfoList(InputStream XMLData) {
        // Builds a BeaconInfoList. Response-level texts set the list's own fields, and each
        // info_list item becomes a BeaconInfoItem with uuid, major, minor and info texts.
        BeaconInfoList beaconInfoList = new BeaconInfoList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            List<BeaconInfoItem> infoList = null;
            BeaconInfoItem infoItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        // There is no empty-element check, so an empty element matches by name,
                        // next() lands on its END_TAG, and the loop steps past that end tag.
                        if (tag.equalsIgnoreCase(RESULT) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setSummary(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("initialize_flag") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setVersion(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_show_user_elements") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setImageUrl(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_show_favorite_shop") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setLinkUrl(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("version") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setStartDate(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("app_uuid") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setEndDate(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("app_major") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            beaconInfoList.setNote(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_list")) {
                            // An info_list start creates the item list, which is set on the
                            // BeaconInfoList at its end tag.
                            infoList = new ArrayList<BeaconInfoItem>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Every item start creates a new BeaconInfoItem; the fields after it
                            // write to that entry.
                            infoItem = new BeaconInfoItem();
                        } else if (tag.equalsIgnoreCase("uuid") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setUuid(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("major") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setMajor(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("minor") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setMinor(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setInfoId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setType(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_title") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setTitle(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_message") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setBody(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_expire") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setInfoExpire(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("scan_code") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setScanCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("sort_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setSortNumber(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("info_notice") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setConfirmText(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("give_stamp") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            infoItem.setStampCount(xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            if (infoItem != null) {
                                // infoItem is cleared after it is appended, so an item end with no
                                // new item start in between adds nothing.
                                infoList.add(infoItem);
                                infoItem = null;
                            }
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("info_list")) {
                            // The item list reaches the BeaconInfoList only at the info_list end.
                            beaconInfoList.setItems(infoList);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        return beaconInfoList;
    }

    public static GroupFolder parseGroupFolder(InputStream XMLData) {

        // Builds a GroupFolder whose folders are Bundles with content_page_number, content_name
        // and content_number texts.
        GroupFolder folder = new GroupFolder();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            Bundle folderItem = null;
            ArrayList<Bundle> folders = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        // There is no empty-element check. An empty <item/> creates a Bundle at
                        // its start, and its end tag appends that empty Bundle to the folders.
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            folder.setName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            folder.setCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            folders = new ArrayList<Bundle>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            // Each item start replaces the Bundle that the three content fields
                            // fill.
                            folderItem = new Bundle();
                        } else if (tag.equalsIgnoreCase("content_page_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            folderItem.putString("content_page_number", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("content_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            folderItem.putString("content_name", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("content_number") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            folderItem.putString("content_number", xmlPullParserParser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            // Every item end appends the current Bundle with no null check, so it
                            // needs a content_list start before it.
                            folders.add(folderItem);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            folder.setFolders(folders);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return folder;
    }

    public static Pallet parsePallet(InputStream XMLData) {
        // A flat response read at start tags only: status, message and the client, shop, color and
        // group texts.
        Pallet pallet = new Pallet();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        // Each field is set from the last matching element in the stream, since
                        // later matches overwrite earlier ones.
                        if (tag.equalsIgnoreCase(STATUS) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setStatus(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("client_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setClientId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("client_secret") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setClientSecret(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("shop_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setShopType(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(SHOP_ID) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setShopId(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("color") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setColor(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("group_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            pallet.setGroupId(xmlPullParserParser.getText());
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        return pallet;
    }

    public static UserElement parseUserElement(InputStream XMLData) {
        // Follows the same layout as the user_element section of parseLaunchList, two levels
        // shallower. Entries are items at depth 3, and their choices are items at depth 5.
        List<UserElementItem> userItems = new ArrayList<>();
        UserElement user = new UserElement();
        UserElementItem userElement = null;
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            List<Bundle> choice = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            // An empty <choice/> creates an empty list, so the choice end tag that
                            // follows gives the current element no choices rather than the
                            // previous element's.
                            if (tag.equalsIgnoreCase("choice")) {
                                choice = new ArrayList<>();
                            }
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            // The response status_code and message go onto the UserElement through
                            // setName and setLabel.
                            user.setName(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            user.setLabel(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("content_message") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            user.setIconUrl(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            user.setDescription(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("skip") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            user.setValue(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3) {
                            // A depth-3 item starts an entry and takes its code from the id
                            // attribute, which is null when absent.
                            userElement = new UserElementItem();
                            userElement.setCode(xmlPullParserParser.getAttributeValue(null, "id"));
                        } else if (tag.equalsIgnoreCase("item_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            userElement.setCategory(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("item_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            userElement.setCaption(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("item_value") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            userElement.setSummary(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("is_option") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            userElement.setNote(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("choice")) {
                            choice = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 5) {
                            // A depth-5 item is one choice: id from the attribute, text under
                            // ITEM, and the Bundle is appended even without text.
                            Bundle bOne = new Bundle();
                            bOne.putString("id", xmlPullParserParser.getAttributeValue(null, "id"));
                            if (xmlPullParserParser.next() == XmlPullParser.TEXT) {
                                bOne.putString(ITEM, xmlPullParserParser.getText());
                            }
                            // The choice is appended to the list from the latest choice start,
                            // which must already exist.
                            choice.add(bOne);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase("item_type_list")) {
                            // The entries reach the UserElement only at the item_type_list end.
                            user.setItems(userItems);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM) && xmlPullParserParser.getDepth() == 3) {
                            // Only depth-3 item ends append an entry, matching the depth used at
                            // the start.
                            userItems.add(userElement);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase("choice")) {
                            // The choice end attaches the latest choice list to the current entry.
                            userElement.setExtras(choice);
                        }
                        break;
                    default:
                        break;
                }// switch

                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }

        return user;

    }

    public static ShopKeyWordSearchSetting parseShopKeyWordSearchSetting(InputStream XMLData) {
        // Builds a ShopKeyWordSearchSetting whose results are Bundles with item_name and
        // content_type, one per item.
        ShopKeyWordSearchSetting setting = new ShopKeyWordSearchSetting();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            Bundle item = null;
            ArrayList<Bundle> results = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        if (xmlPullParserParser.isEmptyElementTag()) {
                            break;
                        }
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            setting.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            setting.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            // A content_list start replaces the results list, which is handed over
                            // at its end tag only when it exists.
                            results = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            item = new Bundle();
                        } else if (tag.equalsIgnoreCase("item_name") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.putString("item_name", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("content_type") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            item.putString("content_type", xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            // The current Bundle is appended at each item end; it is not cleared,
                            // so the null check only covers an end before any item start.
                            if (item != null)
                                results.add(item);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            if (results != null)
                                setting.setResults(results);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        return setting;
    }

    public static LinkList parseLinkList(InputStream XMLData) {
        // Builds a LinkList with total_page and current_page texts and one Bundle per item holding
        // type, dir_id, title and url.
        LinkList links = new LinkList();
        XmlPullParser xmlPullParserParser = Xml.newPullParser();
        try {
            xmlPullParserParser.setInput(XMLData, "utf-8");
            int eventType = xmlPullParserParser.getEventType();
            Bundle link = null;
            ArrayList<Bundle> linkList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlPullParserParser.getName();
                        // There is no empty-element check. An empty <item/> creates a Bundle at
                        // its start, and its end appends it with no keys.
                        if (tag.equalsIgnoreCase(STATUS_CODE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            links.setStatusCode(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(MESSAGE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            links.setMessage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("total_page") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            links.setTotalPage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("current_page") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            links.setCurrentPage(xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(CONTENT_LIST)) {
                            linkList = new ArrayList<>();
                        } else if (tag.equalsIgnoreCase(ITEM)) {
                            link = new Bundle();
                        } else if (tag.equalsIgnoreCase(TYPE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString(TYPE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase("dir_id") && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString("dir_id", xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(TITLE) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString(TITLE, xmlPullParserParser.getText());
                        } else if (tag.equalsIgnoreCase(URL) && xmlPullParserParser.next() == XmlPullParser.TEXT) {
                            link.putString(URL, xmlPullParserParser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParserParser.getName().equalsIgnoreCase(ITEM)) {
                            // Every item end appends the current Bundle with no null check, so it
                            // needs a content_list start before it.
                            linkList.add(link);
                        } else if (xmlPullParserParser.getName().equalsIgnoreCase(CONTENT_LIST)) {
                            links.setItems(linkList);
                        }
                        break;
                    default:
                        break;
                }// switch
                eventType = xmlPullParserParser.next();
            }// while
        } catch (XmlPullParserException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        }
        return links;
    }


    /**
     * XMLのレスポンスからstatus, resultを抜き出します。
     *
     * @param XMLData
     * @return String[]
     */

    public static String[] parseStatusAndResult(InputStream XMLData) {
        // Both slots start null and are turned into empty strings at the end, so whenever the
        // method returns, the array holds two non-null strings: the status_code text and the
        // result text.
        String[] ret = new String[]{null, null};
        try {
            // Unlike the pull-parser methods, this one builds the whole document in memory before
            // reading anything.
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // DTDs are refused so that no external entity gets resolved
            try {
                // A factory that does not support this feature throws
                // ParserConfigurationException, and the fallback below is used instead.
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // The fallback leaves entity references unexpanded instead of refusing the
                // DOCTYPE.
                documentBuilderFactory.setExpandEntityReferences(false);
            }
            // parse reads the whole stream. A malformed document, or one with a DOCTYPE when the
            // feature is on, throws SAXException, which is caught below.
            Document document = documentBuilderFactory.newDocumentBuilder().parse(XMLData);
            // Only the first status_code in document order is read, at any depth, and the name
            // match is case-sensitive. getTextContent joins all descendant text, so <status_code>
            // A<b>B</b></status_code> gives " AB".
            if (document.getElementsByTagName("status_code") != null && document.getElementsByTagName("status_code").getLength() != 0)
                ret[0] = document.getElementsByTagName("status_code").item(0).getTextContent();
            // result is read the same way; when it is missing, its slot stays null until the
            // empty-string step below.
            if (document.getElementsByTagName("result") != null && document.getElementsByTagName("result").getLength() != 0)
                ret[1] = document.getElementsByTagName("result").item(0).getTextContent();
        } catch (ParserConfigurationException e) {
            // Each checked failure is handed to CrashHandler and leaves the slots as they were, so
            // a status_code read before a failure is still returned.
            CrashHandler.getInstance().logException(e);
        } catch (SAXException e) {
            CrashHandler.getInstance().logException(e);
        } catch (IOException e) {
            CrashHandler.getInstance().logException(e);
        } catch (Exception e) {
            // any other failure leaves the values empty
        }
        // The empty string here means the element was absent or the parse failed; callers cannot
        // tell these cases apart from the array.
        if (ret[0] == null)
            ret[0] = "";
        if (ret[1] == null)
            ret[1] = "";
        return ret;
    }
}
