/*
 * Shows an EC page inside a PageContainerFragment under a custom action bar styled from page "0"
 * of the application's page data. The bar's text and background colors come from that page's
 * values under keys built with joinParams("1", ...), and the background falls back to white. The
 * public methods at the end pass bar requests from the EC fragments on to BaseActivity.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.ralravex.appcapsule.sdk.fragment.PageContainerFragment;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class PreviewActionBarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CapsuleApplication application = (CapsuleApplication) getApplication();
        // pageData has to be set before the color lookups below read its values.
        pageData = application.getPage("0");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout topView = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.ec_actionbar, null);

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setCustomView(topView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        String strTextColor = pageData.getValues().get(AppUtils.joinParams("1", ApiConstants.ContentParam.text_color));
        setTitleColor(strTextColor);


        String strBgColor = pageData.getValues().get(AppUtils.joinParams("1", ApiConstants.ContentParam.bg_color));
        // parseColor is given "#FFFFFF" as its fallback for the background color value.
        actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.parseColor(strBgColor,"#FFFFFF")));

        // The EC page the extras name (pageId EC1..EC5) goes in a page container, as in
        // BackButtonActivity; as primary navigation fragment it takes Back for its sub-pages.
        if (savedInstanceState == null) {
            PageContainerFragment page = new PageContainerFragment();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page)
                    .setPrimaryNavigationFragment(page).commit();
        }

    }

    // Names the EC fragments call for the bar members of BaseActivity.
    public void showBackButton() { addBackButton(); }

    public void setActionBarTitle(String title) { setTitle2(title); }

    /**
     * Refreshing the bar here only adds the back button.
     */
    public void updateActionBar() { showBackButton(); }
}
