/*
 * Shows one product: its title, its subtitle, an image pager with a page indicator built from the
 * item's tags, and link rows that open their URL in another app. The item comes from the item
 * argument or, when that is absent, from a list request made in onStart whose reply reaches
 * onListLoaded. Both paths end in showDetail, which fills views of the rootView created in
 * onCreateView and hides the splash overlay, so onCreateView must run first.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.CirclePageIndicator;
import jp.ralravex.appcapsule.sdk.view.ImagePagerAdapter;

public class ProductDetailFragment extends BaseRequestFragment {
    private ImagePagerAdapter imagePagerAdapter;

    private ViewGroup rootView;
    private ACListItem item;
    private RelativeLayout splashView;

    /**
     * All values go into the arguments Bundle. code becomes the itemId used to find the item in a
     * fetched list, and a null item makes onStart fetch the list.
     */
    public static ProductDetailFragment newInstance(String pageTitle, String pageId, String categoryId, String code, ACListItem item) {
        Bundle arguments = new Bundle();

        arguments.putParcelable("item", item);
        arguments.putString("pageTitle", pageTitle);
        arguments.putString("itemId", code);
        arguments.putString("categoryId", categoryId);
        arguments.putString("pageId", pageId);

        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * An empty itemId selects the first listed item. Otherwise the item whose code equals itemId
     * is shown. If no code matches, nothing is shown and the splash stays visible.
     */
    @Override
    public void onListLoaded(ACList list, ApiMethod apiMethod) {
        if (list == null || list.getItems() == null || list.getItems().size() == 0) return;

        String itemId = arguments.getString("itemId", "");

        if (itemId.equals("")) {
            item = list.getItems().get(0);
            showDetail();
            return;
        }

        for (ACListItem listItem : list.getItems()) {
            if (listItem.getCode().equals(itemId)) {
                // Storing the match under the item key lets onCreateView restore it on a later
                // view creation, and onStart then shows it without another request.
                arguments.putParcelable("item", listItem);
                item = listItem;
                showDetail();
                return;
            }
        }
    }

    public void showDetail() {
        TextView titleTv = (TextView) rootView.findViewById(AppResources.IdRes.titleTv);
        titleTv.setText(item.getTitle());

        TextView contentTv = (TextView) rootView.findViewById(AppResources.IdRes.contentTv);
        contentTv.setText(item.getSubtitle());

        final ViewPager vp = (ViewPager) rootView.findViewById(AppResources.IdRes.vp);
        // Three pages on each side of the current one are kept alive, so neighbouring images are
        // not rebuilt while swiping.
        vp.setOffscreenPageLimit(3);
        imagePagerAdapter = new ImagePagerAdapter(getActivity(), item.getTags(), new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        vp.setAdapter(imagePagerAdapter);
        CirclePageIndicator mIndicator = (CirclePageIndicator) rootView.findViewById(AppResources.IdRes.indicator);
        mIndicator.setViewPager(vp);

        // With no tags, the pager and the indicator are both hidden. With exactly one tag, the
        // pager shows but the indicator is hidden.
        if (item.getTags() == null || item.getTags().size() == 0) {
            vp.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
        } else if (item.getTags().size() == 1){
            mIndicator.setVisibility(View.GONE);
        }

        if (item.getEntries() != null && item.getEntries().size() != 0) {
            List<Bundle> entries = item.getEntries();

            LinearLayout linkLL = (LinearLayout) rootView.findViewById(AppResources.IdRes.contentListLL);
            linkLL.setVisibility(View.VISIBLE);
            // Old rows are removed first, because showDetail runs on every onStart with an item
            // and would otherwise append duplicates.
            linkLL.removeAllViews();

            int textSize = (int) getActivity().getResources().getDimension(AppResources.DimenIds.textsize14);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) getActivity().getResources().getDimension(AppResources.DimenIds.margin14dp);

            LinearLayout linkItem = null;
            for (Bundle bundle : entries) {
                String title = bundle.getString("title");

                // Rows stop at the first entry with a missing or empty title, so later entries are
                // not shown even if they have titles.
                if (title == null || title.equals("")) {
                    break;
                }
                linkItem = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list_link, null);
                // The entry Bundle is stored as the row's tag, so the shared linkClickListener can
                // read its url.
                linkItem.setTag(bundle);
                linkItem.setOnClickListener(linkClickListener);
                linkItem.setBackgroundResource(AppResources.DrawableIds.link_btn_waku);

                linkLL.addView(linkItem, layoutParams);

                TextView titleTv1 = (TextView) linkItem.findViewById(AppResources.IdRes.text1);
                titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                titleTv1.setText(title);

                ImageButton ic_link = (ImageButton)linkItem.findViewById(AppResources.IdRes.ic_link);
                // The link icon is tinted with iconColorTag5 from the base class.
                ic_link.setImageDrawable(DrawableHelper.tintDrawable(context, getResources().getDrawable(AppResources.DrawableIds.ic_link), iconColorTag5));
            }

            // Only the last row added has its divider drawable cleared; if no row was added,
            // linkItem is still null and this step is skipped.
            if (linkItem != null)
                linkItem.setDividerDrawable(null);
        }
        splashView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;

        item = arguments.getParcelable("item");

        rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_detail_product, container, false);
        splashView = (RelativeLayout) rootView.findViewById(AppResources.IdRes.splash);

        applyBackgroundToGroup(rootView);

        openPage(arguments.getString("pageTitle"));
        setTitleBar();

        applyTextColors(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActionBarActivity) getActivity()).showBackButton();

        // An item from the arguments or from an earlier load is shown at once. Otherwise a list is
        // fetched, with the splash as the progress view.
        if (item != null) {
            showDetail();
        } else {


            String pageId = arguments.getString("pageId");
            String categoryId = arguments.getString("categoryId");
            ApiMethod apiMethod;
            Map<String, String> params = null;
            // A non-empty pageId other than the APP_PRODUCT screen code selects product_list; a
            // null, empty or APP_PRODUCT pageId selects app_product_list. Both send the categoryId
            // argument as category_id.
            if (pageId != null && !pageId.equals("") && !pageId.equals(ApiConstants.ScreenId.APP_PRODUCT.getCode())) {
                apiMethod = ApiMethod.product_list;
                params = new HashMap<String, String>();
                params.put(ApiConstants.RequestParam.category_id.toString(), categoryId);

            } else {
                apiMethod = ApiMethod.app_product_list;
                params = new HashMap<String, String>();
                params.put(ApiConstants.RequestParam.category_id.toString(), categoryId);

            }

            requestListWithProgress(apiMethod, params, splashView);
        }
    }

    Bundle selectedLink;

    public View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            selectedLink = (Bundle) arg0.getTag();

            // A row whose entry has no url does nothing; a url that no installed app can open
            // raises ActivityNotFoundException, which is caught.
            String url = selectedLink.getString("url");
            if (url == null || url.equals("")) return;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(selectedLink.getString("url")));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this link, so the tap is ignored.
            }
        }
    };
}
