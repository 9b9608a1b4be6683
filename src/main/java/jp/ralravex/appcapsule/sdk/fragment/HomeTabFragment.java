/*
 * Shows the home tab: an image carousel at the top plus two panels with the first topic on the
 * left and the first coupon on the right. onAttach loads the home configuration and the tab bar's
 * link ids and texts, which label a panel when it has no items. onCreateView builds the views and
 * tap handlers and sets rootView and splashView, which the update methods need. onStart asks for
 * each list when it is not held yet, and the results come back through onListLoaded, which stores
 * them and redraws the matching panel; each redraw hides the splash view.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.view.ACNetworkImageView2;
import jp.ralravex.appcapsule.sdk.view.HomeTopImage;

/**
 * ホーム画面
 */
public class HomeTabFragment extends ContentPageFragment {
	/**
	 * Serves both as this fragment's tab id and as the key of its configuration page.
	 */
	private String homeTabKey = ApiConstants.ScreenId.MENU_TAB_HOME.getCode();
	private ViewGroup rootView;
	private RelativeLayout splashView;
	private LazyMaps appData;
	private String[] linkIds, linkTexts;
	/**
	 * Description from a response with label "0"; shown in a dialog when that panel is tapped with
	 * no items.
	 */
	private String noticeMessage = "";
	private String couponMessage = "";
	private List<ACListItem> topics, coupons;

	@Override
	public void onListLoaded(ACList ac_list, ApiMethod method) {
		// Shop lists go to the superclass; topic and coupon lists are handled here.
		if (method == ApiMethod.shop_list) {
			super.onListLoaded(ac_list, method);

		} else if (method == ApiMethod.topics) {
			// A null list shows the empty panel; label "0" means no items, so the description
			// becomes the message; any other label uses the items and clears the message.
			if (ac_list == null) {
				topics = new ArrayList<ACListItem>();
			} else if (!ac_list.getLabel().equals("0")) {
				topics = ac_list.getItems();
				noticeMessage = "";
			} else {
				noticeMessage = ac_list.getDescription();
				topics = new ArrayList<ACListItem>();
			}
			updateTopicPanel();

		} else if (method == ApiMethod.coupon) {
			if (ac_list == null) {
				coupons = new ArrayList<ACListItem>();
			} else if (!ac_list.getLabel().equals("0")) {
				// Coupons are kept in the application under the COUPON code, and onStart reads
				// that store, so later starts can skip the request.
				coupons = ac_list.getItems();
				((CapsuleApplication) getActivity().getApplication()).putAcList(
						ApiConstants.ScreenId.COUPON.getCode(), coupons);
				couponMessage = "";
			} else {
				couponMessage = ac_list.getDescription();
				coupons = new ArrayList<ACListItem>();
			}
			updateCouponPanel();
		}

	}

	/**
	 * Finds id in linkIds and returns the text at the same position; gives "" when nothing matches
	 * or no links were loaded.
	 */
	public String lookupText(String id) {
		if (linkIds == null) {
			return "";
		}
		for (int i = 0; i < linkIds.length; i++) {
			if (id.equals(linkIds[i])) {
				return linkTexts[i];
			}
		}
		return "";
	}

	public void updateTopicPanel() {
		ACNetworkImageView2 imageView = (ACNetworkImageView2) rootView.findViewById(R.id.leftIv);
		TextView tv1 = (TextView) rootView.findViewById(R.id.leftTv1);
		TextView tv2 = (TextView) rootView.findViewById(R.id.leftTv2);
		TextView tv3 = (TextView) rootView.findViewById(R.id.leftTv3);

		// With no topics the panel shows the tab bar text for NOTICE and "なし".
		if (topics == null || topics.size() == 0) {
			tv1.setText(lookupText(ApiConstants.ScreenId.NOTICE.getCode()));
			tv2.setText("なし");

		} else {
			ACListItem item = topics.get(0);

			// 記事画像の読み込み
			imageView.loadImage(null, null);
			// The item's caption is passed as the image source and its url field is formatted as
			// the date.
			imageView.loadImage(item.getCaption(), new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
			tv1.setText(item.getTitle());
			tv2.setText(item.getSubtitle());
			tv3.setText(AppUtils.formatDate(item.getUrl()));

		}
		// The splash hides whether or not items exist, so a failed or empty load still reveals the
		// screen.
		splashView.setVisibility(View.GONE);
	}

	public void updateCouponPanel() {
		ACNetworkImageView2 imageView = (ACNetworkImageView2) rootView.findViewById(R.id.rightIv);
		TextView tv1 = (TextView) rootView.findViewById(R.id.rightTv1);
		TextView tv2 = (TextView) rootView.findViewById(R.id.rightTv2);
		TextView tv3 = (TextView) rootView.findViewById(R.id.rightTv3);
		TextView tv4 = (TextView) rootView.findViewById(R.id.rightTv4);

		if (coupons == null || coupons.size() == 0) {
			tv1.setText(lookupText(ApiConstants.ScreenId.COUPON.getCode()));
			tv2.setText("なし");
			// The "なし" text is set to black in this panel only.
			tv2.setTextColor(Color.BLACK);

		} else {
			ACListItem item = coupons.get(0);

			// クーポン画像の読み込み
			imageView.loadImage(null, null);
			imageView.loadImage(item.getCaption(), new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
			tv1.setText(item.getTitle());
			// For coupons the url field is shown as text and the status field is formatted as the
			// date limit.
			tv2.setText(item.getUrl());
			tv3.setText(getString(R.string.date_limit2, AppUtils.formatDate(item.getStatus())));
			tv4.setText(item.getSubtitle());
		}
		splashView.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The tab id is set before applyConfig reads the home page.
		super.setTabId(homeTabKey);
		appData = ((CapsuleApplication) activity.getApplication()).getPage(homeTabKey);
		applyConfig(appData);
		// Same page "0" keys as the bottom tab bar, so panel labels match the tab titles.
		LazyMaps base = ((CapsuleApplication) activity.getApplication()).getPage("0");
		linkIds = AppUtils.toSortedArray(
				base.getNestedValues().get(
						AppUtils.joinParams("2",
								ApiConstants.ContentParam.link_list)));
		linkTexts = AppUtils.toSortedArray(base.getNestedValues().get(
				AppUtils.joinParams("2",
						ApiConstants.ContentParam.text_list)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu_tab_home, container, false);

		HomeTopImage homeTopImage = (HomeTopImage) rootView.findViewById(R.id.homeTopImage);
		// imageUrls, autoScroll, mainVisualInterval and linkUrls are not declared here and are
		// inherited.
		homeTopImage.setup(imageUrls, autoScroll, mainVisualInterval);
		homeTopImage.setTapListener(new HomeTopImage.OnTapListener() {
			@Override
			public void onTap(int index) {
				// Taps on an image past the end of linkUrls are ignored.
				if (linkUrls != null && index < linkUrls.length) {
					setPageNumber(linkUrls[index]);
					openGroupFolderPages(linkUrls[index], true, true);
				}
			}
		});

		LinearLayout layoutLeft = (LinearLayout) rootView.findViewById(R.id.leftLL);
		LinearLayout layoutRight = (LinearLayout) rootView.findViewById(R.id.rightLL);

		layoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no topics a dialog appears only if a message exists; otherwise the first
				// topic opens as a detail page in the parent NavigationFragment's containerFL.
				if (topics == null || topics.size() == 0) {
					if (noticeMessage != null && !noticeMessage.equals("")) {
						DialogHelper.showTextDialog(getActivity(), "", noticeMessage, null);
					}

				} else {
					ACListItem item = topics.get(0);

					Bundle args = new Bundle();
					args.putString("pageTitle", item.getTitle());
					args.putParcelable("item", item);
					Fragment f = createFragment(ApiConstants.ScreenId.NOTICE_DETAIL.getCode(), args);
					((NavigationFragment) getParentFragment()).showFragment(f, R.id.containerFL, "", true);
				}
			}
		});

		layoutRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coupons == null || coupons.size() == 0) {
					if (couponMessage != null && !couponMessage.equals("")) {
						DialogHelper.showTextDialog(getActivity(), "", couponMessage, null);
					}

				} else {
					ACListItem item = coupons.get(0);

					Bundle args = new Bundle();
					args.putString("pageTitle", item.getTitle());
					args.putParcelable("item", item);
					// The coupon detail also receives the TYPE1 service code as couponUseType.
					args.putString("couponUseType", ApiConstants.ServiceType.TYPE1.getCode());
					Fragment f = createFragment(ApiConstants.ScreenId.COUPON_DETAIL.getCode(), args);
					((NavigationFragment) getParentFragment()).showFragment(f, R.id.containerFL, "", true);
				}
			}
		});
		// Stays visible until a panel update hides it.
		splashView = (RelativeLayout) rootView.findViewById(R.id.splash);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		applyBackground(rootView);
		openTopOrSection();

		// Topics stay in the field across stops, so only the first start requests them; coupons
		// are read again from the application store on each start.
		if (topics == null) {
			requestListSilently(ApiMethod.topics, null, false);
		} else {
			updateTopicPanel();
		}

		coupons = ((CapsuleApplication) getActivity().getApplication()).getAcList(ApiConstants.ScreenId.COUPON.getCode());
		if (coupons == null) {
			requestListSilently(ApiMethod.coupon, null, false);
		} else {
			updateCouponPanel();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// reloadSectionBackground is called each time the fragment stops.
		reloadSectionBackground();
	}

}
