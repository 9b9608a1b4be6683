/*
 * Shows one notice, either passed in as a parcelable ACListItem or fetched from the topics API,
 * with its title, date, body text, optional image and a list of tappable links. newInstance packs
 * everything into the arguments bundle. onCreateView reads back any item and builds the layout.
 * onStart then shows the item at once, or requests a list whose result arrives in onListLoaded.
 * showItem fills the views and hides the splash view, so the splash stays visible until an item is
 * found.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.ACNetworkImageView1;

public class NoticeDetailFragment extends BaseRequestFragment {
    private ACListItem item;
    private ViewGroup rootView;
    private RelativeLayout splashView;

    /**
     * Any of the strings may be empty. onStart uses groupId and shopId to choose which API to
     * call, and onListLoaded uses id to pick the item from the result.
     */
    public static NoticeDetailFragment newInstance(String groupId, String title, String id, String shopId, ACListItem item) {
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putString("pageTitle", title);
        args.putString("itemId", id);
        args.putString("shopId", shopId);
        args.putString("pageId", groupId);
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each entry Bundle supplies link_url and an optional link_title. Example: an entry with url
     * "u" and no title shows "u" as its text, while an entry with an empty url gets no view at
     * all.
     */
    private void addLinkViews() {
        if (item.getEntries() == null || item.getEntries().size() == 0) {
            return;
        }

        LinearLayout linkListLayout = (LinearLayout) rootView.findViewById(IdRes.contentListLL);
        linkListLayout.setVisibility(View.VISIBLE);
        // showItem runs on every onStart, so the old link views are cleared to keep them from
        // being added twice.
        linkListLayout.removeAllViews();

        int textSize = (int) getActivity().getResources().getDimension(DimenIds.textsize14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int paddingTop = (int) getActivity().getResources().getDimension(DimenIds.margin14dp);
        params.topMargin = paddingTop;

        for (Bundle entry : item.getEntries()) {
            String title = (String) entry.get("link_title");
            String url = (String) entry.get("link_url");
            if (url == null || url.length() == 0) {
                continue;
            }
            if (title == null && url != null) {
                title = url;
            }

            LinearLayout linkView = (LinearLayout) LinearLayout.inflate(getActivity(), LayoutRes.item_list_link, null);
            // The entry Bundle is stored as the tag so the shared linkClickListener can read the
            // URL of whichever link was tapped.
            linkView.setTag(entry);
            linkView.setOnClickListener(linkClickListener);
            linkView.setBackgroundResource(DrawableIds.link_btn_waku);
            TextView textView = ((TextView) linkView.findViewById(IdRes.text1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(title);
            ((ImageButton) linkView.findViewById(IdRes.ic_link)).setImageDrawable(DrawableHelper.tintDrawable(context, getResources().getDrawable(DrawableIds.ic_link), iconColor));
            linkListLayout.addView(linkView, params);
        }
    }

    /**
     * Set on each link tap to the tapped entry's Bundle.
     */
    Bundle lastClickedLink;
    public View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickedLink = (Bundle) v.getTag();
            String url = (String) lastClickedLink.get("link_url");
            if (url != null && !url.equals("")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No installed app can open this link, so the tap is ignored.
                }
            }
        }
    };

    /**
     * If the result is null or empty, nothing changes and the splash view stays up.
     */
    @Override
    public void onListLoaded(ACList result, ApiMethod method) {
        if (result == null || result.getItems() == null || result.getItems().size() == 0) {
            return;
        }
        // With no itemId, the first item in the result is shown. Otherwise the item whose code
        // matches is shown, and if none matches, showItem is never called.
        String id = arguments.getString("itemId", "");
        if (id.equals("")) {
            item = result.getItems().get(0);
            showItem();
        } else {
            for (ACListItem i : result.getItems()) {
                if (i.getCode().equals(id)) {
                    // Storing the found item in the arguments lets the next onCreateView restore
                    // it, so later onStart calls show it without another request.
                    arguments.putParcelable("item", i);
                    item = i;
                    showItem();
                    break;
                }
            }
        }
    }

    public void showItem() {
        ((TextView) rootView.findViewById(IdRes.titleTv)).setText(item.getTitle());
        ((TextView) rootView.findViewById(IdRes.dateTv)).setText(AppUtils.formatDate(item.getUrl()));
        ((TextView) rootView.findViewById(IdRes.contentTv)).setText(item.getSubtitle());

        ACNetworkImageView1 nwImage = (ACNetworkImageView1) rootView.findViewById(IdRes.nwImage);
        String imgUrl = item.getStartDate();
        if (imgUrl != null && !imgUrl.equals("")) {
            nwImage.setVisibility(View.VISIBLE);
            // A new ImageLoader is built for each call, but it shares the request queue and the
            // BitmapCache singleton.
            ImageLoader mImageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
            nwImage.loadImage(imgUrl, mImageLoader);
        }
        addLinkViews();
        // Hiding the splash last reveals the content only after every view has been filled.
        splashView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle args) {
        if (container == null) {
            return null;
        }
        item = (ACListItem) arguments.getParcelable("item");

        rootView = (ViewGroup) inf.inflate(LayoutRes.fragment_detail_noties, container, false);
        splashView = (RelativeLayout) rootView.findViewById(IdRes.splash);
        String title = (arguments.getString("pageTitle"));
        setPageTitle(title);
        setTitleBar();

        applyTextColors(rootView);
        applyBackgroundToGroup(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActionBarActivity) getActivity()).updateActionBar();
        // item comes from the arguments in onCreateView, so a fragment created with an item never
        // makes a network request.
        if (item != null) {
            showItem();
        } else {
            String groupKey = arguments.getString("pageId");
            // A pageId equal to the NOTICE screen code is treated like an empty one, which sends
            // the request to the general topics API.
            if (groupKey == null || groupKey.equals("") || groupKey.equals(ApiConstants.ScreenId.NOTICE.getCode()) )
                groupKey = "";
            // The shop-specific API is used only when both a non-notice group key and a non-empty
            // shopId are present. In every other case the general topics list is requested.
            if (groupKey == null || groupKey.equals("") || (arguments.getString("shopId") == null || arguments.getString("shopId").equals(""))) {
                requestListWithProgress(ApiMethod.topics, null, splashView);
            } else {
                String sid = arguments.getString("shopId");
                Map<String, String> params = new HashMap<String, String>();
                params.put(RequestParam.shop_id.toString(), sid);
                requestListWithProgress(ApiMethod.shop_topics, params, splashView);
            }
        }
    }
}
