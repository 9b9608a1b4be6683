/*
 * Builds a custom action bar view and offers methods that fragments call to change it. These add
 * or remove a settings button, and a set of navigation names forward to bar methods inherited from
 * BaseActivity. It also routes activity results. Scan results with RESULT_OK are re-sent as
 * broadcasts whose action starts with the package name. Two request codes are passed to a child
 * fragment of the topmost fragment, and every other result goes to the superclass.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import jp.ralravex.appcapsule.sdk.fragment.FavoriteShopSelectFragment;
import jp.ralravex.appcapsule.sdk.fragment.ShopMapFragment;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.SquareImageButton;

public class MainActionBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout becomes the bar's custom view. addSettingButton and
        // removeSettingButton find their container inside it, so onCreate must have run first.
        RelativeLayout actionbarLayout = (RelativeLayout) inflator.inflate(
                AppResources.LayoutRes.ac_actionbar, null);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public void addSettingButton() {
        RelativeLayout rightRL = (RelativeLayout)getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarRightRl);
        // The lookup by id keeps repeated calls to a single settings button, and
        // removeSettingButton depends on the same id.
        SquareImageButton btSetting = (SquareImageButton) rightRL.findViewById(AppResources.IdRes.btn_setting);

        if (btSetting == null) {
            btSetting = new SquareImageButton(this);
            btSetting.setId(AppResources.IdRes.btn_setting);
            // The icon is tinted with naviTextColor, a field inherited from BaseActivity, so it
            // matches the bar text color.
            btSetting.setImageDrawable(DrawableHelper.tintResourceDrawable(this, AppResources.DrawableIds.ic_set, naviTextColor));

            btSetting.setAdjustViewBounds(true);
            btSetting.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The theme's selectableItemBackground gives the button touch feedback; the TypedArray
            // is recycled once the drawable has been read.
            TypedArray typedArray = obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            Drawable drawableFromTheme = typedArray.getDrawable(0);
            typedArray.recycle();
            btSetting.setBackgroundDrawable(drawableFromTheme);

            btSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ContentActivity is resolved by name and gets a fixed page title together
                    // with the SETTING screen code.
                    Bundle bundle = new Bundle();
                    bundle.putString("pageTitle", "設定");
                    bundle.putString("pageId", ApiConstants.ScreenId.SETTING.getCode());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MainActionBarActivity.this, AppUtils.loadClassByName(MainActionBarActivity.this, "ContentActivity"));
                    startActivity(intent);
                }
            });
            // The button wraps its width and fills the height of the right container.
            rightRL.addView(btSetting, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    public void removeSettingButton() {
        RelativeLayout rightRL = (RelativeLayout)getActionBar().getCustomView().findViewById(AppResources.IdRes.actionbarRightRl);
        SquareImageButton btSetting = (SquareImageButton) rightRL.findViewById(AppResources.IdRes.btn_setting);
        if (btSetting != null) {
            rightRL.removeView(btSetting);
        }
    }

    // Names the fragments call for the bar members of BaseActivity.
    public void setNaviTitle(String title) { setTitle2(title); }

    public void setNaviTextColor(String color) { setTitleColor(color); }

    public void setNaviBgColor(String color) { setActionBarBackground(color); }

    /**
     * The current logo is cleared before loadLogo is asked for the new one.
     */
    public void setNaviBgImage(String url) { clearLogo(); loadLogo(url); }

    /** A section without an image shows its text title, so a section logo is taken away. */
    public void updateNaviBar() { clearLogo(); }

    public void showBackButton() { addBackButton(); }

    /** Home-style bar, without a back button. */
    public void resetActionBar() { removeBackButton(); }

    // A page started outside a tab gets the back button.
    public void setupActionBar() { showBackButton(); }

    /**
     * This and the following entry points all do the same as showBackButton; they exist as
     * separate names for their callers.
     */
    public void updateActionBar() { showBackButton(); }

    public void refreshActionBar() { showBackButton(); }

    public void setupNonTabPage() { showBackButton(); }

    public void onSubPageStart() { showBackButton(); }

    public void onPageResumed() { showBackButton(); }

    public void onFragmentStart() { showBackButton(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are acted on only with RESULT_OK, and data must carry extras. A cancelled
        // scan under 12007 or 12013 falls through to the final branch.
        if (resultCode == RESULT_OK && requestCode == 12007) {
            String scanResult = data.getExtras().getString("CODE_TEXT");
            // The broadcast action is built from the package name, and the scanned text is passed
            // on under the same CODE_TEXT key.
            Intent intent = new Intent(getPackageName()+".STAMP_QRCODE");
            intent.putExtra("CODE_TEXT", scanResult);
            sendBroadcast(intent);

        } else if (resultCode == RESULT_OK && requestCode == 12013) {
            String scanResult = data.getExtras().getString("CODE_TEXT");
            String scanResultFormat = data.getExtras().getString("CODE_FORMAT");
            // Barcode results also pass on the format under CODE_FORMAT.
            Intent intent = new Intent(getPackageName()+".POINTCARD_BARCODE");
            intent.putExtra("CODE_TEXT", scanResult);
            intent.putExtra("CODE_FORMAT", scanResultFormat);
            sendBroadcast(intent);

        } else if (requestCode == 20012) { // forward the result to the child fragment of the topmost fragment
            // super runs first. The forwarding below happens whatever the resultCode is, so the
            // fragment also sees cancellations.
            super.onActivityResult(requestCode, resultCode, data);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                // The last fragment in the manager's list is taken as the topmost, and its child
                // is looked up by the screen code used as its tag.
                Fragment upperFragment = fragments.get(fragments.size() - 1);
                FavoriteShopSelectFragment locationFragment = (FavoriteShopSelectFragment) upperFragment.getChildFragmentManager().findFragmentByTag(ApiConstants.ScreenId.FAVORITE_SHOP.getCode());
                if (locationFragment != null) {
                    locationFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 20022) { // forward the result to the child fragment of the topmost fragment
            super.onActivityResult(requestCode, resultCode, data);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                Fragment upperFragment = fragments.get(fragments.size() - 1);
                // Same routing as above, but for the map fragment under the SHOP_SEARCH_MAP tag.
                ShopMapFragment locationFragment = (ShopMapFragment) upperFragment.getChildFragmentManager().findFragmentByTag(ApiConstants.ScreenId.SHOP_SEARCH_MAP.getCode());
                if (locationFragment != null) {
                    locationFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
