/*
 * Hosts one content page in a fragment tagged CONTENT and adds a close button to the action bar's
 * custom view. onCreate forwards pages whose pageId starts with EC to PreviewActionBarActivity.
 * Otherwise it adds a PageContainerFragment built from the intent extras. onBackPressed reads the
 * same pageId extra and ignores the key for some pages. For the rest, it lets the content fragment
 * handle the key before falling back to the superclass.
 */
package jp.ralravex.appcapsule.sdk;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.ralravex.appcapsule.sdk.beacon.BeaconActivity;
import jp.ralravex.appcapsule.sdk.fragment.GroupTabFragment;
import jp.ralravex.appcapsule.sdk.fragment.NavigationFragment;
import jp.ralravex.appcapsule.sdk.fragment.PageContainerFragment;
import jp.ralravex.appcapsule.sdk.fragment.UserElementsFragment;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

public class BackButtonActivity extends BeaconActivity {

    /**
     * Tag shared by onCreate, which adds the content fragment under it, and onBackPressed, which
     * looks that fragment up again.
     */
    final String contentTag = "CONTENT";

    /**
     * Call only once the action bar has a custom view that is a RelativeLayout, since the button
     * is added to it by cast; a non-null fragment must be a UserElementsFragment.
     */
    public void addBackButton(final Fragment fragment) {
        ImageButton ibClose = new ImageButton(this);
        ibClose.setId(AppResources.IdRes.btn_back);

        String textColor = naviTextColor;
        ibClose.setImageDrawable(DrawableHelper.tintResourceDrawable(this, AppResources.DrawableIds.ic_close, textColor));

        ibClose.setAdjustViewBounds(true);
        ibClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Resolves the theme's selectableItemBackground so the button shows the standard touch
        // feedback; the TypedArray is recycled once the drawable has been read from it.
        TypedArray a = obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
        Drawable buttonDrawable = a.getDrawable(0);
        a.recycle();
        ibClose.setBackgroundDrawable(buttonDrawable);

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a fragment, a tap on close is passed to it as a skip request instead of
                // closing the activity.
                if(fragment != null) {
                    ((UserElementsFragment)fragment).requestSkipAction(ApiConstants.ApiMethod.push_user_elements, false);
                }else {
                    finish();
                    overridePendingTransition(AppResources.AnimIds.none, AppResources.AnimIds.push_up_out);
                }
            }
        });

        // The button wraps the icon's width, fills the bar's height and sits at its right edge,
        // vertically centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout)getActionBar().getCustomView()).addView(ibClose, params);
    }

    @Override
    public void onBackPressed() {
        // Requires intent extras; a missing pageId is read as an empty string.
        String pageId = getIntent().getExtras().getString("pageId","");
        // these pages are not closed by the back key
        if (Boolean.valueOf(getIntent().getExtras().getBoolean("isShowInLauncher", false)) == true
                && (pageId.equals(ApiConstants.ScreenId.USER_ELEMENTS.getCode())
                || pageId.equals(ApiConstants.ScreenId.PASS_CODE.getCode()))) {
            return;
        }
        // The favourite shop page never reacts to the back key, whatever isShowInLauncher says.
        if (pageId.equals(ApiConstants.ScreenId.FAVORITE_SHOP.getCode())) {
            return;
        }

        boolean processed = false;
        // Group folder tab pages carry a pageId longer than five characters whose first five equal
        // that screen code. The tab fragment is looked up in the navigation fragment's child
        // manager under the full pageId. A pageId of exactly five characters takes the else
        // branch.
        if(pageId.length() > 5 && pageId.substring(0, 5).equals(ApiConstants.ScreenId.GROUP_FOLDER_TAB.getCode())) {
            try{
                GroupTabFragment gft = (GroupTabFragment)((NavigationFragment)getSupportFragmentManager().findFragmentByTag(contentTag)).getChildFragmentManager().findFragmentByTag(pageId);
                processed = gft.handleBackPress();
            }catch(ClassCastException e) {
                // the tagged fragment is not a group tab; fall back to the default handling
            }
        }else {
            NavigationFragment navigationFragment = ((NavigationFragment)getSupportFragmentManager().findFragmentByTag(contentTag));
            // The fragment's own back stack is popped first; only when nothing was popped does the
            // activity itself go back.
            processed = navigationFragment.popBackStackIfAny();
        }
        if(processed == false) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EC pages cast their host to PreviewActionBarActivity: hand them to it.
        if (getIntent().getExtras().getString("pageId", "").startsWith("EC")) {
            startActivity(new Intent(this, PreviewActionBarActivity.class).putExtras(getIntent()));
            finish();
            return;
        }

        // On recreation the restored fragment already occupies the content view, so a second one
        // is not added.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            PageContainerFragment pageContainerFragment = (PageContainerFragment)getSupportFragmentManager().findFragmentByTag(contentTag);
            if (pageContainerFragment == null) {
                pageContainerFragment = new PageContainerFragment();
            }
            pageContainerFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, pageContainerFragment, contentTag)
            .commit();
        }
        // Runs on both first creation and recreation, but not for forwarded EC pages, which return
        // earlier.
        afterCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        afterStart();
    }
}
