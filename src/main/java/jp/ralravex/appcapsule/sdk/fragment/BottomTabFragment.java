/*
 * Builds the app's bottom tab bar from the shared configuration page "0" and routes taps on it.
 * onAttach reads the bar colors and the icon, link and text lists into the parallel arrays titles,
 * iconNames and tabTags, so it must run before onCreateView, which adds one PageContainerFragment
 * per tag with an indicator from createTabView. onTabChanged stores ordinary tags in currentTab,
 * which onResume selects again, while tags with the WEBVIEW prefix open a separate activity
 * instead. Tapping the already selected tab clears that tab's back stack, and showTabPage lets
 * other code switch tabs and then open a page inside the chosen tab.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

/**
 * ボトムタブ
 */
public class BottomTabFragment extends BaseRequestFragment implements TabHost.OnTabChangeListener {

    /**
     * Parallel arrays indexed by tab position, all filled in onAttach; iconNames stays null when
     * the configuration has no icon list, which makes every tab use the text-only layout.
     */
    private String[] titles;
    private String[] iconNames;
    private String[] tabTags;
    private FragmentTabHost tabHost;
    private ViewGroup container;

    /**
     * textColor6 and selectColor get defaults in onAttach; bgColor6 is left as read and only gets
     * a fallback when parsed in onCreateView.
     */
    private String textColor6, bgColor6;

    private String selectColor;
    /**
     * Last tag that was not a webview tag; starts at home and is selected again in onResume.
     */
    private String currentTab = ApiConstants.ScreenId.MENU_TAB_HOME.getCode(); // 選択中のタブ
    private LazyMaps appData;
    /**
     * Position of the webview tab found in onTabChanged, read later by the posted runnable to pick
     * its title and tag.
     */
    int selectedIndex = 0;

    /**
     * ボトムタブのアイテムのView作成
     */
    public LinearLayout createTabView(int i) {
        LinearLayout tabIndicator;

        // With an icon name for this position the icon layout is used; an empty name keeps that
        // layout and its padding but sets no drawable.
        if (iconNames != null && iconNames[i] != null) {
            tabIndicator = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab1, null);
            ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tabIconIv);
            if (!iconNames[i].equals("")) {
                // The icon and the title in the code below get the same two colors in the same
                // order, so both follow the tab state alike.
                icon.setImageDrawable(DrawableHelper.createSelectorDrawable(getActivity(),
                        iconNames[i], selectColor, textColor6));
            }
            int padding = getResources().getDimensionPixelSize(R.dimen.margin4dp);
            icon.setPadding(padding, padding, padding, padding);

        } else {
            tabIndicator = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_tab2, null);
        }

        TextView title = (TextView) tabIndicator.findViewById(R.id.tabTitleTv);
        title.setText(titles[i]);
        title.setTextColor(DrawableHelper.createColorStateList(selectColor, textColor6));
        return tabIndicator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // All bar settings come from page "0", under keys built by joining "2" with the parameter
        // name.
        appData = ((CapsuleApplication) activity.getApplication()).getPage("0");

        bgColor6 = appData.getValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.bg_color));
        selectColor = appData.getValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.select_color));
        textColor6 = appData.getValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.color));

        String[] iconList6 = AppUtils.toSortedArray(appData.getNestedValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.img_list)));
        String[] linkList6 = AppUtils.toSortedArray(appData.getNestedValues().get(
                AppUtils.joinParams("2", ApiConstants.ContentParam.link_list)));
        String[] textList6 = AppUtils.toSortedArray(appData.getNestedValues().get(
                AppUtils.joinParams("2",
                        ApiConstants.ContentParam.text_list)));

        // Missing or empty colors fall back to "#000000" for the selected state and "#ffffff" for
        // text.
        if (selectColor == null || selectColor.equals("")) {
            selectColor = "#000000";
        }

        if (textColor6 == null || textColor6.equals("")) {
            textColor6 = "#ffffff";
        }

        // More than four links gives a fixed five-tab bar: home, the first three configured
        // entries, then the "その他" tab. For example, six links give tabs home, link 0, link 1, link
        // 2 and MENU_TAB_OTEHR, and links 3 to 5 are reachable only through that tab, which is
        // where showTabPage sends tags it does not find.
        boolean otherLink = linkList6.length > 4;

        if (otherLink) {
            titles = new String[5];
            titles[0] = "ホーム";
            titles[1] = textList6[0];
            titles[2] = textList6[1];
            titles[3] = textList6[2];
            titles[4] = "その他";

            // Icons are set only when the icon list is non-empty; home and the last tab use fixed
            // icon names.
            if (iconList6 != null && iconList6.length != 0) {
                iconNames = new String[5];
                iconNames[0] = "ic_home.png";
                iconNames[1] = iconList6[0];
                iconNames[2] = iconList6[1];
                iconNames[3] = iconList6[2];
                iconNames[4] = "ic_menu.png";
            }

            tabTags = new String[5];
            tabTags[0] = ApiConstants.ScreenId.MENU_TAB_HOME.getCode();
            tabTags[1] = linkList6[0];
            tabTags[2] = linkList6[1];
            tabTags[3] = linkList6[2];
            tabTags[4] = ApiConstants.ScreenId.MENU_TAB_OTEHR.getCode();

        } else {
            // One tab per text entry plus home at position 0, so three texts give four tabs;
            // linkList6 and iconList6 are read at the same index i, so they need at least as many
            // entries as textList6.
            titles = new String[textList6.length + 1];
            titles[0] = "ホーム";

            if (iconList6 != null && iconList6.length != 0) {
                iconNames = new String[textList6.length + 1];
                iconNames[0] = "ic_home.png";
            }

            tabTags = new String[textList6.length + 1];
            tabTags[0] = ApiConstants.ScreenId.MENU_TAB_HOME.getCode();

            for (int i = 0; i < textList6.length; i++) {
                titles[i + 1] = textList6[i];
                tabTags[i + 1] = linkList6[i];
                if (iconNames != null) {
                    iconNames[i + 1] = iconList6[i];
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container the fragment shows no view and no tab host is created.
        if (container == null) {
            return null;
        }

        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_menu_tab_bottom, container, false);

        tabHost = (FragmentTabHost) this.container.findViewById(android.R.id.tabhost);

        // setup must come before addTab; tab pages go into the child fragment manager under their
        // tags, which is how the touch listener and showTabPage find them with findFragmentByTag.
        tabHost.setup(getActivity(), getChildFragmentManager(),
                android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        // "#FFFFFF" is the fallback handed to parseColor for bgColor6.
        tabHost.getTabWidget().setBackgroundColor(AppUtils.parseColor(bgColor6, "#FFFFFF"));
        for (int i = 0; i < titles.length; i++) {
            Bundle args = new Bundle();
            // Each page receives its tag as pageId, its title and the TAB flag; the same tag names
            // the tab spec.
            args.putString("pageId", tabTags[i]);
            args.putString("pageTitle", titles[i]);
            args.putBoolean("TAB", true);
            tabHost.addTab(tabHost.newTabSpec(tabTags[i]).setIndicator(createTabView(i)), PageContainerFragment.class, args);
        }
        tabHost.setOnTabChangedListener(this);

        // One indicator view per added tab, so index i matches tabTags[i].
        int childCount = tabHost.getTabWidget().getChildCount();

        for (int i = 0; i < childCount; i++) {
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a release on the tab that is already current is consumed: the fragment
                    // under the current tag is treated as a NavigationFragment and its back stack
                    // cleared. Returning true keeps the tab host from acting on that touch; every
                    // other touch returns false and switches tabs as usual.
                    if (event.getAction() == MotionEvent.ACTION_UP && v.equals(tabHost.getCurrentTabView())) {
                        String currentTag = tabHost.getCurrentTabTag();
                        NavigationFragment nf = (NavigationFragment) getChildFragmentManager().findFragmentByTag(
                                currentTag);
                        nf.clearBackStack();
                        return true;
                    }
                    return false;
                }
            });
        }

        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this getTabHost returns null.
        tabHost = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because webview tabs never update currentTab, returning from the activity they open puts
        // the bar back on the last ordinary tab.
        tabHost.setCurrentTabByTag(currentTab);
    }

    public FragmentTabHost getTabHost() {
        return this.tabHost;
    }

    public String[] getTabTags() {
        return this.tabTags;
    }

    @Override
    public void onTabChanged(String tabId) {

        // A tag failing isValidStatusCode only raises a dialog; the change is still handled below.
        if (!AppUtils.isValidStatusCode(tabId)) {
            DialogHelper.showTextDialog(getActivity(), "", getString(R.string.dialog_msg_newcontent), null);
        }

        // Tags longer than five characters whose first five match the WEBVIEW code open an
        // activity; the launch is posted so it runs after the current change finishes, and the
        // early return leaves currentTab unchanged.
        if (tabId.length() > 5 && tabId.substring(0, 5).equals(ApiConstants.ScreenId.WEBVIEW.getCode())) {
            for (int i = 0; i < tabTags.length; i++) {
                if (tabId.equals(tabTags[i])) {
                    selectedIndex = i;
                    break;
                }
            }
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("pageTitle", titles[selectedIndex]);
                    bundle.putString("pageId", tabTags[selectedIndex]);
                    // The activity class is looked up by the name "WebviewActivity" and opens with
                    // a push-up transition.
                    Intent intent = new Intent(getActivity(), AppUtils.loadClassByName(getActivity(), "WebviewActivity"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.none);
                }
            });
            return;
        }

        currentTab = tabId;
    }

    /**
     * A pageNumber that is one of the tab tags selects that tab, and if it also carries the
     * GROUP_FOLDER prefix the group list in that tab is asked to open parentId and destName; other
     * tab tags stop after the selection. Any other pageNumber selects the MENU_TAB_OTEHR tab,
     * whose menu fragment opens the page by id.
     */
    public void showTabPage(final String pageNumber, final String parentId, final String destName) {
        Handler handler;
        Runnable runnable;
        if (Arrays.asList(tabTags).contains(pageNumber)) {
            tabHost.setCurrentTabByTag(pageNumber);

            if (pageNumber.length() > 5 && pageNumber.substring(0, 5).equals(ApiConstants.ScreenId.GROUP_FOLDER.getCode())) {
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs after a delay, so it stops if the fragment has been
                        // detached by then.
                        if (!isAdded()) return;
                        PageContainerFragment pageContainerFragment = (PageContainerFragment) getChildFragmentManager().findFragmentByTag(pageNumber);
                        if (pageContainerFragment == null) {
                            return;
                        }

                        // The group list sits in the tab's PageContainerFragment under the same
                        // tag as the tab.
                        GroupListFragment groupListFragment = (GroupListFragment) pageContainerFragment.getChildFragmentManager()
                                .findFragmentByTag(pageNumber);
                        if (groupListFragment == null) {
                            return;
                        }
                        groupListFragment.openPage(parentId, destName);
                    }
                };
            } else {
                return;
            }
        } else {
            // Tags not in the bar, such as links past the third in a five-tab bar, go through the
            // MENU_TAB_OTEHR tab.
            tabHost.setCurrentTabByTag(ApiConstants.ScreenId.MENU_TAB_OTEHR.getCode());

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    PageContainerFragment pageContainerFragment = (PageContainerFragment) getChildFragmentManager()
                            .findFragmentByTag(ApiConstants.ScreenId.MENU_TAB_OTEHR.getCode());
                    if (pageContainerFragment == null) {
                        return;
                    }

                    OthersMenuFragment othersFragment = (OthersMenuFragment) pageContainerFragment
                            .getChildFragmentManager().findFragmentByTag(ApiConstants.ScreenId.MENU_TAB_OTEHR.getCode());
                    if (othersFragment == null) {
                        return;
                    }

                    othersFragment.openPageById(pageNumber, parentId, destName);
                }
            };
        }
        // Both runnables run 500 ms later and do nothing if the tab page has been left or the
        // fragments are not found by then.
        handler.postDelayed(runnable, 500);
    }
}
