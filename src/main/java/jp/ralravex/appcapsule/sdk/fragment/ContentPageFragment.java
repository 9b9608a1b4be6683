/*
 * Picks, from a loaded group folder list, the folder whose content_page_number equals the value
 * given to setPageNumber, and opens it through openContentOrActivity. It also passes a flag that
 * is true only when tabId is the home menu tab code. setPageNumber must be called before folders
 * arrive, because the match compares against pageNumber directly. While the fragment is started,
 * it asks the hosting MainActionBarActivity to add a setting button, and it removes the button on
 * stop.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;

import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;

public class ContentPageFragment extends BaseRequestFragment {

    String pageNumber;
    public String tabId = "";

    @Override
    public void onGroupFolderLoaded(GroupFolder list) {
        if (list == null || list.getFolders() == null) return;
        for (Bundle folder : list.getFolders()) {
            String _pageNumber = folder.getString("content_page_number");
            String titlePage = folder.getString("content_name");
            // Only the first matching folder is opened; the return skips any later folder with the
            // same page number.
            if (pageNumber.equals(_pageNumber)) {
                openContentOrActivity(_pageNumber, titlePage, tabId.equals(ApiConstants.ScreenId.MENU_TAB_HOME.getCode()));
                return;
            }
        }
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        MainActionBarActivity activity = (MainActionBarActivity) getActivity();
        activity.addSettingButton();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        MainActionBarActivity activity = (MainActionBarActivity) getActivity();
        activity.removeSettingButton();
    }
}
