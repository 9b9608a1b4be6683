/*
 * Shows one web page in a fragment chosen from the launching intent's pageId extra. An empty or
 * missing id gets the simple web view, and the link-list screen code gets WebViewFragment2 built
 * from pageTitle and url_key. Any other id gets WebViewFragment with all extras.
 */
package jp.ralravex.appcapsule.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.ralravex.appcapsule.sdk.fragment.SimpleWebViewFragment;
import jp.ralravex.appcapsule.sdk.fragment.WebViewFragment;
import jp.ralravex.appcapsule.sdk.fragment.WebViewFragment2;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;

public class ContentActivity extends MainActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = getIntent().getExtras();
        final String pageId = b.getString("pageId");
        Fragment f = null;
        if (pageId == null || pageId.equals("")) {
            f = new SimpleWebViewFragment();
            f.setArguments(getIntent().getExtras());
        } else if (pageId.equals(ApiConstants.ScreenId.LINK_LIST.getCode())) {
            f = WebViewFragment2.newInstance(b.getString("pageTitle"), b.getString("url_key"), false);
        } else {
            f = new WebViewFragment();
            f.setArguments(getIntent().getExtras());
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the attached one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
        addBackButton();
        setTitle2(b.getString("pageTitle"));
        setActionBarBackground(naviBgColor);
        setTitleColor(naviTextColor);
    }
    
}
