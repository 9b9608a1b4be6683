/*
 * Stand-in for the app's servers (see StandInServer): the work each backend call does, on the data
 * files of one folder and on per-device state kept in memory.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import standin.StandInServer.Refusal;
import standin.StandInServer.Reply;

/**
 * Holds the parsed data files as DOM roots and the per-device state; handle, ncmb, reset, setData
 * and queuePush are synchronized on this object, so each of these calls sees and changes that
 * state alone, and reset puts everything back to the files on disk.
 */
final class Backend {
    /** What one device (acid) or preview login (token) has done. */
    static final class Device {
        /**
         * The key in devices: the acid, or "token:" plus the login token for a preview login.
         */
        final String id;
        /**
         * The registered_count held here; check compares it with the one the app sends, and a
         * device change raises it on the old device.
         */
        int count;
        /**
         * Set by entry_device_token; "" until the app sends one.
         */
        String token = "";
        String pass; // passcode entered; "" skipped; null neither
        /**
         * Set once the user_element or favorite_shop launch step was answered or skipped, after
         * which launchTypes leaves that step out.
         */
        boolean favDone, elemsDone;
        /**
         * Favourite shop ids, in the order they were added.
         */
        final Set<String> favs = new LinkedHashSet<>();
        /**
         * User element id to the value sent: a choice id for choice elements, else the text.
         */
        final Map<String, String> elems = new HashMap<>();
        /**
         * Stamps short of the goal and tickets earned; stamp turns each full goal of stamps into
         * one ticket.
         */
        int stamps, tickets;
        /**
         * Coupon item_id to the times, in epoch millis, it was used; lotCount counts these.
         */
        final Map<String, List<Long>> uses = new HashMap<>();
        /**
         * Card id to {barcode_type, barcode_value} set by update_barcode, replacing the card's
         * own.
         */
        final Map<String, String[]> barcodes = new HashMap<>();
        /**
         * Each accepted reservation's full parameter map.
         */
        final List<Map<String, String>> reservations = new ArrayList<>();
        /**
         * The device-change pass and code while a change is registered; "" otherwise.
         */
        String changePass = "", changeCode = "";

        Device(String id, int count) {
            this.id = id;
            this.count = count;
        }
    }

    /**
     * The data folder: six XML files, design.xml and an img folder.
     */
    private final File dir;
    /**
     * Root elements of app.xml, shops.xml, content.xml, cards.xml, places.xml and shopping.xml;
     * setData edits them in place until reset.
     */
    private Element app, shops, content, cards, places, shopping;
    /**
     * design.xml as raw text, served with designOverrides applied.
     */
    private String design;
    /**
     * Tag name to text; design() puts that text in place of the first such element in the design
     * text.
     */
    final Map<String, String> designOverrides = new HashMap<>();
    /**
     * Keyed by acid, or by "token:" plus a login token.
     */
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // login token -> email
    /**
     * Only a device's latest code stays here: register removes the device's previous code before
     * adding the new one.
     */
    private final Map<String, String> changeCodes = new HashMap<>(); // change code -> acid
    /**
     * Pushes added by queuePush, kept outside content.xml's tree; pushes() merges them with the
     * file's own.
     */
    private final List<Element> queuedPushes = new ArrayList<>();
    /**
     * Lines recorded per kind (appli_log, geopush, open_push, entry_device_token, installations),
     * read back through records.
     */
    private final Map<String, List<String>> records = new HashMap<>();
    private final Map<String, String[]> installations = new HashMap<>(); // objectId -> token, json, created
    /**
     * Source of acids, login tokens, change codes and installation ids, drawn through code.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Loads the data at once through reset, so a missing or unreadable file fails construction.
     */
    Backend(String dataDir) throws Exception {
        dir = new File(dataDir);
        reset();
    }

    /**
     * Re-reads every data file, which drops setData edits, and clears all in-memory state:
     * devices, logins, change codes, queued pushes, records and installations. Any unreadable file
     * becomes an IllegalStateException naming the folder.
     */
    synchronized void reset() {
        try {
            app = load("app.xml");
            shops = load("shops.xml");
            content = load("content.xml");
            cards = load("cards.xml");
            places = load("places.xml");
            shopping = load("shopping.xml");
            design = new String(Files.readAllBytes(new File(dir, "design.xml").toPath()), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data in " + dir, e);
        }
        designOverrides.clear();
        devices.clear();
        tokens.clear();
        changeCodes.clear();
        queuedPushes.clear();
        records.clear();
        installations.clear();
    }

    /** Sets an attribute of the first element named tag in a data file (the root included). */
    synchronized void setData(String file, String tag, String attr, String value) {
        // Only the six XML files can be edited; any other name, design.xml included, leaves root
        // null and ends in the exception below.
        Element root = file.equals("app.xml") ? app : file.equals("shops.xml") ? shops : file.equals("content.xml") ? content
                : file.equals("cards.xml") ? cards : file.equals("places.xml") ? places : file.equals("shopping.xml") ? shopping : null;
        // A tag equal to the root's name picks the root; otherwise the first matching descendant
        // in document order.
        Element e = root == null || root.getTagName().equals(tag) ? root : (Element) root.getElementsByTagName(tag).item(0);
        if (e == null) throw new IllegalArgumentException("no <" + tag + "> in " + file);
        e.setAttribute(attr, value);
    }

    /**
     * Creates the list of a kind on first use, so reading an unrecorded kind gives an empty list,
     * not null.
     */
    List<String> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /**
     * Adds a push dated now to the notification history, with the given fields as attributes, and
     * returns its id.
     */
    synchronized String queuePush(Map<String, String> fields) {
        Element push = content.getOwnerDocument().createElement("push");
        for (Map.Entry<String, String> f : fields.entrySet()) push.setAttribute(f.getKey(), f.getValue());
        // push ids are decimal ints: the app uses them as notification ids
        push.setAttribute("push_id", String.valueOf(9100 + queuedPushes.size() + 1));
        // Ids count from 9100: the first queued push is 9101, the second 9102, and reset empties
        // the queue so numbering starts again. The fields are set first, so a push_id or
        // publish_date among them is overwritten.
        push.setAttribute("publish_date", now());
        queuedPushes.add(push);
        return push.getAttribute("push_id");
    }

    // --- routing ---------------------------------------------------------------------------------

    synchronized Reply handle(String host, String path, Map<String, String> form) throws Exception {
        // The method name: for /api the api_type field, else the path with its leading slash
        // dropped and each further slash made a double underscore, so /shop/get_list becomes
        // shop__get_list.
        String name = path.equals("/api") ? form.getOrDefault("api_type", "")
                : path.replaceFirst("^/", "").replace("/", "__");
        // app_id wins over appli_code when both are sent; neither gives "".
        String appId = form.containsKey("app_id") ? form.get("app_id") : form.getOrDefault("appli_code", "");
        String raw;
        // The params are read through StandInServer.plainParams with the app id; any failure there
        // is refused with code 40.
        try {
            raw = StandInServer.plainParams(form, appId);
        } catch (Exception e) {
            throw new Refusal("40", "パラメータを読み取れません。");
        }
        // p holds the split params, while form keeps the raw fields that check, open_push, login
        // and device() read.
        Map<String, String> p = StandInServer.splitParams(raw);
        boolean shoppingHost = host.equals("api.platform.example") || host.equals("api.shopbuilder.example");
        // Shopping hosts serve only names starting with yahoo_ and the other hosts never serve
        // them; a mismatch either way is a 404.
        if (shoppingHost != name.startsWith("yahoo_")) return notFound();
        // Login and app_list are answered before checkApp, so they need no app id, and only on the
        // service host.
        if (name.equals("api__login") || name.equals("app_list")) {
            if (!host.equals("api.service.example")) return notFound();
            return name.equals("app_list") ? appList(form) : login(form);
        }
        // Every later method needs app.xml's app id.
        checkApp(appId);
        if (shoppingHost) return shopping(name, p);
        // These three need no device, so they come before device(), which would refuse a call
        // without acid or login token.
        switch (name) {
            case "api__acid_signup": return acidSignup(form);
            case "appli_log":
                // Keeps only what follows "&log_data=" (10 characters), or the whole raw string
                // when that field is absent.
                int i = raw.indexOf("&log_data=");
                records("appli_log").add(i < 0 ? raw : raw.substring(i + 10));
                return ok("");
            case "app_indexing__check_url": return checkUrl(raw);
            default:
        }
        // From here each method is tied to a device, created when first seen.
        Device d = device(form);
        switch (name) {
            case "design": return new Reply(200, "text/xml; charset=UTF-8", StandInServer.utf8(design()));
            case "api__check": return check(d, form);
            case "geopush": return geoPush(d, p);
            case "api__open_push":
                // open_push takes push_id, or objectId when push_id is absent, and is always
                // looked up as a push (type 2).
                return pushOpen(d, form.containsKey("push_id") ? form.get("push_id") : form.getOrDefault("objectId", ""), "2");
            case "notification__get_landing": return pushOpen(d, p.getOrDefault("push_id", ""), p.getOrDefault("push_type", "2"));
            case "launch__get_list": return launchList(d);
            case "entry_device_token":
                // An empty or missing device_token is refused with code 40 before anything is
                // stored.
                d.token = need(p, "device_token");
                records("entry_device_token").add(d.id + " " + d.token);
                return ok("");
            // shop_id "" lists the app's own topics, not every shop's.
            case "topics": case "shop_topics": return topics(p.getOrDefault("shop_id", ""));
            case "coupon": case "shop_coupon": return coupons(d, p);
            case "faq_list": case "faq_detail": return faq(p);
            case "product_category": case "app_product_category": case "gallery_category": case "app_gallery_category":
                return categories(name, p.getOrDefault("shop_id", ""));
            case "product_list": case "app_product_list": case "gallery_list": case "app_gallery_list":
                return categoryItems(name, p.getOrDefault("category_id", ""));
            case "freecontents": return freeContent();
            case "web_view": return webView(p);
            case "settings": return settings();
            case "notification": return pushHistory();
            // With no params this is the form description; any param makes it a booking.
            case "reserve": return p.isEmpty() ? reserveForm() : reserve(d, p);
            case "pallet": return pallet();
            case "group_folder": case "group__get_tab": return folder(p.getOrDefault("page_number", ""));
            // Reads the values stored from this device's earlier answers, with status 1.
            case "user_elements": return Reply.xml(200, userElements(d, "1", ""));
            case "push_user_elements": return pushUserElements(d, p);
            case "shop__get_category": return shopCategories(p);
            case "shop__get_list": return shopList(d, p);
            // Only nearby lists carry the distance element.
            case "shop__get_nearly_shop": return shopReply(d, nearby(p), true);
            case "shop__search": return shopSearch(d, p);
            case "shop__get_detail": return shopDetail(d, p);
            case "shop__set_user_favorite": return setFavorite(d, p);
            case "shop__get_search_settings": return searchSettings();
            case "web_list__get_list": return linkList(p);
            case "point_card__get_list": return pointCards(d);
            case "point_card__get_detail": return pointCard(d, p);
            case "point_card__update_barcode": return updateBarcode(d, p);
            // Compares pin_code with cards.xml's pin attribute; a missing pin_code gives 0.
            case "point_card__check_pin": return ok(t("result", a(cards, "pin").equals(p.get("pin_code")) ? "1" : "0"));
            case "favorite_shop__get_list": return favoriteReply(d, shopElements());
            case "favorite_shop__set_list": return setFavorites(d, p);
            case "favorite_shop__search_nearly_shop": return favoriteReply(d, nearby(p));
            case "passcode__get_setting": return passcodeSetting(d);
            case "passcode__send_passcode": return sendPasscode(d, p);
            // All five share one handler, which tells them apart by name.
            case "stamp__info": case "stamp__get": case "stamp__get_with_pincode": case "stamp__get_with_beacon":
            case "stamp__use_ticket":
                return stamp(d, name, p);
            case "device_change__confirm": case "device_change__register": case "device_change__update":
                return deviceChange(d, name, p);
            // Unknown names get the same XML 404 as a host mismatch.
            default: return notFound();
        }
    }

    /**
     * One XML 404 shared by unknown names, host mismatches and unknown shopping methods.
     */
    private static Reply notFound() {
        return Reply.xml(404, response(t("status_code", "404") + t("message", "not found")));
    }

    private void checkApp(String appId) {
        // Compared with the root's id attribute, so an empty app id passes only when app.xml has
        // no id.
        if (!a(app, "id").equals(appId)) throw new Refusal("40", "アプリが見つかりません。");
    }

    /** The caller: a preview login (login_token) or a device (acid). */
    private Device device(Map<String, String> form) {
        // A login_token counts only when no acid is sent; with both, the acid wins.
        String token = form.get("login_token");
        if (token != null && !form.containsKey("acid")) {
            // Tokens exist only for logins made since the last reset, so older ones are refused
            // with code 49.
            if (!tokens.containsKey(token)) throw new Refusal("49", "ログインの有効期限が切れました。再度ログインしてください。");
            // One preview device per token, always at count 1.
            return devices.computeIfAbsent("token:" + token, k -> new Device(k, 1));
        }
        // An empty or missing acid is refused; a known acid returns its kept state.
        String acid = form.getOrDefault("acid", "");
        if (acid.isEmpty()) throw new Refusal("40", "端末が登録されていません。アプリを起動し直してください。");
        // an acid this run has not seen was signed up by an earlier run of the stand-in
        return devices.computeIfAbsent(acid, k -> new Device(k, parseInt(form.getOrDefault("registered_count", "1"), 1)));
    }

    // --- start-up --------------------------------------------------------------------------------

    private Reply acidSignup(Map<String, String> form) {
        // A fresh acid is "A" plus 11 characters from code, starting at count 1.
        Device d = new Device("A" + code(11), 1);
        devices.put(d.id, d);
        return Reply.xml(200, response(t("result", "1") + t("acid", d.id) + t("registered_count", "1")));
    }

    private String design() {
        // Each override replaces only the first element with that tag, written as <tag>text</tag>
        // or <tag/>; one holding child elements does not match [^<]* and stays. quoteReplacement
        // keeps $ and \ in the value literal, and t escapes &, < and >.
        String s = design;
        for (Map.Entry<String, String> o : designOverrides.entrySet()) {
            s = s.replaceFirst("<" + o.getKey() + "(>[^<]*</" + o.getKey() + ">|/>)",
                    Matcher.quoteReplacement(t(o.getKey(), o.getValue())));
        }
        return s;
    }

    private Reply check(Device d, Map<String, String> form) {
        // The app sends the registered_count it holds; a mismatch means another phone took this
        // acid over through device change, so the reply carries reset_message and initialize_flag
        // 1. Example: the old device's count went from 1 to 2 and the app still sends 1, so moved
        // is true.
        boolean moved = d.count != parseInt(form.getOrDefault("registered_count", "1"), 1);
        StringBuilder infos = new StringBuilder();
        // Beacon info is only listed when is_in_beacon is exactly "1".
        if ("1".equals(form.get("is_in_beacon"))) {
            List<String> minors = Arrays.asList(form.getOrDefault("minor_list", "").split(","));
            List<Element> found = new ArrayList<>();
            for (Element b : kids(places, "beacon")) {
                // info_expire compares as text with now(), which orders correctly because both are
                // yyyy-MM-dd HH:mm:ss; a beacon without info_expire ("") is never listed.
                if (minors.contains(a(b, "minor")) && a(b, "info_expire").compareTo(now()) >= 0) found.add(b);
            }
            // Ordered by sort_number, with a missing or non-numeric one taken as 0; the sort is
            // stable, so ties keep file order.
            found.sort(Comparator.comparingInt(b -> parseInt(a(b, "sort_number"), 0)));
            for (Element b : found) {
                // Each item repeats the app-wide uuid and major from places.xml, then every
                // attribute of the beacon.
                infos.append(el("item", t("uuid", a(places, "uuid")) + t("major", a(places, "major")) + fields(b)));
            }
        }
        // Whether the user element and favourite shop steps are still due, from launchTypes.
        String show = String.join(",", launchTypes(d));
        return Reply.xml(200, response(t("result", "1") + t("message", moved ? a(app, "reset_message") : "")
                + t("initialize_flag", moved ? "1" : "0") + t("version", a(app, "version"))
                + t("is_show_user_elements", show.contains("user_element") ? "1" : "0")
                + t("is_show_favorite_shop", show.contains("favorite_shop") ? "1" : "0")
                + t("app_uuid", a(places, "uuid")) + t("app_major", a(places, "major")) + el("info_list", infos)));
    }

    private Reply geoPush(Device d, Map<String, String> p) {
        if (p.containsKey("notification_id")) {
            // A notification_id means the app reports a geo push it fired; it is recorded and
            // nothing is listed.
            records("geopush").add(d.id + " " + p.get("notification_id"));
            return ok("");
        }
        StringBuilder items = new StringBuilder();
        for (Element area : kids(places, "area")) {
            // Only areas whose expired time is still ahead; an area with no expired attribute is
            // never listed.
            if (a(area, "expired").compareTo(now()) > 0) items.append(el("item", fields(area)));
        }
        return ok(el("notification_list", items));
    }

    /** open_push (push id or NCMB objectId) and notification/get_landing (push_type 1 geo, 2 push). */
    private Reply pushOpen(Device d, String id, String type) {
        String landing = "", page = "", title = "";
        Element push = null;
        // Type 1 looks up a geo area by notification_id; any other type is a push, from
        // content.xml or the queue.
        if (type.equals("1")) {
            Element area = find(places, "area", "notification_id", id);
            if (area != null) {
                landing = "content_top";
                page = a(area, "pageid");
                title = a(area, "title");
            }
        } else {
            push = findPush(id);
            if (push != null) {
                landing = a(push, "landing_type");
                page = a(push, "pageid");
                title = a(push, "navi_title");
            }
        }
        // Only "not found" when no area and no push matched; a found push with an empty
        // landing_type still succeeds.
        if (landing.isEmpty() && push == null) {
            return Reply.xml(200, response(t("result", "0") + t("message", "お知らせが見つかりません。")));
        }
        // Recorded only for a found item, under the id the app sent.
        records("open_push").add(d.id + " " + id);
        String ids = "";
        // These four ids come from the push; a geo area gives them all empty.
        for (String f : new String[] {"area_id", "category_id", "shop_id", "item_id"}) {
            ids += t(f, push == null ? "" : a(push, f));
        }
        return Reply.xml(200, response(t("result", "1") + t("status_code", "1") + t("message", "")
                + t("navi_title", title) + t("landing_type", landing) + t("pageid", page) + ids));
    }

    /**
     * The launch steps still due, in a fixed order: passcode while none was entered or skipped,
     * user_element while unanswered and app.xml defines elements, favorite_shop while unanswered
     * and shops exist. The launch attribute is matched by substring.
     */
    private List<String> launchTypes(Device d) {
        List<String> out = new ArrayList<>();
        String use = a(app, "launch");
        if (use.contains("passcode") && d.pass == null) out.add("passcode");
        if (use.contains("user_element") && !d.elemsDone && !kids(child(app, "user_elements"), "element").isEmpty()) {
            out.add("user_element");
        }
        if (use.contains("favorite_shop") && !d.favDone && !shopElements().isEmpty()) out.add("favorite_shop");
        return out;
    }

    private Reply launchList(Device d) {
        List<String> types = launchTypes(d);
        StringBuilder show = new StringBuilder(), contents = new StringBuilder();
        // launch_content ids run from 1 in the same order as show_list.
        for (int i = 0; i < types.size(); i++) {
            String type = types.get(i), inner;
            show.append(t("type", type));
            if (type.equals("passcode")) {
                inner = passcodeFields(d);
            } else if (type.equals("user_element")) {
                inner = userElementFields(d);
            } else {
                Element fav = child(app, "favorite_shop");
                inner = t("title", a(fav, "title")) + t("description", a(fav, "description"))
                        + el("content_list", favoriteItems(d, shopElements()));
            }
            contents.append("<launch_content id=\"").append(i + 1).append("\">").append(inner).append("</launch_content>");
        }
        return Reply.xml(200, response(t("status", "1") + t("message", "") + el("show_list", show)
                + el("launch_list", contents)));
    }

    // --- preview login ---------------------------------------------------------------------------

    private Reply login(Map<String, String> form) {
        // The first account whose email and password both match wins; each login makes a new
        // 24-character token, and older tokens stay valid until reset.
        for (Element acct : kids(app, "account")) {
            if (a(acct, "email").equals(form.get("email")) && a(acct, "password").equals(form.get("password"))) {
                String token = code(24);
                tokens.put(token, a(acct, "email"));
                return Reply.xml(200, response(t("result", "1") + t("login_token", token)));
            }
        }
        // A wrong pair is answered as HTTP 400 with code 40, not thrown as a Refusal.
        return Reply.xml(400, response(t("result", "0") + t("status_code", "40")
                + t("message", "メールアドレスまたはパスワードが正しくありません。")));
    }

    private Reply appList(Map<String, String> form) {
        // A missing or unknown token is refused with code 49, as in device().
        String email = tokens.get(form.getOrDefault("login_token", ""));
        if (email == null) throw new Refusal("49", "ログインの有効期限が切れました。再度ログインしてください。");
        StringBuilder apps = new StringBuilder();
        // Lists the appli children of the account the token was made for; find gives null for an
        // unknown email, and kids then gives an empty list.
        for (Element ap : kids(find(app, "account", "email", email), "appli")) {
            apps.append("<appli id=\"").append(esc(a(ap, "id"))).append("\">")
                    .append(t("name", a(ap, "name")) + t("image", a(ap, "image")) + t("date", a(ap, "date"))).append("</appli>");
        }
        return Reply.xml(200, response(t("status", "1") + t("message", "") + el("appli_list", apps)));
    }

    // --- contents --------------------------------------------------------------------------------

    private Reply topics(String shop) {
        List<Element> list = new ArrayList<>();
        for (Element tp : kids(content, "topic")) {
            // text1 holds the publish time: topics dated in the future are held back, and the list
            // is newest first.
            if (a(tp, "shop").equals(shop) && a(tp, "text1").compareTo(now()) <= 0) list.add(tp);
        }
        list.sort((x, y) -> a(y, "text1").compareTo(a(x, "text1")));
        StringBuilder items = new StringBuilder();
        for (Element tp : list) items.append(el("item", fields(tp, "shop") + links(tp, "link_item", "link_title", "link_url")));
        return ok(el("content_list", items));
    }

    private boolean valid(Element coupon) {
        // Valid from start_date through end_date inclusive, compared as text; a missing start_date
        // passes, but a missing end_date ("") sorts before any now(), so such a coupon is never
        // valid.
        String n = now();
        return a(coupon, "start_date").compareTo(n) <= 0 && a(coupon, "end_date").compareTo(n) >= 0;
    }

    /** Uses left for this device: "" unlimited; daily coupons count the uses since the last reset time. */
    private String lotCount(Device d, Element c) {
        // No limit attribute means unlimited, sent as "", which never equals "0" in coupons.
        String limit = a(c, "limit");
        if (limit.isEmpty()) return "";
        long since = 0;
        // Daily coupons count only uses since the latest reset time that has passed; others count
        // every use since the device was first seen (since 0).
        if (a(c, "count_type").equals("daily")) {
            // Reset times are a comma list of HH:mm, midnight by default.
            String times = a(c, "reset_time").isEmpty() ? "00:00" : a(c, "reset_time");
            for (String hm : times.split(",")) {
                Calendar cal = Calendar.getInstance();
                String[] x = hm.trim().split(":");
                cal.set(Calendar.HOUR_OF_DAY, parseInt(x[0], 0));
                cal.set(Calendar.MINUTE, x.length > 1 ? parseInt(x[1], 0) : 0);
                cal.set(Calendar.SECOND, 0);
                // A reset time still ahead today counts from yesterday. Example at 10:00 with
                // "05:00,17:00": today 05:00 and yesterday 17:00, and the later, today 05:00, is
                // kept.
                if (cal.getTimeInMillis() > System.currentTimeMillis()) cal.add(Calendar.DATE, -1);
                since = Math.max(since, cal.getTimeInMillis());
            }
        }
        int used = 0;
        // Uses at or after since count; a coupon never used has no list and counts 0.
        for (long u : d.uses.getOrDefault(a(c, "item_id"), Collections.<Long>emptyList())) if (u >= since) used++;
        // Limit minus uses, never below 0; a non-numeric limit counts as 0, which blocks every
        // use. Example: limit 3 and one use today give "2".
        return String.valueOf(Math.max(0, parseInt(limit, 0) - used));
    }

    private Reply coupons(Device d, Map<String, String> p) {
        String shop = p.getOrDefault("shop_id", "");
        // With coupon_id this is a use, not a list: the coupon must exist, be valid and have uses
        // left, and the reply's lot_count already counts this use.
        if (p.containsKey("coupon_id")) {
            Element c = find(content, "coupon", "item_id", p.get("coupon_id"));
            if (c == null || !valid(c)) throw new Refusal("40", "このクーポンは利用できません。");
            if (lotCount(d, c).equals("0")) throw new Refusal("40", "このクーポンは利用済みです。");
            d.uses.computeIfAbsent(a(c, "item_id"), k -> new ArrayList<>()).add(System.currentTimeMillis());
            return ok(el("content", fields(c, "shop", "limit") + t("lot_count", lotCount(d, c)) + t("used_date", now())));
        }
        List<String> beaconCoupons = new ArrayList<>();
        // Only "true" fills the beacon list; beacons with info_type 101 name coupons by info_id.
        if ("true".equals(p.get("is_in_beacon"))) {
            List<String> minors = Arrays.asList(p.getOrDefault("minor_list", "").split(","));
            for (Element b : kids(places, "beacon")) {
                if (a(b, "info_type").equals("101") && minors.contains(a(b, "minor"))) beaconCoupons.add(a(b, "info_id"));
            }
        }
        StringBuilder items = new StringBuilder();
        for (Element c : kids(content, "coupon")) {
            // is_in_beacon being present at all switches the scope to beacon coupons, so a value
            // other than "true" lists nothing; without it, the coupons of shop_id ("" for the
            // app's own).
            boolean inScope = p.containsKey("is_in_beacon") ? beaconCoupons.contains(a(c, "item_id")) : a(c, "shop").equals(shop);
            if (inScope && valid(c)) {
                items.append(el("item", fields(c, "shop", "limit") + t("lot_count", lotCount(d, c))
                        + links(c, "link_item", "link_title", "link_url")));
            }
        }
        return ok(t("coupon_use_type", a(app, "coupon_use_type")) + el("content_list", items));
    }

    private Reply faq(Map<String, String> p) {
        // Without faq_id, a list of ids and titles; with it, the body text of that FAQ.
        if (!p.containsKey("faq_id")) {
            StringBuilder items = new StringBuilder();
            for (Element f : kids(app, "faq")) items.append(el("item", t("faq_id", a(f, "id")) + t("title", a(f, "title"))));
            return ok(el("content_list", items));
        }
        Element f = find(app, "faq", "id", p.get("faq_id"));
        if (f == null) throw new Refusal("40", "このFAQは削除されました。");
        return ok(el("content", t("item_id", a(f, "id")) + t("title", a(f, "title")) + t("detail", f.getTextContent().trim())));
    }

    /** Product or gallery categories of a shop ("" = the app's own). */
    private Reply categories(String method, String shop) {
        // The app_ methods always use the app's own categories, whatever shop_id says.
        boolean gallery = method.contains("gallery");
        if (method.startsWith("app_")) shop = "";
        StringBuilder items = new StringBuilder();
        for (Element c : kids(content, gallery ? "gallery_category" : "product_category")) {
            if (!a(c, "shop").equals(shop)) continue;
            // Gallery items carry a count of their photos.
            items.append(el("item", fields(c, "shop") + (gallery ? t("count", String.valueOf(kids(c, "photo").size())) : "")));
        }
        return ok(el("content_list", items));
    }

    private Reply categoryItems(String method, String categoryId) {
        boolean gallery = method.contains("gallery");
        Element c = find(content, gallery ? "gallery_category" : "product_category", "category_id", categoryId);
        StringBuilder items = new StringBuilder();
        // app_ methods only open categories that belong to no shop; an unknown id or a shop's
        // category gives an empty list, not an error.
        if (c != null && (!method.startsWith("app_") || a(c, "shop").isEmpty())) {
            for (Element it : kids(c, gallery ? "photo" : "product")) {
                // Products add their img children; both kinds add their link children.
                items.append(el("item", fields(it) + (gallery ? "" : imgList(it)) + links(it, "item", "title", "url")));
            }
        }
        return ok(el("content_list", items));
    }

    private Reply freeContent() {
        Element f = child(app, "freecontent");
        return ok(el("content", t("title", a(f, "title")) + t("detail", a(f, "detail")) + imgList(f)));
    }

    private Reply webView(Map<String, String> p) {
        // The webpage whose page attribute equals page_number; none is refused with code 40.
        Element w = find(app, "webpage", "page", p.getOrDefault("page_number", ""));
        if (w == null) throw new Refusal("40", "このページは公開されていません。");
        return ok(el("content", t("title", a(w, "title")) + t("url", a(w, "url"))));
    }

    private Reply settings() {
        Element s = child(app, "settings");
        StringBuilder items = new StringBuilder();
        for (Element row : kids(s, "row")) items.append(el("item", t("title", a(row, "title")) + t("url", a(row, "url"))));
        // passcode is sent empty unless the launch attribute includes passcode.
        return ok(t("user_element_title", a(s, "user_element_title"))
                + t("passcode", a(app, "launch").contains("passcode") ? a(s, "passcode") : "")
                + t("device_change", a(s, "device_change")) + el("content_list", items));
    }

    private Element findPush(String id) {
        // Searches the same filtered list as the history, so a push dated in the future cannot be
        // opened.
        for (Element p : pushes()) if (a(p, "push_id").equals(id)) return p;
        return null;
    }

    private List<Element> pushes() {
        // File pushes and queued ones together, without those dated after now, newest first by
        // text comparison of publish_date.
        List<Element> list = new ArrayList<>(kids(content, "push"));
        list.addAll(queuedPushes);
        list.removeIf(p -> a(p, "publish_date").compareTo(now()) > 0);
        list.sort((x, y) -> a(y, "publish_date").compareTo(a(x, "publish_date")));
        return list;
    }

    private Reply pushHistory() {
        StringBuilder items = new StringBuilder();
        for (Element p : pushes()) {
            items.append(el("item", t("item_id", a(p, "push_id")) + t("title", a(p, "title")) + t("detail", a(p, "detail"))
                    + t("page_number", a(p, "pageid")) + t("publish_date", a(p, "publish_date"))));
        }
        return ok(el("content_list", items));
    }

    // --- reserve ---------------------------------------------------------------------------------

    private Reply reserveForm() {
        Element r = child(app, "reserve");
        StringBuilder holidays = new StringBuilder(), fields = new StringBuilder();
        // Empty entries, such as from a missing holidays attribute, are skipped.
        for (String h : a(r, "holidays").split(",")) if (!h.isEmpty()) holidays.append(t("holiday", h));
        for (Element f : kids(r, "field")) {
            StringBuilder choices = new StringBuilder();
            for (Element ch : kids(f, "choice")) choices.append(t("choice", ch.getTextContent()));
            fields.append(el("item", t("type", a(f, "type")) + t("mode", a(f, "mode")) + t("input_type", a(f, "input_type"))
                    + t("item_name", a(f, "name")) + choices));
        }
        return ok(t("notice", a(r, "notice")) + t("now_date", now()) + t("store_tel", a(r, "tel"))
                + el("holiday_list", holidays) + el("item_type_list", fields));
    }

    private Reply reserve(Device d, Map<String, String> p) throws Exception {
        Element r = child(app, "reserve");
        String error = null;
        // Fields are checked in file order, and the first error stops the loop.
        for (Element f : kids(r, "field")) {
            // Each field's value is the param named by the field's type attribute.
            String v = p.getOrDefault(a(f, "type"), "");
            List<String> choices = new ArrayList<>();
            for (Element ch : kids(f, "choice")) choices.add(ch.getTextContent());
            // mode 1 fields are required; a value given for a field with choices must equal one
            // choice's text.
            if (a(f, "mode").equals("1") && v.isEmpty()) error = a(f, "name") + "を入力してください。";
            else if (!v.isEmpty() && !choices.isEmpty() && !choices.contains(v)) error = a(f, "name") + "の選択が正しくありません。";
            if (error != null) break;
        }
        String date = p.getOrDefault("reserve_date", "");
        if (error == null) {
            // Non-lenient parsing refuses out-of-range parts, such as a 13th month.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(f.parse(date));
            } catch (Exception e) {
                error = "予約日が正しくありません。";
            }
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7: Sunday gives (1 + 5) % 7 + 1 = 7 and
            // Monday gives (2 + 5) % 7 + 1 = 1, the numbering the holidays list is checked in.
            int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday ... 7 = Sunday
            if (error != null) {
                // keep the first error
            } else if (date.compareTo(now().substring(0, 10)) < 0) {
                // The date is compared with the yyyy-MM-dd part of now(), so today itself may be
                // booked.
                error = "過去の日付は予約できません。";
            } else if (Arrays.asList(a(r, "holidays").split(",")).contains(String.valueOf(weekday))) {
                error = "定休日は予約できません。";
            } else if (p.containsKey("people") && !p.get("people").matches("[1-9][0-9]*")) {
                // people is optional, but when sent it must be a whole number from 1 up, without
                // leading zeros.
                error = "人数は数字で入力してください。";
            }
        }
        if (error != null) {
            // Validation errors still use HTTP 200, with status_code 90 and the first error's
            // message.
            return Reply.xml(200, response(t("status_code", "90")
                    + el("validation", t("title", "入力エラー") + t("message", error))));
        }
        // The whole param map is kept; success is status_code 20.
        d.reservations.add(p);
        return Reply.xml(200, response(t("status_code", "20")));
    }

    private Reply pallet() throws Exception {
        Element pl = child(app, "pallet");
        // client_id and client_secret go out through encrypt; the other pallet attributes are sent
        // plain.
        return Reply.xml(200, response(t("status", "1") + t("message", "")
                + t("client_id", encrypt(a(pl, "client_id"))) + t("client_secret", encrypt(a(pl, "client_secret")))
                + t("shop_type", a(pl, "shop_type")) + t("shop_id", a(pl, "shop_id"))
                + t("group_id", a(pl, "group_id")) + t("color", a(pl, "color"))));
    }

    private String encrypt(String clear) throws Exception {
        // Runs StandInServer.aes in encrypt mode with app.xml's key attribute on the UTF-8 text,
        // then encodes the result as Base64.
        return Base64.getEncoder().encodeToString(StandInServer.aes(Cipher.ENCRYPT_MODE, a(app, "key"), StandInServer.utf8(clear)));
    }

    private Reply folder(String page) {
        Element f = find(app, "folder", "page", page);
        StringBuilder items = new StringBuilder();
        int n = 0;
        // An unknown page gives an empty list, still with status 1.
        for (Element e : f == null ? Collections.<Element>emptyList() : kids(f, "entry")) {
            // content_number is the entry's position, counted from 1.
            items.append(el("item", t("content_page_number", a(e, "page")) + t("content_name", a(e, "name"))
                    + t("content_number", String.valueOf(++n))));
        }
        return Reply.xml(200, response(t("status", "1") + t("message", "") + el("content_list", items)));
    }

    // --- user elements, passcode -----------------------------------------------------------------

    private String userElementFields(Device d) {
        Element u = child(app, "user_elements");
        StringBuilder items = new StringBuilder();
        for (Element e : kids(u, "element")) {
            StringBuilder choices = new StringBuilder();
            for (Element ch : kids(e, "choice")) {
                // Choice items carry their id as an attribute and their text as content, both
                // escaped.
                choices.append("<item id=\"").append(esc(a(ch, "id"))).append("\">").append(esc(ch.getTextContent())).append("</item>");
            }
            // Each element reports the device's stored value, or "" when none; the choice wrapper
            // is left out for elements without choices.
            items.append("<item id=\"").append(esc(a(e, "id"))).append("\">")
                    .append(t("item_type", a(e, "type")) + t("item_name", a(e, "name"))
                            + t("item_value", d.elems.getOrDefault(a(e, "id"), "")) + t("is_option", a(e, "option")))
                    .append(choices.length() > 0 ? el("choice", choices) : "").append("</item>");
        }
        return t("title", a(u, "title")) + t("content_message", a(u, "message")) + t("skip", a(u, "skip"))
                + el("item_type_list", items);
    }

    private String userElements(Device d, String status, String message) {
        return response(t("status_code", status) + t("message", message) + userElementFields(d));
    }

    private Reply pushUserElements(Device d, Map<String, String> p) {
        Element u = child(app, "user_elements");
        // Skipping marks the step done without storing anything.
        if ("skip".equals(p.get("action_type"))) {
            d.elemsDone = true;
            return Reply.xml(200, userElements(d, "20", ""));
        }
        Map<String, String> values = new HashMap<>();
        // Each element's value comes from the param named "item" plus its id, trimmed.
        for (Element e : kids(u, "element")) {
            String v = p.getOrDefault("item" + a(e, "id"), "").trim();
            List<String> ids = new ArrayList<>();
            for (Element ch : kids(e, "choice")) ids.add(a(ch, "id"));
            // option 0 makes the element required.
            if (v.isEmpty() && a(e, "option").equals("0")) {
                return Reply.xml(200, userElements(d, "90", a(e, "name") + "を入力してください。"));
            }
            // Values of type 1 elements must be one of that element's choice ids.
            if (!v.isEmpty() && a(e, "type").equals("1") && !ids.contains(v)) {
                return Reply.xml(200, userElements(d, "90", a(e, "name") + "の選択が正しくありません。"));
            }
            values.put(a(e, "id"), v);
        }
        // Values are stored only after every element passed, so a rejected answer changes nothing;
        // an empty optional value is stored as "".
        d.elems.putAll(values);
        d.elemsDone = true;
        return Reply.xml(200, userElements(d, "20", a(u, "done_message")));
    }

    private String passcodeFields(Device d) {
        Element pc = child(app, "passcode");
        // is_use_passcode is always 1; current_passcode is "" until a passcode is entered, and
        // also after a skip.
        return t("title", a(pc, "title")) + t("description", a(pc, "description")) + t("is_use_passcode", "1")
                + t("is_show_passcode", a(pc, "show")) + t("is_skip_passcode", a(pc, "skip"))
                + t("current_passcode", d.pass == null ? "" : d.pass);
    }

    private Reply passcodeSetting(Device d) {
        return Reply.xml(200, response(t("status", "1") + t("message", "") + passcodeFields(d)));
    }

    private Reply sendPasscode(Device d, Map<String, String> p) {
        Element pc = child(app, "passcode");
        String v = p.getOrDefault("passcode", "");
        // An empty passcode is a skip only when skip is "1", and it sets "" only when nothing was
        // stored, so it never erases an entered passcode. The right code is stored; anything else
        // is refused with code 40.
        if (v.isEmpty() && a(pc, "skip").equals("1")) {
            if (d.pass == null) d.pass = "";
        } else if (v.equals(a(pc, "code"))) {
            d.pass = v;
        } else {
            throw new Refusal("40", "パスコードが正しくありません。");
        }
        return Reply.xml(200, response(t("status", "1") + t("message", "")));
    }

    // --- shops -----------------------------------------------------------------------------------

    private List<Element> shopElements() {
        return kids(shops, "shop");
    }

    /** Shops attached to a page: 12002xxx pages list them; content pages take the shops with that content. */
    private List<Element> shopsOfPage(String page) {
        List<Element> out = new ArrayList<>();
        for (Element s : shopElements()) {
            String id = a(s, "shop_id");
            boolean in;
            switch (page) {
                // An empty page takes every shop.
                case "": in = true; break;
                // These content pages take the shops with at least one product category, gallery
                // category, valid coupon or topic.
                case "12003001": in = find(content, "product_category", "shop", id) != null; break;
                case "13001001": in = find(content, "gallery_category", "shop", id) != null; break;
                case "11004001": in = activeCoupons(id) > 0; break;
                case "11003001": in = find(content, "topic", "shop", id) != null; break;
                // Other pages take the shops whose comma-separated pages attribute lists the page.
                default: in = Arrays.asList(a(s, "pages").split(",")).contains(page);
            }
            if (in) out.add(s);
        }
        return out;
    }

    private int activeCoupons(String shop) {
        int n = 0;
        for (Element c : kids(content, "coupon")) if (a(c, "shop").equals(shop) && valid(c)) n++;
        return n;
    }

    private boolean inCategory(Element shop, String category) {
        // Walks from the shop's category up through parent links, so a shop in a subcategory also
        // counts for every ancestor. Example: shop category c3, c3's parent c2, c2's parent "":
        // asking for c2 matches on the second step. The walk ends at an empty or unknown id.
        for (String c = a(shop, "category"); !c.isEmpty(); ) {
            if (c.equals(category)) return true;
            Element cat = find(shops, "category", "id", c);
            c = cat == null ? "" : a(cat, "parent");
        }
        return false;
    }

    private Reply shopCategories(Map<String, String> p) {
        List<Element> cats = new ArrayList<>();
        String mode = "1";
        // With category_id, lists that category's direct subcategories and keeps mode 1.
        if (p.containsKey("category_id")) {
            for (Element c : kids(shops, "category")) if (a(c, "parent").equals(p.get("category_id"))) cats.add(c);
        } else {
            // page_number wins over page_id; a page missing from shops.xml takes category_mode
            // from the root.
            String page = p.containsKey("page_number") ? p.get("page_number") : p.getOrDefault("page_id", "");
            Element pc = find(shops, "page", "id", page);
            mode = a(pc == null ? shops : pc, "category_mode");
            // In mode 1, a top-level category is listed only if at least one shop of the page lies
            // in it or below it.
            if (mode.equals("1")) {
                List<Element> scope = shopsOfPage(page);
                for (Element c : kids(shops, "category")) {
                    if (!a(c, "parent").isEmpty()) continue;
                    for (Element s : scope) {
                        if (inCategory(s, a(c, "id"))) {
                            cats.add(c);
                            break;
                        }
                    }
                }
            }
        }
        StringBuilder items = new StringBuilder();
        for (Element c : cats) {
            // child_count counts direct subcategories, found anywhere in shops.xml by their parent
            // attribute.
            items.append(el("item", t("category_id", a(c, "id")) + t("category_name", a(c, "name"))
                    + t("child_count", String.valueOf(findAll(shops, "category", "parent", a(c, "id")).size()))));
        }
        // Mode 1 with nothing to list falls back to 2, as does any mode value other than 1.
        return ok(t("category_mode", mode.equals("1") && !cats.isEmpty() ? "1" : "2") + el("content_list", items));
    }

    private Reply shopList(Device d, Map<String, String> p) {
        List<Element> list;
        // category_id also takes shops of its subcategories; otherwise the page decides, with
        // every shop when there is none.
        if (p.containsKey("category_id")) {
            list = new ArrayList<>();
            for (Element s : shopElements()) if (inCategory(s, p.get("category_id"))) list.add(s);
        } else {
            list = shopsOfPage(p.getOrDefault("page_number", ""));
        }
        return shopReply(d, list, false);
    }

    /** Shops within the app's radius of lat/lon, nearest first; stores the distance on each. */
    private List<Element> nearby(Map<String, String> p) {
        List<Element> out = new ArrayList<>();
        double lat, lon;
        // Missing or non-numeric lat or lon gives an empty list, not an error.
        try {
            lat = Double.parseDouble(p.getOrDefault("lat", ""));
            lon = Double.parseDouble(p.getOrDefault("lon", ""));
        } catch (NumberFormatException e) {
            return out;
        }
        String word = p.getOrDefault("search_word", "").trim().toLowerCase(Locale.ROOT);
        for (Element s : shopElements()) {
            // Haversine distance with an earth radius of 6371000 m; each shop needs numeric lat
            // and lon attributes, or parseDouble throws.
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(a(s, "lat")));
            double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(a(s, "lon")) - lon);
            double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
            double m = 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
            // radius is in meters, and a missing or non-numeric radius counts as 0; a search_word,
            // if given, must appear in shop_name or address.
            if (m <= parseInt(a(shops, "radius"), 0) && matches(s, word, "shop_name,address")) {
                // Works on a copy, so the added distance and meters attributes do not stay on the
                // shops.xml element.
                Element copy = (Element) s.cloneNode(true);
                // Under 1 km it shows rounded meters, else km to one decimal: 850.4 m gives
                // "850m", 1234 m gives "1.2km".
                copy.setAttribute("distance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000));
                copy.setAttribute("meters", String.valueOf(m));
                out.add(copy);
            }
        }
        // Sorted by the exact meters, not by the rounded label.
        out.sort(Comparator.comparingDouble(s -> Double.parseDouble(a(s, "meters"))));
        return out;
    }

    private static boolean matches(Element shop, String word, String fields) {
        // An empty word matches every shop, since every string contains "".
        for (String f : fields.split(",")) if (a(shop, f).toLowerCase(Locale.ROOT).contains(word)) return true;
        return false;
    }

    private Reply shopSearch(Device d, Map<String, String> p) {
        String word = p.getOrDefault("search_word", "").trim().toLowerCase(Locale.ROOT);
        String fields = "shop_name,address";
        List<Element> rows = kids(shops, "search");
        if (p.containsKey("content_type")) {
            // content_type indexes the search rows in file order, as searchSettings numbers them;
            // an index outside them is refused.
            int i = parseInt(p.get("content_type"), -1);
            if (i < 0 || i >= rows.size()) throw new Refusal("40", "検索条件が正しくありません。");
            fields = a(rows.get(i), "fields");
        }
        List<Element> list = new ArrayList<>();
        for (Element s : shopElements()) if (matches(s, word, fields)) list.add(s);
        // With content_type the reply is a shop list; without it, the favourite-shop format.
        return p.containsKey("content_type") ? shopReply(d, list, false) : favoriteReply(d, list);
    }

    private Reply shopReply(Device d, List<Element> list, boolean distance) {
        StringBuilder items = new StringBuilder();
        for (Element s : list) {
            items.append(el("item", t("shop_id", a(s, "shop_id")) + t("shop_name", a(s, "shop_name"))
                    + t("thumbnail", a(s, "thumbnail")) + t("is_favorite", d.favs.contains(a(s, "shop_id")) ? "1" : "0")
                    + t("active_coupon_count", String.valueOf(activeCoupons(a(s, "shop_id"))))
                    + t("lat", a(s, "lat")) + t("lon", a(s, "lon")) + (distance ? t("distance", a(s, "distance")) : "")
                    + t("address", a(s, "address"))));
        }
        return Reply.xml(200, response(t("status", "1") + t("status_code", "1") + t("message", "")
                + t("is_show_favorite", a(shops, "show_favorite")) + t("is_show_coupon", a(shops, "show_coupon"))
                + t("favorite_label", a(shops, "favorite_label")) + t("coupon_label", a(shops, "coupon_label"))
                + t("radius", a(shops, "radius")) + el("content_list", items)));
    }

    private Element shop(Map<String, String> p) {
        // An unknown or missing shop_id is refused with code 40.
        Element s = find(shops, "shop", "shop_id", p.getOrDefault("shop_id", ""));
        if (s == null) throw new Refusal("40", "この店舗は掲載を終了しました。");
        return s;
    }

    private Reply shopDetail(Device d, Map<String, String> p) {
        Element s = shop(p);
        String id = a(s, "shop_id");
        StringBuilder sections = new StringBuilder();
        // Each of the four page ids becomes a section only when the shop has at least one item of
        // that kind, with that count as content_number.
        String[][] pages = {{"12003001", "商品"}, {"13001001", "ギャラリー"}, {"11004001", "クーポン"}, {"11003001", "お知らせ"}};
        for (String[] pg : pages) {
            int n;
            if (pg[0].equals("11004001")) n = activeCoupons(id);
            else if (pg[0].equals("11003001")) n = findAll(content, "topic", "shop", id).size();
            else n = findAll(content, pg[0].equals("12003001") ? "product_category" : "gallery_category", "shop", id).size();
            if (n > 0) {
                sections.append(el("item", t("page_number", pg[0]) + t("content_name", pg[1]) + t("content_number", String.valueOf(n))));
            }
        }
        // After these, the shop's other attributes follow as elements, skipping those already sent
        // and those used for lookup.
        return ok(el("content", t("title", a(s, "shop_name")) + t("detail", a(s, "detail"))
                + t("enable_favorite", a(s, "enable_favorite")) + t("is_favorite", d.favs.contains(id) ? "1" : "0")
                + fields(s, "shop_id", "shop_name", "detail", "enable_favorite", "category", "pages", "thumbnail")
                + imgList(s) + el("sub_content", sections)));
    }

    private Reply setFavorite(Device d, Map<String, String> p) {
        String id = a(shop(p), "shop_id");
        // Any enable other than "1" removes the shop; it must exist either way.
        if ("1".equals(p.get("enable"))) d.favs.add(id);
        else d.favs.remove(id);
        return ok(t("is_favorite", d.favs.contains(id) ? "1" : "0"));
    }

    private Reply searchSettings() {
        StringBuilder items = new StringBuilder();
        int i = 0;
        for (Element row : kids(shops, "search")) {
            // content_type is the row's position from 0, which shopSearch takes back as an index.
            items.append(el("item", t("item_name", a(row, "item_name")) + t("content_type", String.valueOf(i++))));
        }
        return ok(el("content_list", items));
    }

    private String favoriteItems(Device d, List<Element> list) {
        StringBuilder items = new StringBuilder();
        for (Element s : list) {
            items.append(el("item", t("shop_id", a(s, "shop_id")) + t("shop_name", a(s, "shop_name"))
                    + t("thumbnail", a(s, "thumbnail")) + t("is_favorite", d.favs.contains(a(s, "shop_id")) ? "1" : "0")));
        }
        return items.toString();
    }

    private Reply favoriteReply(Device d, List<Element> list) {
        Element fav = child(app, "favorite_shop");
        return Reply.xml(200, response(t("status", "1") + t("message", "") + t("title", a(fav, "title"))
                + t("description", a(fav, "description")) + el("content_list", favoriteItems(d, list))));
    }

    private Reply setFavorites(Device d, Map<String, String> p) {
        // Unless skipped, ids in add are added when the shop exists and ids in delete are removed;
        // either way the step is done and launchTypes drops favorite_shop.
        if (!"skip".equals(p.get("action_type"))) {
            for (String id : p.getOrDefault("add", "").split(",")) {
                if (find(shops, "shop", "shop_id", id) != null) d.favs.add(id);
            }
            d.favs.removeAll(Arrays.asList(p.getOrDefault("delete", "").split(",")));
        }
        d.favDone = true;
        return favoriteReply(d, shopElements());
    }

    // --- links, deep links -----------------------------------------------------------------------

    private Reply linkList(Map<String, String> p) {
        String dirId = p.getOrDefault("dir_id", "");
        // An empty dir_id takes the links element itself; otherwise a dir with that id at any
        // depth.
        Element links = child(app, "links"), dirEl = dirId.isEmpty() ? links : find(links, "dir", "id", dirId);
        if (dirEl == null) throw new Refusal("40", "このフォルダは削除されました。");
        List<String> rows = new ArrayList<>();
        // Direct children only, in file order: dir elements become type 1 rows, anything else a
        // type 0 link.
        for (Node n = dirEl.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            rows.add(e.getTagName().equals("dir")
                    ? el("item", t("type", "1") + t("dir_id", a(e, "id")) + t("title", a(e, "title")) + t("url", ""))
                    : el("item", t("type", "0") + t("dir_id", "") + t("title", a(e, "title")) + t("url", a(e, "url"))));
        }
        // Pages of 1000 rows, with page clamped into 1..total. Example: 2500 rows give 3 pages,
        // and page 5 becomes 3 and lists rows 2000 to 2499; no rows still give one empty page.
        int per = 1000, total = Math.max(1, (rows.size() + per - 1) / per);
        int page = Math.min(Math.max(1, parseInt(p.getOrDefault("page", "1"), 1)), total);
        String items = String.join("", rows.subList((page - 1) * per, Math.min(rows.size(), page * per)));
        return ok(t("total_page", String.valueOf(total)) + t("current_page", String.valueOf(page)) + el("content_list", items));
    }

    private Reply checkUrl(String raw) {
        int i = raw.indexOf("url=");
        // Everything after the first "url=" in the raw params, as it stands.
        String url = i < 0 ? "" : raw.substring(i + 4);
        boolean known = false;
        NodeList all = app.getElementsByTagName("*");
        for (int k = 0; k < all.getLength(); k++) {
            String u = ((Element) all.item(k)).getAttribute("url");
            // Any element of app.xml with a url attribute counts; one trailing slash is ignored on
            // both sides.
            if (!u.isEmpty() && u.replaceAll("/$", "").equals(url.replaceAll("/$", ""))) known = true;
        }
        return ok(t("result", known ? "1" : "0"));
    }

    // --- cards -----------------------------------------------------------------------------------

    private String cardFields(Device d, Element c) {
        // A barcode set by update_barcode replaces the card's own type and value; the card's other
        // attributes are sent as they are.
        String[] code = d.barcodes.getOrDefault(a(c, "card_id"), new String[] {a(c, "barcode_type"), a(c, "barcode_value")});
        return fields(c, "barcode_type", "barcode_value") + t("barcode_type", code[0]) + t("barcode_value", code[1]);
    }

    private Reply pointCards(Device d) {
        StringBuilder items = new StringBuilder();
        for (Element c : kids(cards, "card")) items.append(el("item", cardFields(d, c)));
        return ok(el("content_list", items));
    }

    private Element card(Map<String, String> p) {
        return find(cards, "card", "card_id", p.getOrDefault("card_id", ""));
    }

    private Reply pointCard(Device d, Map<String, String> p) {
        Element c = card(p);
        if (c == null) throw new Refusal("40", "このポイントカードは利用できません。");
        StringBuilder rows = new StringBuilder();
        for (Element r : kids(c, "row")) rows.append(el("item", t("name", a(r, "name")) + t("value", a(r, "value"))));
        // After the card's rows, each user element the device answered, showing a choice's text
        // where the value is a choice id.
        for (Element e : kids(child(app, "user_elements"), "element")) {
            String v = d.elems.getOrDefault(a(e, "id"), "");
            Element choice = find(e, "choice", "id", v);
            if (!v.isEmpty()) rows.append(el("item", t("name", a(e, "name")) + t("value", choice == null ? v : choice.getTextContent())));
        }
        return ok(el("content", cardFields(d, c)) + el("content_list", rows));
    }

    private Reply updateBarcode(Device d, Map<String, String> p) {
        Element c = card(p);
        String type = p.getOrDefault("barcode_type", ""), value = p.getOrDefault("barcode_value", "");
        // An unknown card or an empty type or value reports result 0 and stores nothing.
        if (c == null || type.isEmpty() || value.isEmpty()) return ok(t("result", "0"));
        d.barcodes.put(a(c, "card_id"), new String[] {type, value});
        return ok(t("result", "1"));
    }

    private Reply stamp(Device d, String method, Map<String, String> p) {
        Element st = child(cards, "stamp");
        String status = "1";
        // Expiry dates compare as text with now(); a missing date ("") always sorts before it, so
        // it counts as expired.
        boolean stampOver = a(st, "stamp_expire_date").compareTo(now()) < 0;
        boolean ticketOver = a(st, "ticket_expire_date").compareTo(now()) < 0;
        int gain = 0;
        // Using a ticket: the benefit must exist and the tickets be unexpired and enough;
        // use_ticket defaults to 1.
        if (method.equals("stamp__use_ticket")) {
            Element b = find(st, "benefit", "benefit_id", p.getOrDefault("benefit_id", ""));
            if (b == null) throw new Refusal("40", "この特典は利用できません。");
            int need = parseInt(a(b, "use_ticket"), 1);
            if (ticketOver) throw new Refusal("40", "チケットの有効期限が切れています。");
            if (d.tickets < need) throw new Refusal("40", "チケットが足りません。");
            d.tickets -= need;
        } else if (method.equals("stamp__get_with_beacon")) {
            List<String> minors = Arrays.asList(p.getOrDefault("minor_list", "").split(","));
            for (Element b : kids(places, "beacon")) {
                // A beacon gives stamps when its info_type is 201 and both minor and scan_code
                // match; when several match, the last one in the file sets gain.
                if (a(b, "info_type").equals("201") && minors.contains(a(b, "minor")) && a(b, "scan_code").equals(p.get("scan_code"))) {
                    gain = parseInt(a(b, "give_stamp"), 1);
                }
            }
            if (gain == 0) throw new Refusal("40", "このビーコンではスタンプを押せません。");
        } else if (!method.equals("stamp__info")) {
            // The pincode method needs a matching pin, and plain stamp__get is refused while
            // use_pincode is 1.
            if (method.equals("stamp__get_with_pincode") && !a(st, "pin").equals(p.get("pin_code"))) {
                throw new Refusal("40", "PINコードが正しくありません。");
            }
            if (method.equals("stamp__get") && a(st, "use_pincode").equals("1")) throw new Refusal("40", "PINコードを入力してください。");
            Element c = find(st, "code", "value", p.getOrDefault("scan_code", ""));
            if (c == null) throw new Refusal("40", "このQRコードではスタンプを押せません。");
            Element type = find(st, "type", "type_code", a(c, "type"));
            // The code's type sets gain_stamp; an unknown type gives 1.
            gain = type == null ? 1 : parseInt(a(type, "gain_stamp"), 1);
        }
        // Stamping adds up stamps, and each full goal becomes a ticket. Example: goal 10, 8 held,
        // gain 5 makes 13, then 3 stamps and one more ticket with status 21; without reaching the
        // goal the status is 20.
        if (gain > 0) {
            if (stampOver) throw new Refusal("40", "スタンプの有効期限が切れています。");
            // goal defaults to 10 when missing or non-numeric.
            int goal = parseInt(a(st, "goal"), 10);
            d.stamps += gain;
            status = "20";
            while (d.stamps >= goal) {
                d.stamps -= goal;
                d.tickets++;
                status = "21";
            }
        }
        StringBuilder benefits = new StringBuilder(), types = new StringBuilder();
        for (Element b : kids(st, "benefit")) benefits.append(el("item", fields(b)));
        for (Element ty : kids(st, "type")) types.append(el("item", fields(ty)));
        // The stamp element's other attributes are sent as elements, but never goal or pin.
        return Reply.xml(200, response(t("status_code", status) + t("message", "") + t("hold_stamp", String.valueOf(d.stamps))
                + t("hold_ticket", String.valueOf(d.tickets)) + t("goal_stamp", a(st, "goal"))
                + fields(st, "goal", "pin") + t("is_stamp_expire", stampOver ? "1" : "0")
                + t("is_ticket_expire", ticketOver ? "1" : "0") + el("benefit_list", benefits) + el("stamp_type_list", types)));
    }

    // --- device change ---------------------------------------------------------------------------

    private Reply deviceChange(Device d, String method, Map<String, String> p) {
        String message = "";
        Device shown = d;
        // register needs a 4-digit pass and gives a new code in place of this device's previous
        // one.
        if (method.equals("device_change__register")) {
            String pass = p.getOrDefault("change_pass", "");
            if (!pass.matches("[0-9]{4}")) throw new Refusal("40", "パスワードは4桁の数字で入力してください。");
            changeCodes.remove(d.changeCode);
            String c;
            // Draws 12 characters, upper-cased, until the code is not in use.
            do {
                c = code(12).toUpperCase(Locale.ROOT);
            } while (changeCodes.containsKey(c));
            d.changePass = pass;
            d.changeCode = c;
            changeCodes.put(c, d.id);
        } else if (method.equals("device_change__update")) {
            // update runs on the new phone: the code leads to the old device's acid; an unknown
            // code, the device's own code or a wrong pass all give status 40 in a 200 reply.
            Device old = devices.get(changeCodes.get(p.getOrDefault("change_code", "")));
            if (old == null || old == d || !old.changePass.equals(p.get("change_pass"))) {
                return Reply.xml(200, response(t("status_code", "40")
                        + t("message", "パスワードまたは機種変更コードが正しくありません。")));
            }
            // A code works once: the old device's code and pass are cleared and its count raised,
            // so the old phone's next check sees it moved, while the new phone is shown the old
            // acid and the new count.
            changeCodes.remove(old.changeCode);
            old.changePass = "";
            old.changeCode = "";
            old.count++;
            shown = old;
            message = "機種変更が完了しました。";
        }
        // confirm changes nothing and shows this device's own acid, count, pass and code.
        return Reply.xml(200, response(t("status_code", "1") + t("message", message) + t("acid", shown.id)
                + t("registered_count", String.valueOf(shown.count)) + t("change_pass", shown.changePass)
                + t("change_code", shown.changeCode)));
    }

    // --- shopping API ----------------------------------------------------------------------------

    private Reply shopping(String method, Map<String, String> raw) {
        Map<String, String> p = new HashMap<>();
        // Shopping values are decoded with StandInServer.decode before use.
        for (Map.Entry<String, String> e : raw.entrySet()) p.put(e.getKey(), StandInServer.decode(e.getValue()));
        if (method.equals("yahoo_lookup_store_category")) {
            // page_key picks a category at any depth; without it, the top level of shopping.xml.
            Element parent = p.containsKey("page_key") ? find(shopping, "category", "key", p.get("page_key")) : shopping;
            if (parent == null) return shoppingMissing();
            StringBuilder children = new StringBuilder();
            for (Element c : kids(parent, "category")) {
                StringBuilder grand = new StringBuilder();
                for (Element g : kids(c, "category")) grand.append(el("Child", t("PageKey", a(g, "key")) + t("Title", a(g, "title"))));
                // HiddenPage defaults to "0", and a Children element appears only for categories
                // with subcategories.
                children.append(el("Child", t("PageKey", a(c, "key")) + t("Title", a(c, "title")) + t("PageType", "2")
                        + t("HiddenPage", a(c, "hidden").isEmpty() ? "0" : a(c, "hidden"))
                        + (grand.length() > 0 ? el("Children", grand) : "")));
            }
            return Reply.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + el("App", el("ResultSet", el("Result",
                    t("PageKey", p.getOrDefault("page_key", "index")) + el("Children", children)))));
        }
        List<Element> hits = new ArrayList<>();
        String query = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        for (Element it : kids(shopping, "item")) {
            int price = price(it);
            // itemsearch filters by a name containing query (an empty query matches all) and the
            // optional filters, with price bounds on the sale price when there is one; the other
            // methods take items whose category equals page_key.
            boolean ok = method.equals("yahoo_itemsearch")
                    ? a(it, "name").toLowerCase(Locale.ROOT).contains(query)
                    && (!p.containsKey("category_id") || a(it, "category").equals(p.get("category_id")))
                    && (!"1".equals(p.get("availability")) || parseInt(a(it, "stock"), 0) > 0)
                    && (!"1".equals(p.get("discount")) || parseInt(a(it, "sale_price"), 0) > 0)
                    && (!"1".equals(p.get("shipping")) || a(it, "ship_free").equals("1"))
                    && price >= parseInt(p.getOrDefault("price_from", ""), 0)
                    && price <= parseInt(p.getOrDefault("price_to", ""), Integer.MAX_VALUE)
                    : a(it, "category").equals(p.get("page_key"));
            if (ok) hits.add(it);
        }
        String sort = p.getOrDefault("sort", "-score");
        // The sort key drops a leading -, + or space, and - sorts descending; the default -score
        // puts the highest score first, and items without the key sort as 0.
        String key = sort.replaceFirst("^[-+ ]", "");
        // price sorts by price(), the price actually charged; other keys by their numeric
        // attribute.
        Comparator<Element> cmp = Comparator.comparingInt(it -> key.equals("price") ? price(it) : parseInt(a(it, key), 0));
        hits.sort(sort.startsWith("-") ? cmp.reversed() : cmp);
        // Page size from hits, else results, else 20.
        int size = parseInt(p.containsKey("hits") ? p.get("hits") : p.getOrDefault("results", "20"), 20);
        // itemsearch takes a 0-based offset, the others a 1-based start. Example: 45 hits, start
        // 41 and results 20 give offset 40 and items 41 to 45.
        int offset = method.equals("yahoo_itemsearch") ? parseInt(p.getOrDefault("offset", "0"), 0)
                : parseInt(p.getOrDefault("start", "1"), 1) - 1;
        // Both ends are clamped to the hit count, so an offset past the end gives an empty page.
        List<Element> page = hits.subList(Math.min(offset, hits.size()), Math.min(offset + size, hits.size()));
        StringBuilder items = new StringBuilder();
        if (method.equals("yahoo_itemsearch")) {
            for (Element it : page) {
                items.append(el("Hit", t("Name", a(it, "name")) + t("Price", a(it, "price")) + t("Url", a(it, "url"))
                        + el("PriceLabel", t("SalePrice", a(it, "sale_price"))) + el("Image", t("Medium", a(it, "image")))));
            }
            return Reply.xml(200, response(t("Query", p.getOrDefault("query", ""))
                    + "<ResultSet firstResultPosition=\"" + (offset + 1) + "\" totalResultsAvailable=\"" + hits.size()
                    + "\" totalResultsReturned=\"" + page.size() + "\">" + el("Result", items) + "</ResultSet>"));
        }
        if (method.equals("yahoo_lookup_store_category_items")) {
            // No matching item is a 400 for this method, unlike itemsearch.
            if (hits.isEmpty()) return shoppingMissing();
            for (Element it : page) {
                items.append(el("Result", t("PageKey", a(it, "code")) + t("Name", a(it, "name")) + t("Price", a(it, "price"))
                        + t("SalePrice", a(it, "sale_price")) + t("Image", a(it, "code") + ".jpg")));
            }
            // totalResultsReturned holds the full hit count here, and ReturnedResults the page
            // size.
            return Reply.xml(200, response("<ResultSet totalResultsReturned=\"" + hits.size() + "\" ReturnedResults=\""
                    + page.size() + "\">" + items + "</ResultSet>"));
        }
        return notFound();
    }

    private static int price(Element it) {
        // A sale_price above 0 wins, otherwise the list price; non-numeric values count as 0.
        int sale = parseInt(a(it, "sale_price"), 0);
        return sale > 0 ? sale : parseInt(a(it, "price"), 0);
    }

    private static Reply shoppingMissing() {
        return Reply.xml(400, response(t("status_code", "40") + t("message", "該当する商品がありません。")));
    }

    // --- NCMB installations ----------------------------------------------------------------------

    synchronized Reply ncmb(String method, String path, String query, Map<String, String> h, String body) throws Exception {
        Element keys = child(app, "ncmb");
        String appKey = h.get("X-NCMB-Application-Key"), stamp = h.get("X-NCMB-Timestamp"), sig = h.get("X-NCMB-Signature");
        // All three headers must be present and the application key must match app.xml's ncmb
        // element, or the reply is 401.
        if (appKey == null || stamp == null || sig == null || !appKey.equals(a(keys, "application_key"))) {
            return json(401, "{\"code\":\"E401002\",\"error\":\"Authentication error by header incorrect.\"}");
        }
        // Signature input: the query pairs plus four fixed pairs, sorted as strings and joined
        // with &, after the method, a fixed host name and the path, one per line; signed with
        // HMAC-SHA256 under client_key.
        List<String> parts = new ArrayList<>();
        if (query != null) parts.addAll(Arrays.asList(query.split("&")));
        parts.addAll(Arrays.asList("SignatureMethod=HmacSHA256", "SignatureVersion=2",
                "X-NCMB-Application-Key=" + appKey, "X-NCMB-Timestamp=" + stamp));
        Collections.sort(parts);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(StandInServer.utf8(a(keys, "client_key")), "HmacSHA256"));
        byte[] expected = mac.doFinal(StandInServer.utf8(method + "\nmb.api.cloud.calralix.com\n" + path + "\n" + String.join("&", parts)));
        // The signature header is decoded and trimmed, then must equal the Base64 of that HMAC.
        if (!Base64.getEncoder().encodeToString(expected).equals(StandInServer.decode(sig).trim())) {
            return json(401, "{\"code\":\"E401002\",\"error\":\"Authentication error by header incorrect.\"}");
        }
        // Only the installations collection, or one installation below it, is served; any other
        // path is 404.
        Matcher m = Pattern.compile("/2013-09-01/installations(?:/([^/]+))?").matcher(path);
        if (!m.matches()) return json(404, "{\"code\":\"E404001\",\"error\":\"No such application.\"}");
        String id = m.group(1), date = isoNow();
        String[] inst = id == null ? null : installations.get(id);
        // POST to the collection creates one; deviceToken and deviceType must both be non-empty
        // strings in the body.
        if (id == null && method.equals("POST")) {
            String token = jsonString(body, "deviceToken");
            if (token.isEmpty() || jsonString(body, "deviceType").isEmpty()) {
                return json(400, "{\"code\":\"E400002\",\"error\":\"deviceToken and deviceType are required.\"}");
            }
            // A token already held by another installation gives 409.
            for (String[] other : installations.values()) {
                if (other[0].equals(token)) return json(409, "{\"code\":\"E409001\",\"error\":\"deviceToken is duplication.\"}");
            }
            // The body is stored as sent, trimmed, with the token and the creation time.
            id = code(16);
            installations.put(id, new String[] {token, body.trim(), date});
            records("installations").add("POST " + id + " " + token);
            return json(201, "{\"objectId\":\"" + id + "\",\"createDate\":\"" + date + "\"}");
        }
        // Any other call needs an existing id: unknown ids, and the collection path with another
        // method, give 404.
        if (inst == null) return json(404, "{\"code\":\"E404001\",\"error\":\"No data available.\"}");
        switch (method) {
            case "GET":
                // Splices the stored body after objectId and createDate by dropping its opening
                // brace. Example: {"deviceType":"android"} becomes
                // {"objectId":…,"createDate":…,"deviceType":"android"}; a stored {} leaves
                // nothing, so the object is closed here.
                String obj = inst[1].replaceFirst("^\\{\\s*}?", "");
                return json(200, "{\"objectId\":\"" + id + "\",\"createDate\":\"" + inst[2] + "\"" + (obj.isEmpty() ? "}" : "," + obj));
            case "PUT":
                String token = jsonString(body, "deviceToken");
                // PUT replaces the stored body whole and keeps createDate, and keeps the old token
                // when the body has none.
                installations.put(id, new String[] {token.isEmpty() ? inst[0] : token, body.trim(), inst[2]});
                records("installations").add("PUT " + id + " " + installations.get(id)[0]);
                return json(200, "{\"updateDate\":\"" + date + "\"}");
            case "DELETE":
                installations.remove(id);
                records("installations").add("DELETE " + id + " " + inst[0]);
                // DELETE answers 200 with an empty body.
                return json(200, "");
            default:
                return json(405, "{\"code\":\"E405001\",\"error\":\"Method not allowed.\"}");
        }
    }

    private static String jsonString(String json, String key) {
        // The first "key": "value" pair found anywhere in the text, not only at the top level; a
        // value that is not a quoted string gives "".
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static Reply json(int status, String body) {
        return new Reply(status, "application/json", StandInServer.utf8(body));
    }

    private static String isoNow() {
        // UTC with milliseconds and a Z suffix.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // --- images ----------------------------------------------------------------------------------

    Reply image(String path) throws Exception {
        // Only the last path segment is used, looked up in the img folder; a name not ending in
        // .png is served as JPEG, and a missing file is an empty 404.
        File f = new File(new File(dir, "img"), path.replaceFirst("^.*/", ""));
        if (!f.isFile()) return new Reply(404, "text/plain", new byte[0]);
        return new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
    }

    // --- data and XML helpers --------------------------------------------------------------------

    private Element load(String name) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Only the root element is kept; its document stays reachable through getOwnerDocument,
        // which queuePush uses.
        return f.newDocumentBuilder().parse(new File(dir, name)).getDocumentElement();
    }

    static String a(Element e, String name) {
        // A null element reads as "", and DOM gives "" for a missing attribute, so missing
        // sections yield empty values instead of errors.
        return e == null ? "" : e.getAttribute(name);
    }

    /**
     * Direct children with that tag, in order, and none for a null parent; unlike find, it does
     * not search deeper.
     */
    static List<Element> kids(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        if (parent == null) return out;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) out.add((Element) n);
        }
        return out;
    }

    static Element child(Element parent, String tag) {
        List<Element> k = kids(parent, tag);
        return k.isEmpty() ? null : k.get(0);
    }

    /** The first element named tag anywhere under parent whose attribute equals value. */
    static Element find(Element parent, String tag, String attr, String value) {
        // Searches all descendants in document order; parent must not be null.
        List<Element> all = findAll(parent, tag, attr, value);
        return all.isEmpty() ? null : all.get(0);
    }

    static List<Element> findAll(Element parent, String tag, String attr, String value) {
        List<Element> out = new ArrayList<>();
        NodeList nl = parent.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) {
            if (((Element) nl.item(i)).getAttribute(attr).equals(value)) out.add((Element) nl.item(i));
        }
        return out;
    }

    /** Every attribute of e (except skip) as a child element of the same name. */
    static String fields(Element e, String... skip) {
        StringBuilder sb = new StringBuilder();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node at = attrs.item(i);
            // skip names attributes to leave out, usually ones sent separately or used for lookup.
            if (!Arrays.asList(skip).contains(at.getNodeName())) sb.append(t(at.getNodeName(), at.getNodeValue()));
        }
        return sb.toString();
    }

    /** The <img> children as img_list items. */
    static String imgList(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Element img : kids(e, "img")) sb.append(t("item", img.getTextContent()));
        return el("img_list", sb);
    }

    /** The <link title url> children as a link_list of items with the given tag names. */
    static String links(Element e, String item, String title, String url) {
        StringBuilder sb = new StringBuilder();
        for (Element l : kids(e, "link")) sb.append(el(item, t(title, a(l, "title")) + t(url, a(l, "url"))));
        return el("link_list", sb);
    }

    /** Element with text; always written with an end tag (the app's parsers skip <x/>). */
    static String t(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    /**
     * inner goes in as it is, so it must already be escaped markup.
     */
    static String el(String tag, CharSequence inner) {
        return "<" + tag + ">" + inner + "</" + tag + ">";
    }

    static String response(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + inner + "</response>";
    }

    /**
     * The success envelope: status_code 1 and an empty message, then inner.
     */
    private static Reply ok(String inner) {
        return Reply.xml(200, response(t("status_code", "1") + t("message", "") + inner));
    }

    static String esc(String s) {
        // Escapes &, < and > for element text, & first so the entities added after it are not
        // escaped again; null becomes "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "");
        // A missing or empty value is refused with code 40 naming the key.
        if (v.isEmpty()) throw new Refusal("40", key + " がありません。");
        return v;
    }

    static int parseInt(String s, int dflt) {
        try {
            // Trims first; null, empty or non-numeric text gives dflt. Example: " 12 " gives 12,
            // "12a" gives dflt.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static String now() {
        // Local time at fixed width, so text comparison orders times correctly; dates in the data
        // files must use this format.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String code(int n) {
        // 56 characters, without I, O, l, o, 0 or 1; each is drawn through SecureRandom.
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789abcdefghijkmnpqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
