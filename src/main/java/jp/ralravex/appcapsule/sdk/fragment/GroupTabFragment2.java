/*
 * Builds a tab host with one tab per page in the root page config "0" under prefix "3", each
 * hosting a PageContainerFragment and colored from this screen's own config. onAttach reads page
 * ids, titles and shop ids into parallel arrays, and onCreateView turns them into per-tab bundles
 * through setupTabs. When favorite-shop sorting is on and the application holds no bundles yet,
 * onStart requests the favorite list. onFavoriteShopListLoaded moves favorited shops to the front,
 * stores the reordered bundles on the application and asks the parent PageContainerFragment to
 * load again, and a later onAttach reads that stored order. More than four tabs put the strip in a
 * horizontal scroller with a one-time guide overlay.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MenuActivity;
import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.FavoriteShopList;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;

/**
 * タブ２の実装
 */
public class GroupTabFragment2 extends ContentPageFragment {
    /**
     * Set up in onCreateView with the child fragment manager and cleared in onDestroy; setupTabs
     * and both listeners read it.
     */
    private FragmentTabHost tabHost;

    /**
     * Stays null unless setupScrollableTabs ran, so the tab-change listener scrolls only when
     * there are more than four tabs.
     */
    private HorizontalScrollView tabScrollView;
    private TabWidget tabWidget;

    private ViewGroup contentView;

    private LazyMaps menuData;

    /**
     * Parallel arrays from the root page config, where index i of each describes the same tab; the
     * favorite sort reorders all three together.
     */
    private String[] pageIds;
    private String[] pageTitles;
    private String[] shopIds;

    /**
     * Screen code used both as this fragment's tab id and as the key of its own page config.
     */
    private String tabKey = ScreenId.MENU_TAB.getCode();
    private String textColor5;
    private String selectColor;
    private String bgColor5;

    /**
     * Tag of the tab being left, whose NavigationFragment back stack is cleared when another tab
     * is touched; set to the first tab in setupTabs and updated on each tab change.
     */
    private String currentPageId;

    private int tabCount;

    /**
     * One Bundle per tab holding pageId, pageTitle and shopId; null until onAttach takes the
     * application's stored order or setupTabs builds the default order.
     */
    private List<Bundle> tabBundles;

    /**
     * Config flag where "1" means favorite shops move to the front; onAttach resets it to "0" once
     * a stored order exists, so onStart sends no further request.
     */
    private String sortFavoriteShop = "0";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        super.setTabId(tabKey);

        menuData = ((CapsuleApplication) activity.getApplication()).getPage(tabKey);
        applyConfig(menuData);

        // Tabs come from the root page "0", while colors, tab count and the sort flag come from
        // this screen's menuData.
        LazyMaps rootMenu = ((CapsuleApplication) activity.getApplication()).getPage("0");
        pageIds = AppUtils.toSortedArray(rootMenu.getNestedValues().get(
                AppUtils.appendParam("3", ContentParam.page_list)));
        pageTitles = AppUtils.toSortedArray(rootMenu.getNestedValues().get(
                AppUtils.appendParam("3", ContentParam.text_list)));

        textColor5 = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.color));
        selectColor = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.select_color));
        bgColor5 = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.bg_color));

        String tabCountText = menuData.getValues().get(AppUtils.appendParam("3", ContentParam.tab_count));
        // A missing or empty count gives 0; any other non-numeric text makes parseInt throw
        // NumberFormatException.
        tabCount = tabCountText != null && !tabCountText.equals("") ? Integer.parseInt(tabCountText) : 0;
        sortFavoriteShop = menuData.getValues().get(
                AppUtils.appendParam("3", ContentParam.is_sort_favorite_shop));
        // An empty stored list skips this branch and leaves the flag "1"; onStart then sees a
        // non-null list and does not request again.
        if ("1".equals(sortFavoriteShop)) {
            List<Bundle> bundles = ((CapsuleApplication) getActivity().getApplication()).getBundles();
            if (bundles != null && bundles.size() != 0) {
                sortFavoriteShop = "0";
                tabBundles = bundles;
            }
        }
        shopIds = AppUtils.toSortedArray(rootMenu.getNestedValues().get(
                AppUtils.appendParam("3", ContentParam.shop_id_list)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(LayoutRes.fragment_group_folder_tab, container, false);

        tabHost = (FragmentTabHost) contentView.findViewById(android.R.id.tabhost);

        // setup must run before any addTab; using the child fragment manager nests each tab's
        // fragment inside this one.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        // "#FFFFFF" is passed as the fallback color for the tab strip background.
        tabHost.getTabWidget().setBackgroundColor(AppUtils.parseColor(bgColor5, "#FFFFFF"));

        // Needs the arrays from onAttach and the inflated contentView, which setupScrollableTabs
        // searches for the guide overlay.
        setupTabs();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabHost = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        openTopOrSection();
        ((MenuActivity) getActivity()).onFragmentStarted();
        // Requests only when sorting is on, the root config gave shop ids and no order, not even
        // an empty one, is stored on the application.
        if ("1".equals(sortFavoriteShop) && shopIds != null
                && ((CapsuleApplication) getActivity().getApplication()).getBundles() == null) {
            Log.v("taro", "---------request requestFavoriteShop");
            requestFavoriteShopList(ApiMethod.favorite_shop__get_list, null, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFavoriteShopListLoaded(ApiMethod method, FavoriteShopList favoriteShopList) {
        // An empty or missing server list stores nothing, so a later onStart can request again.
        if (favoriteShopList == null || favoriteShopList.getShops() == null
                || favoriteShopList.getShops().size() == 0) {
            return;
        }
        List<ShopListItem> servershops = favoriteShopList.getShops();
        List<String> tempIds = new ArrayList<String>();
        // filter shopIds from serverFav shops
        for (int i = 0; i < servershops.size(); i++) {
            // Collects, in server order, each shop flagged "1" that is also among this tab set's
            // shopIds; favorites outside that set are dropped.
            if (servershops.get(i).getFavoriteFlag().equals("1")) {
                // filter in shop list
                for (int j = 0; j < shopIds.length; j++) {
                    if (shopIds[j].equals(servershops.get(i).getShopId())) {
                        tempIds.add(servershops.get(i).getShopId());
                        break;
                    }
                }
            }
        }

        // 当 tempIds 为空时 显示普通tab布局;
        if (tempIds.size() != 0) {
            // 不管有没有收藏 也要显示所有的tab；收藏的显示在 ahead；
            for (int i = 0; i < shopIds.length; i++) {
                // Appends the remaining shops in config order. Example: shopIds [A, B, C] with
                // server favorites [C, A] give [C, A], then [C, A, B].
                if (!tempIds.contains(shopIds[i])) {
                    tempIds.add(shopIds[i]);
                }
            }
            // 根据tempIds 重新排位;
            String[] tempPageIds = new String[pageIds.length];
            String[] tempPageTitles = new String[pageTitles.length];
            String[] tempShopIds = new String[shopIds.length];
            for (int i = 0; i < tempIds.size(); i++) {
                for (int j = 0; j < shopIds.length; j++) {

                    if (tempIds.get(i).equals(shopIds[j])) {
                        tempPageIds[i] = pageIds[j];
                        tempPageTitles[i] = pageTitles[j];
                        tempShopIds[i] = shopIds[j];
                        break;
                    }
                }

            }
            // The new order is stored on the application and the parent container loads the page
            // again with this fragment's arguments. When no favorite matched, the else branch
            // stores an empty list instead, which onStart treats as already requested and onAttach
            // as no stored order.
            tabBundles = createTabBundles(tempPageIds, tempPageTitles, tempShopIds);
            ((CapsuleApplication) getActivity().getApplication()).setBundles(tabBundles);
            ((PageContainerFragment) getParentFragment()).loadPage(arguments);
        } else {
            ((CapsuleApplication) getActivity().getApplication()).setBundles(new ArrayList<Bundle>());// set the
                                                                                                     // transition mark;
        }
    }

    /**
     * 該当タブのコンテンツを作成して返す。
     */
    public LinearLayout createTabView(String tabText) {
        // Indicator is inflated with no parent; the underline color is built from selectColor and
        // a fully transparent color, and the title's ColorStateList from selectColor and
        // textColor5, so both follow the tab's state.
        LinearLayout tabIndicator = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                LayoutRes.item_tab3, null);

        View line = tabIndicator.findViewById(IdRes.line);
        Drawable lineDrawable = DrawableHelper.createColorSelector(selectColor, "#00000000");
        line.setBackgroundDrawable(lineDrawable);

        TextView tabwiget = (TextView) tabIndicator.findViewById(IdRes.tabTitleTv);
        tabwiget.setText(tabText);

        ColorStateList textColor = DrawableHelper.createColorStateList(selectColor, textColor5);
        tabwiget.setTextColor(textColor);
        return tabIndicator;
    }

    public void setupTabs() {
        // Keeps the stored favorite order taken in onAttach; otherwise uses the config order.
        if (tabBundles == null) {
            tabBundles = createTabBundles(pageIds, pageTitles, shopIds);
        }
        // create scrollable tab widget if there are more than 4 tabs
        if (tabBundles.size() > 4) {
            setupScrollableTabs();

        }
        TabWidget tabs = tabHost.getTabWidget();
        int width = getActivity().getResources().getDimensionPixelSize(DimenIds.tabwidget_width);
        for (int i = 0; i < tabBundles.size(); i++) {
            // Each tab gets its own args Bundle, and shopId is not passed on. The pageId is the
            // tab spec tag, so it is also the fragment tag looked up through currentPageId and the
            // tabId given to the change listener.
            String pageId = tabBundles.get(i).getString("pageId");
            String pageTitle = tabBundles.get(i).getString("pageTitle");
            Bundle args = new Bundle();
            args.putString("pageId", pageId);
            args.putString("pageTitle", pageTitle);
            args.putBoolean("isInGroupTab", true);

            // tab mark:
            args.putBoolean("TAB", true);
            if (i == 0) {
                currentPageId = pageId;
            }
            tabHost.addTab(
                    tabHost.newTabSpec(pageId).setIndicator(createTabView(pageTitle)),
                    PageContainerFragment.class, args);
        }
        // Runs after every addTab, so each indicator already exists as a child of the TabWidget.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View view = tabs.getChildAt(i);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching a tab other than the current one clears the back stack of the page
                    // being left; returning false lets the normal tab selection still happen.
                    if (v != tabHost.getCurrentTabView()) {
                        NavigationFragment nav = (NavigationFragment) getChildFragmentManager().findFragmentByTag(
                                currentPageId);
                        if (nav != null) {
                            nav.clearBackStack();
                        }
                    }
                    return false;
                }
            });
            if (tabBundles.size() > 4) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
            }

        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // An invalid page id still switches the tab but also shows the new-content dialog.
                boolean isValid = AppUtils.isValidStatusCode(tabId);
                if (!isValid) {
                    DialogHelper.showTextDialog(
                            getActivity(), "",
                            getString(StringRes.dialog_msg_newcontent), null);
                }
                currentPageId = tabId;

                // scroll the tab strip so that the current tab is centered
                if (tabScrollView != null) {
                    View currTabView = tabHost.getCurrentTabView();

                    // Centers the tab in the strip. Example: a 1080 px strip and a tab at left
                    // 1500 with width 300 give 1500 - (1080 - 300) / 2 = 1110.
                    int scrollPos = currTabView.getLeft() - (tabScrollView.getWidth() - currTabView.getWidth()) / 2;
                    tabScrollView.smoothScrollTo(scrollPos, 0);

                }
            }
        });
    }

    /**
     * Bundle i takes index i of each array, so all three need at least tempPageIds.length entries.
     */
    public List<Bundle> createTabBundles(String[] tempPageIds, String[] tempPageTitles, String[] tempShopIds) {
        List<Bundle> tempBundles = new ArrayList<Bundle>();
        for (int i = 0; i < tempPageIds.length; i++) {
            Bundle temp = new Bundle();
            temp.putString("pageId", tempPageIds[i]);
            temp.putString("pageTitle", tempPageTitles[i]);
            temp.putString("shopId", tempShopIds[i]);
            tempBundles.add(temp);
        }
        return tempBundles;
    }

    /**
     * タブウィジェットを横スクロールビューに入れ、初回のみガイドを表示する。
     */
    public void setupScrollableTabs() {

        // Moves the TabWidget out of its LinearLayout parent into a new HorizontalScrollView added
        // at index 0, so the strip stays above the parent's other children.
        tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        LinearLayout parent = ((LinearLayout) tabWidget.getParent());
        tabScrollView = new HorizontalScrollView(context);
        tabScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(tabScrollView, 0);
        parent.removeView(tabWidget);
        tabScrollView.addView(tabWidget);
        tabScrollView.setHorizontalScrollBarEnabled(false);

        // The guide flag lives in shared preferences, so the overlay appears on each build until
        // the user taps it once, across launches.
        final SharedPreferences prefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME,
                0);
        final boolean isShowedGroupTabGuide = prefs.getBoolean(
                "isShowedGroupTabGuide", false);

        if (!isShowedGroupTabGuide) {
            // group tab guidance:
            final RelativeLayout guideLayout = (RelativeLayout) contentView.findViewById(IdRes.guideRL);
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setClickable(true);

            guideLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    prefs.edit().putBoolean("isShowedGroupTabGuide", true).commit();
                }
            });
        }
    }
}
