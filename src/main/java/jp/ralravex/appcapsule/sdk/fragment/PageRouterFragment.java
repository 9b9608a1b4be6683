/*
 * Turns page identifiers into the Fragment that shows each page, and runs a Volley request queue
 * tied to the fragment lifecycle; NavigationFragment and PageContainerFragment build on it.
 * createFragment first sends push-notification bundles to createNotificationFragment. Otherwise it
 * matches pageType against ScreenId codes, either exactly or by its first five characters. For
 * shop, group-folder and point-card pages it consults lists cached in CapsuleApplication and falls
 * back to a loading fragment when they are absent. onCreate reads the push settings and the stored
 * acid and registered count, and the pause, resume and start callbacks stop and restart the queue.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryList;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

/**
 * ページルーター
 *
 */
public class PageRouterFragment extends Fragment {

    /**
     * The queue is created in onCreate, has every request cancelled and is stopped in onPause, and
     * is restarted in onStart, where it is recreated if it is null, or in onResume after a pause
     * without a stop.
     */
    private RequestQueue requestQueue;
    /**
     * True from the moment onPause stops the queue until the next start in onStart or onResume.
     */
    private boolean queueStopped;
    /**
     * Push settings taken from CapsuleApplication in onCreate; null before then.
     */
    private ContentInfo appInfo;

    /**
     * The stored "acid" preference, read in onCreate, or "" when none has been saved.
     */
    public String acId;
    /**
     * The stored "registered_count" preference as a string, or "1" when none has been saved.
     */
    public String registeredCount;


    /**
     * ページタイプに基づいたFragmentを生成
     */
    public Fragment createPageFragment(String pageType, Bundle arg) {
        // Delegates unchanged, so both entry points route the same way.
        return createFragment(pageType, arg);
    }

    /**
     * Sets arg as the new fragment's arguments, and may first add "shopId" or "cardId" to it, so a
     * caller that passes a shared Bundle sees those keys afterwards. pageType must be non-null on
     * the normal path, because every branch calls a method on it.
     */
    public Fragment createFragment(String pageType, Bundle arg) {
        // The two-argument getString returns "" for a missing value and for a null one, so the
        // comparisons below need no null check.
        String notificationLandingType = arg.getString("notificationLandingType", "");
        // For example, "shop_list" goes to createNotificationFragment, while "menu_top",
        // "content_top" or "" fall through to routing by pageType.
        if(!notificationLandingType.equals("") &&
                !notificationLandingType.equals("menu_top") &&
                !notificationLandingType.equals("content_top")) {
            return createNotificationFragment(arg);
        }

        Fragment fragment = null;

        // Matches are tried in this order and the first one wins; the "EC" ids are compared as
        // literals, not through ScreenId.
        if(pageType.equals("EC1")) {
            fragment = new ECHomeFragment();
        } else if(pageType.equals("EC2")) {
            fragment = new ProductSearchFragment2();
        } else if(pageType.equals("EC3")) {
            fragment = new CategoryListFragment();
        } else if(pageType.equals("EC4")) {
            fragment = new BlankFragment();
        } else if(pageType.equals("EC5")) {
            fragment = new SettingsFragment2();
        } else if(pageType.equals(ScreenId.MENU_TAB_HOME.getCode())) {
            fragment = new HomeTabFragment();
        } else if(pageType.equals(ScreenId.MENU_TAB_OTEHR.getCode())) {
            fragment = new OthersMenuFragment();
        } else if(pageType.equals(ScreenId.FREECONTENT.getCode())) {
            fragment = new FreeContentFragment();
        } else if(pageType.equals(ScreenId.NOTICE.getCode())) {
            fragment = new NoticeListFragment();
        } else if(pageType.equals(ScreenId.NOTICE_DETAIL.getCode())) {
            fragment = new NoticeDetailFragment();
        } else if(pageType.equals(ScreenId.PRODUCT.getCode()) ||
                pageType.equals(ScreenId.GALLERY.getCode()) ||
                pageType.equals(ScreenId.SHOP_COUPON.getCode()) ||
                pageType.equals(ScreenId.SHOP_NOTICE.getCode())) {

            // These four shop page types depend on the application's current category list, which
            // is checked before any shop list; the cast requires the application to be a
            // CapsuleApplication.
            ShopCategoryList categoryList = ((CapsuleApplication) getActivity().getApplication()).getCurrentShopCategoryList();

            // shopCategoryListが無い場合
            if(categoryList == null || categoryList.getStatusCode().equals("40")) {
                // A missing category list, or status code "40", shows the loading fragment and
                // returns at once with arg as its arguments.
                fragment = new ShopLoadFragment();
                fragment.setArguments(arg);
                return fragment;
            } else if(categoryList.getCategoryMode().equals("1")) {
                // Category mode "1" shows the category fragment before any shop is considered.
                fragment = new ShopCategoryFragment();
                fragment.setArguments(arg);
                return fragment;
            }

            ShopList shopList = ((CapsuleApplication) getActivity().getApplication()).getCurrentShopList();
            if(shopList != null) {
                List<ShopListItem> shopListItems = shopList.getShops();
                // 店舗が1件の場合は店舗ごとの画面を直接表示
                if(shopListItems != null && shopListItems.size() == 1) {
                    // For example, a list holding one shop puts that shop's id under "shopId" and
                    // opens the matching per-shop fragment; zero, two or more shops, or a null
                    // shops list, open ShopListFragment instead.
                    arg.putString("shopId", shopListItems.get(0).getShopId());

                    if(pageType.equals(ScreenId.PRODUCT.getCode())) {
                        fragment = new ProductListFragment();
                    } else if(pageType.equals(ScreenId.GALLERY.getCode())) {
                        fragment = new GalleryListFragment();
                    } else if(pageType.equals(ScreenId.SHOP_COUPON.getCode())) {
                        fragment = new CouponListFragment();
                    } else if(pageType.equals(ScreenId.SHOP_NOTICE.getCode())) {
                        fragment = new NoticeListFragment();
                    } else {
                        return fragment;
                    }
                } else {
                    fragment = new ShopListFragment();
                }
                fragment.setArguments(arg);
                return fragment;
            } else {
                // With no current shop list, ShopListFragment is still chosen and given arg.
                fragment = new ShopListFragment();
                fragment.setArguments(arg);
                return fragment;
            }
        } else if(pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.SHOPINFO.getCode())) {
            // Lists passed in the arguments take precedence; the application's cache, looked up by
            // the full pageType, is used only when the argument is missing.
            ShopCategoryList shopCategoryList = arg.getParcelable("shop_category_list");
            if(shopCategoryList == null) {
                shopCategoryList = ((CapsuleApplication) getActivity().getApplication()).getShopCategoryList(pageType);
            }
            // A category list found in neither place shows the loading fragment, which receives
            // arg at the end of the method.
            if(shopCategoryList == null) {
                fragment = new ShopLoadFragment();
            } else if(shopCategoryList.getCategoryMode().equals("1")) {
                fragment = new ShopCategoryFragment();
            } else {
                ShopList shopList = arg.getParcelable("shop_list");
                if(shopList == null) {
                    shopList = ((CapsuleApplication) getActivity().getApplication()).getShopList(pageType);
                }
                // Returns early with ShopListFragment when no shop list is found; every other
                // choice in this branch gets arg at the end of the method.
                if(shopList == null) {
                    fragment = new ShopListFragment();
                    fragment.setArguments(arg);
                    return fragment;
                }
                // Inside a group tab the list is shown even for a single shop; elsewhere one shop
                // opens ShopInfoFragment directly, with its id under "shopId".
                if(arg.getBoolean("isInGroupTab", false)) {
                    fragment = new ShopListFragment();
                } else {
                    if(shopList.getShops() != null && shopList.getShops().size() == 1) {
                        arg.putString("shopId", shopList.getShops().get(0).getShopId());
                        fragment = new ShopInfoFragment();
                    } else {
                        fragment = new ShopListFragment();
                    }
                }
            }
        } else if(pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.WEBVIEW.getCode())) {
            // Any pageType whose first five characters equal the WEBVIEW code opens a web view;
            // the length test keeps substring from failing on short ids and needs at least one
            // character after the prefix.
            fragment = new WebViewFragment();
        } else if(pageType.equals(ScreenId.COUPON.getCode())) {
            fragment = new CouponListFragment();
        } else if(pageType.equals(ScreenId.COUPON_DETAIL.getCode())) {
            fragment = new CouponDetailFragment();
        } else if(pageType.equals(ScreenId.SETTING.getCode())) {
            fragment = new SettingFragment();
        } else if(pageType.equals(ScreenId.STAMP.getCode())) {
            fragment = new StampCardFragment();
        } else if(pageType.equals(ScreenId.STAMP_GUIDE.getCode())) {
            fragment = new StampGuideFragment();
        } else if(pageType.equals(ScreenId.RESERVE.getCode())) {
            fragment = new ReserveCalendarFragment();
        } else if(pageType.equals(ScreenId.FAQ.getCode())) {
            fragment = new FaqListFragment();
        } else if(pageType.equals(ScreenId.GALLERY_DETAIL.getCode())) {
            fragment = new GalleryFragment();
        } else if(pageType.equals(ScreenId.NOTIFICATION.getCode())) {
            fragment = new NotificationListFragment();
        } else if(pageType.equals(ScreenId.PALLET.getCode())) {
            fragment = new PalletWebFragment();
        } else if(pageType.equals(ScreenId.APP_PRODUCT.getCode())) {
            fragment = new ProductListFragment();
            // APP_PRODUCT and APP_GALLERY reuse the fragments of the shop pages, but with an empty
            // "shopId".
            arg.putString("shopId", "");
        } else if(pageType.equals(ScreenId.APP_GALLERY.getCode())) {
            fragment = new GalleryListFragment();
            arg.putString("shopId", "");
        } else if(pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.GROUP_FOLDER.getCode())) {
            fragment = new GroupListFragment();
        } else if(pageType.equals(ScreenId.USER_ELEMENTS.getCode())) {
            fragment = new UserElementsFragment();
        } else if(pageType.equals(ScreenId.FAVORITE_SHOP.getCode())) {
            fragment = new FavoriteShopSelectFragment();
        } else if(pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.GROUP_FOLDER_TAB.getCode())) {
            // The tab page needs a group folder cached under this pageType; until the application
            // holds one, the loading fragment is shown.
            if(((CapsuleApplication) getActivity().getApplication()).getGroupFolder(pageType) == null) {
                fragment = new ShopLoadFragment();
            } else {
                fragment = new GroupTabFragment();
            }
        } else if(pageType.equals(ScreenId.SHOP_DETAIL.getCode())) {
            fragment = new ShopInfoFragment();
        } else if(pageType.equals(ScreenId.SHOP_SEARCH_WORD.getCode())) {
            fragment = new ShopSearchFragment();
        } else if(pageType.equals(ScreenId.SHOP_SEARCH_MAP.getCode())) {
            fragment = new ShopMapFragment();
        } else if(pageType.equals(ScreenId.LINK_LIST.getCode())) {
            fragment = new LinkListFragment();
        } else if(pageType.equals(ScreenId.POINT_CARD.getCode())) {
            PointCardList pointCardList = ((CapsuleApplication) getActivity().getApplication()).getPointCardList();
            // A null list or null cards show the loading screen; zero cards show the (empty) list, which
            // ends its loading. A single card skips the list and opens that card's detail via its "card_id".
            if(pointCardList == null || pointCardList.getCards() == null) {
                fragment = new ShopLoadFragment();
            } else if(pointCardList.getCards().size() == 1) {
                arg.putString("cardId", pointCardList.getCards().get(0).getString("card_id"));
                fragment = new PointCardDetailFragment();
            } else {
                fragment = new PointCardListFragment();
            }
        } else if(pageType.equals(ScreenId.SLIDE_MENU_TAB.getCode())) {
            fragment = new GroupTabFragment2();
        } else if(pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.MENU_SLIDE.getCode())) {
            fragment = new SlideHomeFragment();
        } else if(pageType.equals(ScreenId.PASS_CODE.getCode())) {
            fragment = new PassCodeFragment();
        } else if(pageType.equals(ScreenId.APPLIST_SETTING.getCode())) {
            fragment = new SettingsFragment();
        } else {
            // Any id that matches none of the branches gets the blank placeholder page.
            fragment = new BlankFragment();
        }

        // Every branch that did not return early hands arg to its fragment here.
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Push通知用のFragmentを生成
     */
    public Fragment createNotificationFragment(Bundle bundle) {
        // Stays null, and is returned as null, when the landing type or the page type matches none
        // of the branches below.
        Fragment fragment = null;

        // pageType must be present for the three landing types that compare it; "shop_list" only
        // copies it.
        String pageType = bundle.getString("notificationPageId");
        String itemType = bundle.getString("notificationLandingType");

        if(itemType.equals("shop_list")) {
            // Builds fresh arguments for the list from the notification keys instead of passing
            // the notification bundle on.
            Bundle shopListArgs = new Bundle();
            shopListArgs.putString("pageId", bundle.getString("notificationPageId"));
            shopListArgs.putString("pageTitle", bundle.getString("notificationPageTitle"));
            shopListArgs.putString("categoryId", bundle.getString("notificationAreaId"));
            shopListArgs.putString("pageTitle", bundle.getString("notificationPageTitle"));
            fragment = new ShopListFragment();
            fragment.setArguments(shopListArgs);
        } else if(itemType.equals("shop_category")) {
            // Each per-shop list is built through its newInstance with the page id, the title,
            // null and the notification's shop id.
            if(pageType.equals(ScreenId.PRODUCT.getCode())) {
                fragment = ProductListFragment.newInstance(bundle.getString("notificationPageId"),
                                                           bundle.getString("notificationPageTitle"),
                                                           null,
                                                           bundle.getString("notificationShopId"));
            } else if(pageType.equals(ScreenId.GALLERY.getCode())) {
                fragment = GalleryListFragment.newInstance(bundle.getString("notificationPageId"),
                                                           bundle.getString("notificationPageTitle"),
                                                           null,
                                                           bundle.getString("notificationShopId"));
            } else if(pageType.equals(ScreenId.SHOP_COUPON.getCode())) {
                fragment = CouponListFragment.newInstance(bundle.getString("notificationPageId"),
                                                          bundle.getString("notificationPageTitle"),
                                                          null,
                                                          bundle.getString("notificationShopId"));
            } else if(pageType.equals(ScreenId.SHOP_NOTICE.getCode())) {
                fragment = NoticeListFragment.newInstance(bundle.getString("notificationPageId"),
                                                          bundle.getString("notificationPageTitle"),
                                                          null,
                                                          bundle.getString("notificationShopId"));
            }
        } else if(itemType.equals("category_detail")) {
            // Category detail accepts either the shop code or the APP_ code of a page and passes
            // the notification's category id.
            if(pageType.equals(ScreenId.PRODUCT.getCode()) || pageType.equals(ScreenId.APP_PRODUCT.getCode())) {
                fragment = ProductListFragment2.newInstance(bundle.getString("notificationPageId"),
                                                           bundle.getString("notificationPageTitle"),
                                                           null,
                                                           bundle.getString("notificationCategoryId"));
            } else if(pageType.equals(ScreenId.GALLERY.getCode()) || pageType.equals(ScreenId.APP_GALLERY.getCode())) {
                fragment = GalleryGridFragment.newInstance(bundle.getString("notificationPageId"),
                                                           bundle.getString("notificationPageTitle"),
                                                           null,
                                                           bundle.getString("notificationCategoryId"));
            }
        } else if(itemType.equals("item_detail")) {
            // Shop-info ids are matched by their first five characters, and here the shop id is
            // passed first and the page id last.
            if(pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.SHOPINFO.getCode())) {
                fragment = ShopInfoFragment.newInstance(bundle.getString("notificationShopId"),
                                                        bundle.getString("notificationPageTitle"),
                                                        null,
                                                        bundle.getString("notificationPageId"));

            } else if(pageType.equals(ScreenId.COUPON.getCode()) || pageType.equals(ScreenId.SHOP_COUPON.getCode())) {
                // An optional list item carried in the notification bundle; getParcelable returns
                // null when it is absent.
                ACListItem listItem = bundle.getParcelable("listItem");
                fragment = CouponDetailFragment.newInstance(bundle.getString("notificationPageId"),
                                                            bundle.getString("notificationPageTitle"),
                                                            listItem,
                                                            bundle.getString("notificationItemId"),
                                                            bundle.getString("notificationShopId"),
                                                            bundle.getString("couponUseType"));
            } else if(pageType.equals(ScreenId.GALLERY.getCode()) || pageType.equals(ScreenId.APP_GALLERY.getCode())) {
                fragment = GalleryFragment.newInstance(bundle.getString("notificationPageId"),
                                                       bundle.getString("notificationCategoryId"),
                                                       bundle.getString("notificationItemId"),
                                                       null);
            } else if(pageType.equals(ScreenId.PRODUCT.getCode()) || pageType.equals(ScreenId.APP_PRODUCT.getCode())) {
                fragment = ProductDetailFragment.newInstance(bundle.getString("notificationPageTitle"),
                                                             bundle.getString("notificationPageId"),
                                                             bundle.getString("notificationCategoryId"),
                                                             bundle.getString("notificationItemId"),
                                                             null);
            } else if(pageType.equals(ScreenId.NOTICE.getCode()) || pageType.equals(ScreenId.SHOP_NOTICE.getCode())) {
                ACListItem listItem = bundle.getParcelable("listItem");
                fragment = NoticeDetailFragment.newInstance(bundle.getString("notificationPageId"),
                                                            bundle.getString("notificationPageTitle"),
                                                            bundle.getString("notificationItemId"),
                                                            bundle.getString("notificationShopId"),
                                                            listItem);
            } else if(pageType.equals(ScreenId.POINT_CARD.getCode())) {
                fragment = PointCardDetailFragment.newInstance(bundle.getString("notificationPageTitle"),
                                                               bundle.getString("notificationItemId"));
            } else if(pageType.equals(ScreenId.FAQ.getCode())) {
                fragment = FaqDetailFragment.newInstance(bundle.getString("notificationPageTitle"),
                                                         bundle.getString("notificationItemId"),
                                                         (ACListItem) null);
            }
        }

        // With the landing type removed, a later createFragment call on this same Bundle routes by
        // pageId instead of opening the notification target again. PageContainerFragment's
        // pageArgs, which it later saves, is one such Bundle.
        bundle.remove("notificationLandingType");
        bundle.remove("notificationPageId");
        bundle.remove("notificationAreaId");
        bundle.remove("notificationCategoryId");
        bundle.remove("notificationShopId");
        bundle.remove("notificationItemId");

        return fragment;
    }

    public ContentInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Null until onCreate has run.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Needs onCreate to have created the queue first.
     */
    protected void startRequestQueue() {
        requestQueue.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts here require the app's Application class to be CapsuleApplication.
        appInfo = ((CapsuleApplication) getActivity().getApplicationContext()).getPushSettings();
        // Volley.newRequestQueue starts the queue it returns; onStart then starts it again.
        requestQueue = Volley.newRequestQueue(getActivity());

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        acId = sharedPrefs.getString("acid", "");
        registeredCount = sharedPrefs.getString("registered_count", "1");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(requestQueue != null) {
            requestQueue.cancelAll(AppUtils.acceptAllFilter);
            requestQueue.stop();
            // Tells onResume that the queue still needs a restart if onStart has not already done
            // it.
            queueStopped = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a queue that onPause stopped and onStart did not restart: start() first stops the
        // dispatchers, which would break a request added in onStart.
        if(requestQueue != null && queueStopped) {
            requestQueue.start();
            queueStopped = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.start();
        queueStopped = false;
    }
}
