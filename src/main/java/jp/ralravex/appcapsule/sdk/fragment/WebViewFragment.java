package jp.ralravex.appcapsule.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.WebOpenType;

/**
 * WEBVIEW page (12005xxx): asks web_view for the page's URL (url) and open type (type), then
 * shows the URL in a WebViewFragment2 inside this page, or hands it to the browser for type "1".
 */
public class WebViewFragment extends BaseRequestFragment {
    private RelativeLayout loadingOverlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_webview, container, false);
        loadingOverlay = (RelativeLayout) v.findViewById(IdRes.splash);
        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(IdRes.webViewFL) == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("page_number", arguments.getString("pageId"));
            requestContent(ApiMethod.web_view, params, loadingOverlay);
        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemLoaded(ACListItem item) {
        if (item == null || getActivity() == null) {
            return;
        }
        loadingOverlay.setVisibility(View.GONE);
        final String url = item.getCategory();
        if (WebOpenType.BROWSER_APP.getCode().equals(item.getRemark())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No installed app can open this link, so the tap is ignored.
            }
            // Outside a tab the page has nothing more to show, so its activity closes.
            if (!arguments.getBoolean("TAB")) {
                getActivity().finish();
            }
            return;
        }
        WebViewFragment2 page = WebViewFragment2.newInstance(arguments.getString("pageTitle"), url, false);
        page.getArguments().putBoolean("TAB", arguments.getBoolean("TAB"));
        getChildFragmentManager().beginTransaction().replace(IdRes.webViewFL, page).commit();
    }
}
