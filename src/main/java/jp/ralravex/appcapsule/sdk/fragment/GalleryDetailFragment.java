/*
 * Shows one gallery item full screen: a zoomable photo loaded through Volley, and a detail panel
 * with the item's title, its subtitle text and a list of link rows. onCreateView builds all of
 * this from the item that newInstance stored. Taps on the photo, the panel and the read-more
 * button all go through onClick, and taps on link rows go through linkClickListener. Two pieces of
 * state steer the panel: panelVisible decides whether togglePanel slides it in or out, and the
 * read-more button's visibility marks whether the text is expanded. On the first view creation,
 * the panel is toggled once after one second through hideHandler.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources.AnimIds;
import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ギャラリー（詳細）.
 */
public class GalleryDetailFragment extends BaseRequestFragment implements View.OnClickListener {

    // UI
    private ACPhotoView photoView;

    private LinearLayout detailLayout;
    private LinearLayout linkContainer;

    private TextView contentCountView;

    private TextView contentView;

    private Button readMoreButton;
    private Animation animation;

    private Context context2;

    private List<Bundle> links;

    /**
     * Set from the tapped link row's tag; it holds the entry Bundle whose "url" string gets
     * opened.
     */
    Bundle selectedLink;
    /**
     * When true, the next togglePanel call shows the panel; each call flips the flag, so
     * successive toggles alternate between showing and hiding.
     */
    private Boolean panelVisible = true;
    /**
     * Set after layout when the text needs more than two lines or the item has links; only then do
     * panel taps collapse expanded text instead of toggling the panel.
     */
    private Boolean expandable = false;

    /**
     * Limits the one-second automatic toggle to the first onCreateView of this instance, even if
     * the view is rebuilt later.
     */
    private Boolean firstLaunch = true;

    private ImageLoader imageLoader;

    private ACListItem item;
    /**
     * Each link row carries its entry Bundle as its tag, set in onCreateView, so this one listener
     * serves all rows.
     */
    public View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            selectedLink = (Bundle) v.getTag();

            String linkUrl = selectedLink.getString("url");
            // A null or empty url leaves the tap with no effect.
            if (linkUrl != null && !linkUrl.equals("")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(selectedLink.getString("url")));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can handle this link, so the tap does nothing.
                }
            }

        }

    };

    /**
     * Only message 0 is acted on; the delayed runnable in onCreateView sends it, so togglePanel
     * runs on the main thread.
     */
    private Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                togglePanel();

            }
        };
    };

    /**
     * フラグメント生成.
     * 
     * @param item
     * @return GalleryDetailFragment インスタンス
     */
    public static GalleryDetailFragment newInstance(ACListItem item) {
        // The item travels in the arguments Bundle as a Parcelable and is read back under the same
        // "item" key in onCreateView.
        GalleryDetailFragment f = new GalleryDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("item", item);
        f.setArguments(args);

        return f;
    }

    /**
     * With true, plays the expand animation after onClick has already opened the text and links;
     * with false, plays the down animation and restores the collapsed state only when it ends.
     * Deferring the collapse to onAnimationEnd keeps the full text in place while the panel slides
     * out, and the button turning visible again is what onClick reads as collapsed.
     */
    private void animateExpand(Boolean readmore) {

        // Drops any running panel animation so the new one does not stack on it.
        detailLayout.clearAnimation();

        if (readmore) {
            animation = AnimationUtils.loadAnimation(context2, AnimIds.gallery_up_in2);
        } else {
            animation = AnimationUtils.loadAnimation(context2, AnimIds.gallery_down_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {

                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    readMoreButton.setVisibility(View.VISIBLE);
                    linkContainer.setVisibility(View.GONE);
                    // Returns to the two-line preview, the same limit that contentCountView's line
                    // count is compared against.
                    contentView.setMaxLines(2);
                    contentView.invalidate();

                }
            });

        }
        detailLayout.setAnimation(animation);

    }

    /**
     * Picks the slide direction from panelVisible and then flips the flag. For example, with
     * panelVisible true the panel is made visible with the up animation and the flag becomes
     * false, so the next call hides it.
     */
    private void togglePanel() {

        detailLayout.clearAnimation();

        if (panelVisible) {

            animation = AnimationUtils.loadAnimation(context2, AnimIds.gallery_up_in);
            detailLayout.setVisibility(View.VISIBLE);
            detailLayout.setAnimation(animation);
        } else {

            animation = AnimationUtils.loadAnimation(context2, AnimIds.gallery_down_out);

            detailLayout.setAnimation(animation);
            detailLayout.setVisibility(View.INVISIBLE);
        }

        panelVisible = !panelVisible;

    }

    /**
     * ズームを最小スケールに戻す.
     */
    public void resetZoom() {
        if (photoView != null) {
            // Zooms to the minimum scale about point (0, 0) without animation, then refreshes the
            // attacher; it does nothing before onCreateView has set photoView.
            photoView.attacher.setScale(photoView.attacher.getMinimumScale(), 0, 0, false);
            photoView.attacher.update();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for loading the animations in animateExpand and togglePanel.
        context2 = activity;
    }

    @Override
    public void onClick(View v) {

        // Stays null unless a read-more animation is needed; null means togglePanel already
        // handled the tap or the id matched neither branch.
        Boolean readmoreState = null;

        int id = v.getId();

        if (id == IdRes.detailLL || id == IdRes.ImagePV) {
            // An invisible read-more button means the text is expanded, so a tap on an expandable
            // item collapses it rather than toggling the panel.
            if (expandable && readMoreButton.getVisibility() == View.INVISIBLE) {
                readmoreState = false;
            } else {
                togglePanel();
            }

        } else if (id == IdRes.readmoreBtn) {
            readmoreState = true;
            // Lifts the two-line limit to 100 lines so the whole subtitle shows.
            contentView.setMaxLines(100);
            contentView.invalidate();

            // Hiding the button with INVISIBLE is the marker that the next panel or photo tap
            // collapses the text.
            v.setVisibility(View.INVISIBLE);
            linkContainer.setVisibility(View.VISIBLE);

        }

        if (readmoreState != null) {
            animateExpand(readmoreState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Without a container there is nowhere to attach a view, so none is created.
        if (container == null) {
            return null;
        }

        item = arguments.getParcelable("item");

        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_gallery_detail, container, false);

        photoView = (ACPhotoView) rootView.findViewById(IdRes.ImagePV);

        // Created once per fragment instance and reused if the view is rebuilt; it loads into the
        // shared BitmapCache.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
        }
        // Zero resource ids mean no placeholder or error image is set on the photo view.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView, 0, 0);
        imageLoader.get(item.getStartDate(), listener);

        // Photo taps arrive through the attacher's tap callback and are forwarded to onClick with
        // the photo view, so they reach the ImagePV branch.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                onClick(view);

            }
        });

        detailLayout = (LinearLayout) rootView.findViewById(IdRes.detailLL);
        detailLayout.setOnClickListener(this);

        TextView title1TV = (TextView) rootView.findViewById(IdRes.title1TV);
        title1TV.setText(item.getTitle());

        readMoreButton = (Button) rootView.findViewById(IdRes.readmoreBtn);
        readMoreButton.setOnClickListener(this);

        linkContainer = (LinearLayout) rootView.findViewById(IdRes.contentListLL);
        links = item.getEntries();

        // Holds the same subtitle only so that its rendered line count can be measured, separately
        // from contentView, whose line limit changes.
        contentCountView = (TextView) rootView.findViewById(IdRes.contentForCountLineTV);
        contentCountView.setText(item.getSubtitle());

        contentView = (TextView) rootView.findViewById(IdRes.content1TV);
        contentView.setText(item.getSubtitle());

        // Runs after layout, when getLineCount is known. For example, a subtitle that wraps to
        // three lines, or any link entry, makes the item expandable and hides the links behind the
        // read-more button.
        contentView.post(new Runnable() {

            @Override
            public void run() {
                if (contentCountView.getLineCount() > 2 || links != null && links.size() != 0) {
                    expandable = true;
                    readMoreButton.setVisibility(View.VISIBLE);
                    linkContainer.setVisibility(View.GONE);
                }
            }
        });

        if (links != null && links.size() != 0) {
            // getDimension returns pixels, so the size is applied later with COMPLEX_UNIT_PX.
            int textSize = (int) getActivity().getResources().getDimension(DimenIds.textsize14);

            LinearLayout llItem = null;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) getActivity().getResources().getDimension(DimenIds.margin14dp);

            for (Bundle l : links) {
                String title = l.getString("title");
                // The first entry without a title ends the loop, so later entries are not shown
                // even if they have titles.
                if (title == null || title.equals("")) {
                    break;
                } else {

                    llItem = (LinearLayout) LinearLayout.inflate(getActivity(), LayoutRes.item_list_link, null);

                    // linkClickListener reads this tag to find the url.
                    llItem.setTag(l);
                    llItem.setBackgroundResource(DrawableIds.link_btn_waku);
                    llItem.setOnClickListener(linkClickListener);

                    linkContainer.addView(llItem, lp);

                    TextView tv = (TextView) llItem.findViewById(IdRes.text1);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv.setTextColor(Color.WHITE);
                    tv.setText(title);

                }
            }

            // llItem ends as the last row added, so only that row loses its divider drawable.
            if (llItem != null) {
                llItem.setDividerDrawable(null);
            }

        }

        // The runnable only sends message 0, and hideHandler turns that into a togglePanel call
        // 1000 ms after the view is created.
        if (firstLaunch) {

            // 1秒後にパネルを切り替える
            hideHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideHandler.sendEmptyMessage(0);

                }
            }, 1000);
            firstLaunch = false;
        }

        return rootView;
    }
}
