/*
 * Shows a free-content page: a title, body text and swipeable images whose URLs come from the
 * item's tags. onCreateView builds the views, an image pager with no URLs yet, and its dot
 * indicator. onStart takes the item from the arguments and binds it, or requests freecontents with
 * the loading overlay up. onListItemLoaded keeps and binds the response and saves it into the
 * arguments, so a later onStart binds it without another request.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.CirclePageIndicator;
import jp.ralravex.appcapsule.sdk.view.ImagePagerAdapter;

public class FreeContentFragment extends BaseRequestFragment {
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private TextView titleView;
    private TextView contentView;

    private ACListItem item;
    private RelativeLayout loadingOverlay;
    
    private ImagePagerAdapter pagerAdapter;

    @Override
    public void onListItemLoaded(ACListItem object) {
        if (object == null) {
            return;
        }

        item = object;
        bindItem();

        arguments.putParcelable("item", object);
    }

    /**
     * The overlay is hidden first, so it comes down even when the item has no images.
     */
    public void bindItem() {
        loadingOverlay.setVisibility(View.GONE);

        titleView.setText(item.getTitle());

        contentView.setText(item.getSubtitle());

        // With 0 tags both the pager and the dots are hidden; with 1 tag only the dots are, since
        // a single page needs no indicator; with 2 or more both stay as they were.
        if (item.getTags() == null || item.getTags().size() == 0) {
            pager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }  else {
            if (item.getTags().size() == 1) {
                indicator.setVisibility(View.GONE);
            }
        }
        
        // The tag list becomes the pager's image URLs, and the notify makes the pager rebuild its
        // pages.
        pagerAdapter.setUrls(item.getTags());
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_freecontent, container, false);

        titleView = (TextView) rootView.findViewById(IdRes.titleTv);
        // The title color is parsed from textColorTag2, which this class does not set itself.
        titleView.setTextColor(AppUtils.parseColorValue(this.textColorTag2));
        contentView = (TextView) rootView.findViewById(IdRes.contentTv);

        pager = (ViewPager) rootView.findViewById(IdRes.vp);
        
        // Keeps up to 3 pages on each side of the current one alive, so nearby images are not
        // reloaded while swiping.
        pager.setOffscreenPageLimit(3);

        // Starts with no URLs; bindItem fills them in once the item is known.
        pagerAdapter = new ImagePagerAdapter(getActivity(), null, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        pager.setAdapter(pagerAdapter);

        indicator = (CirclePageIndicator) rootView.findViewById(IdRes.indicator);
        indicator.setViewPager(pager);

        loadingOverlay = (RelativeLayout) rootView.findViewById(IdRes.splash);

        applyBackgroundToGroup(rootView);
        
        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start, so an item saved by onListItemLoaded is bound without a new
        // request.
        item = (ACListItem) arguments.getParcelable("item");

        if (item == null) {
            requestContent(ApiMethod.freecontents, null, loadingOverlay);
        } else {
            bindItem();
        }

        // only when not shown inside a tab
        Boolean isTab = arguments.getBoolean("TAB");
        if (isTab == null || isTab == false) {
            ((MainActionBarActivity) getActivity()).showBackButton();
        }
    }

}
