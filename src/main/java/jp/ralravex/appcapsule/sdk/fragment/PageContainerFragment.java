/*
 * Hosts one page chosen from its arguments inside the containerFL view and loads further pages in
 * its place. The arguments Bundle is kept in pageArgs and saved under "bunde_key", and on
 * recreation it is read back from there. onActivityCreated shows the page from it once per
 * instance, and loadPage replaces the current page with one built from new parameters through
 * createFragment and showFragment.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;

public class PageContainerFragment extends NavigationFragment {

    private Boolean initialized = false;
    private Bundle pageArgs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container, no view is made and no arguments are read.
        if (container == null)
            return null;

        this.pageArgs = (savedInstanceState != null ? savedInstanceState.getBundle("bunde_key") : getArguments());
        return inflater.inflate(AppResources.LayoutRes.fragment_container, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("bunde_key", this.pageArgs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is not saved, so an instance recreated from saved state shows its page again
        // from the restored arguments.
        if (!this.initialized) {
            showPageFromArgs();
            this.initialized = true;
        }
    }

    public void showPageFromArgs() {
        String pageType = this.pageArgs.getString("pageId");

        Boolean tab = this.pageArgs.getBoolean("TAB");
        Boolean slide = Boolean.valueOf(this.pageArgs.getBoolean("SLIDE", false));
        Boolean isInGroupTab = this.pageArgs.getBoolean("isInGroupTab", false);

        // スライド・グループタブ以外のタブ内WEBVIEWページはpageIdを空にする
        if(!slide && !isInGroupTab && tab && pageType.length() > 5 && (pageType.substring(0, 5)).equals(ScreenId.WEBVIEW.getCode())) {
            // The emptied value both selects the fragment and serves as its tag, so showFragment
            // adds the page untagged.
            pageType = "";
        }

        showFragment(createFragment(pageType, this.pageArgs), AppResources.IdRes.containerFL, pageType, false);
    }

    public void loadPage(Bundle params) {
        // Drops the top stacked page first, so each load replaces the previously stacked page
        // instead of adding a further entry.
        popBackStackIfAny();

        final String pageType = params.getString("pageId");
        final Fragment fragment = createFragment(pageType, params);

        Boolean willStack = true;
        int layoutId = AppResources.IdRes.containerFL;
        int fragmentSize = getChildFragmentManager().getFragments().size();

        // When the child manager reports exactly one fragment, the replace gets no back-stack
        // entry and no back button; with any other count it is stacked.
        if (fragmentSize == 1) {
            willStack = false;
        }

        showFragment(fragment, layoutId, pageType, willStack);
    }
}
