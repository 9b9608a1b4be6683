/*
 * Shows a shop's detail screen: title, description, contact rows for phone, mail, link and map
 * address, access and hours text, a list of sections, a photo pager, and a favorite toggle in the
 * action bar. onStart binds the ShopDetail stored in the arguments, or requests it when absent;
 * onShopDetailLoaded saves the result back into the arguments and calls bindDetail to fill the
 * inflated view. Tapping a section row stores its bundle in pageBundle and requests that section's
 * list, and onListLoaded then asks the parent NavigationFragment to show the matching list
 * fragment. The favorite button sends the flipped state, favoriteBusy ignores repeat taps until
 * onFavoriteStatus clears it, and onStop takes the button back out of the action bar.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ShopDetail;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.CirclePageIndicator;
import jp.ralravex.appcapsule.sdk.view.ImagePagerAdapter;
import jp.ralravex.appcapsule.sdk.view.SquareImageButton;

public class ShopInfoFragment extends BaseRequestFragment {
    /**
     * Bundle of the most recently tapped section row. It is set by onItemClickListener and read by
     * onListLoaded for the next screen's title, so a list result is only handled after a row tap.
     */
    Bundle pageBundle;
	public OnClickListener onItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row's tag is the section bundle attached in bindDetail, and it must hold
            // "page_number".
            pageBundle = (Bundle) v.getTag();
            String pageId = pageBundle.getString("page_number");
            
            Map<String, String> requestParam = new HashMap<String, String>();
            requestParam.put(RequestParam.shop_id.toString(), arguments.getString("shopId"));
            
            // The page code picks the API method, one per ScreenId. A code matching none of the
            // four sends no request, so the tap does nothing.
            if(pageId.equals(ScreenId.PRODUCT.getCode())) {
            	requestListSilently(ApiMethod.product_category, requestParam, true);
            } else if(pageId.equals(ScreenId.GALLERY.getCode())) {
            	requestListSilently(ApiMethod.gallery_category, requestParam, true);	
            } else if(pageId.equals(ScreenId.SHOP_COUPON.getCode())) {
            	requestListSilently(ApiMethod.shop_coupon, requestParam, true);	
            } else if(pageId.equals(ScreenId.SHOP_NOTICE.getCode())) {
            	requestListSilently(ApiMethod.shop_topics, requestParam, true);
            }
        }
	};
	private ViewGroup		rootView;
	private RelativeLayout	splashView;
	private ShopDetail		shopDetail;
	/**
	 * True while a favorite toggle request is pending. Only onFavoriteStatus and addFavoriteButton
	 * set it back to false.
	 */
	Boolean favoriteBusy = false;
	
	/**
	 * Packs the arguments under the keys this class reads: "item", "pageTitle" and "shopId".
	 * "pageId" is stored but not read here. A null item makes onStart request the detail from the
	 * server.
	 */
	public static ShopInfoFragment newInstance(String id, String title, ShopDetail item, String pageId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("pageTitle", title);
        bundle.putString("shopId", id);
        bundle.putString("pageId", pageId);

        ShopInfoFragment f = new ShopInfoFragment();
        f.setArguments(bundle);

        return f;
    }
	
	@Override
	public void onListLoaded(ACList data, ApiMethod apiMethod) {
		// A missing list or item collection opens no screen.
		if (data == null || data.getItems() == null)
			return;
		
		// The next screen's title is the tapped row's "content_name", the same text shown on that
		// row.
		String pageTitle = pageBundle.getString("content_name");
        String shopId = arguments.getString("shopId");		
		
		BaseRequestFragment nextFragment = null;
		if (apiMethod == ApiMethod.product_category) {
			nextFragment = ProductListFragment.newInstance(ScreenId.PRODUCT.getCode(), pageTitle, data, shopId);
		} else if (apiMethod == ApiMethod.gallery_category){
            nextFragment = GalleryListFragment.newInstance(ScreenId.GALLERY.getCode(), pageTitle, data, shopId);
		} else if (apiMethod == ApiMethod.shop_coupon){
			nextFragment = CouponListFragment.newInstance(ScreenId.SHOP_COUPON.getCode(), pageTitle, data, shopId);
		} else if (apiMethod == ApiMethod.shop_topics){
			nextFragment = NoticeListFragment.newInstance(ScreenId.SHOP_NOTICE.getCode(), pageTitle, data, shopId);
		}
		// Stays null for any other API method, and then nothing is shown. The cast requires the
		// parent fragment to be a NavigationFragment.
		if(nextFragment != null) {
			((NavigationFragment) getParentFragment()).showFragment(nextFragment, IdRes.containerFL, "",true);
		}
	}
	@Override
	public void onShopDetailLoaded(ShopDetail data) {
		if (data == null)
			return;

		shopDetail = data;
		bindDetail();

		// Saving the loaded detail under "item" lets a later onStart bind it directly instead of
		// requesting it again.
		arguments.putParcelable("item", data);
	}

	@Override
	public void onFavoriteStatus(String response) {
		// Cleared before the null check, so the button can be tapped again even when the request
		// returned nothing.
		favoriteBusy = false;
		if(response != null) {
			// The returned "0" or "1" is stored through setIsFavorite because addFavoriteButton and its
			// click handler read getIsFavorite as the current favorite state.
			shopDetail.setIsFavorite(response);
			RelativeLayout  actionbarRl = (RelativeLayout) getActivity().getActionBar().getCustomView().findViewById(IdRes.actionbarRightRl);
			SquareImageButton favoriteBtn =(SquareImageButton) actionbarRl.findViewById(IdRes.btn_favorite);
			
			// Only "0" and "1" change the icon and show a toast. Any other value is still stored
			// as the favorite state.
			if(response.equals("0")) {
				Toast.makeText(getActivity(), "お気に入りから削除しました。", Toast.LENGTH_SHORT).show();
				favoriteBtn.setBackgroundDrawable(DrawableHelper.tintResourceDrawable(getActivity(), DrawableIds.ic_favorite_off, textColor));
			} else if(response.equals("1")) {
				Toast.makeText(getActivity(), "お気に入りに追加しました。", Toast.LENGTH_SHORT).show();
				favoriteBtn.setBackgroundDrawable(DrawableHelper.tintResourceDrawable(getActivity(), DrawableIds.ic_favorite_on, textColor));
			}
			  // After any non-null response the shop cache is cleared. An intent is then broadcast
			  // whose action is the package name plus ".UPDATE_SHOPLIST", for example
			  // "com.example.app.UPDATE_SHOPLIST".
			  CapsuleApplication app = ((CapsuleApplication)getActivity().getApplication());
		      app.clearShopCache();
		      Intent intent = new Intent(getActivity().getPackageName() +".UPDATE_SHOPLIST");
		      getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Needs rootView and splashView from onCreateView and a non-null shopDetail. It only makes
	 * views visible and never hides them, so a later bind with fewer fields leaves rows shown by
	 * an earlier bind.
	 */
	public void bindDetail() {
		// The button appears only when getEnableFavorite is exactly "1". Null or any other value
		// removes it.
		if (shopDetail.getEnableFavorite() != null
				&& shopDetail.getEnableFavorite().equals("1")) {
			addFavoriteButton();
		} else {
			removeFavoriteButton();
		}

		if (shopDetail.getTitle() != null) {
			TextView pricetv = (TextView) rootView
					.findViewById(IdRes.titleTv);
			pricetv.setText(shopDetail.getTitle());
			pricetv.setVisibility(View.VISIBLE);
		}

		if (shopDetail.getDetail() != null) {
			TextView pricetv = (TextView) rootView
					.findViewById(IdRes.detailTv);
			pricetv.setText(shopDetail.getDetail());
			pricetv.setVisibility(View.VISIBLE);
		}
		
		//ショップインフォ
		Bundle infoBundle = shopDetail.getInfo();
		if (infoBundle != null) {
			//電話
			if(infoBundle.getString("tel") != null && !infoBundle.getString("tel").equals("")) {
				TextView telTv = (TextView) rootView
						.findViewById(IdRes.telTv);
				telTv.setText(shopDetail.getInfo().getString("tel"));
				rootView.findViewById(IdRes.telLL).setVisibility(View.VISIBLE);
				
				ImageButton telbtn = (ImageButton) rootView.findViewById(IdRes.telBtn);
				telbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
				            // Reads shopDetail at tap time, so a detail bound later is dialed
				            // rather than the one present when the listener was set.
				            String number = shopDetail.getInfo().getString("tel");
				            Intent intent = new Intent();
				            intent.setAction(Intent.ACTION_DIAL);
				            // Dashes are stripped before building the URI, so "12-34" becomes
				            // "tel:1234". ACTION_DIAL opens the dialer with the number filled in
				            // and does not place the call.
				            intent.setData(Uri.parse("tel:" + number.replace("-", "")));
				            startActivity(intent);
					}
				});
			}
			
			//メール
			if(infoBundle.getString("mail") != null && !infoBundle.getString("mail").equals("")) {
				TextView telTv = (TextView) rootView
						.findViewById(IdRes.mailTv);
				telTv.setText(shopDetail.getInfo().getString("mail"));
				rootView.findViewById(IdRes.mailLL).setVisibility(View.VISIBLE);
				
				ImageButton mailbtn = (ImageButton) rootView.findViewById(IdRes.mailBtn);
				mailbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    Intent intent=new Intent(android.content.Intent.ACTION_SENDTO);
					    String mailAddress = shopDetail.getInfo().getString("mail");
					    intent.setData(Uri.parse("mailto:"+mailAddress));
					    intent.putExtra(Intent.EXTRA_CC, new String[]{});
					    // The chooser lets the user pick which mail app handles the mailto URI.
					    startActivity(Intent.createChooser(intent, "メーラーを選択してください"));
					}
				});
			}		

			//リンク
			if(infoBundle.getString("link") != null && !infoBundle.getString("link").equals("")) {
				TextView linkTv = (TextView) rootView
						.findViewById(IdRes.linkTv);
				linkTv.setText(shopDetail.getInfo().getString("link"));
				rootView.findViewById(IdRes.linkLL).setVisibility(View.VISIBLE);
				
				ImageButton linkbtn = (ImageButton) rootView.findViewById(IdRes.linkBtn);
				linkbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
					    String linkUrl = shopDetail.getInfo().getString("link");
					    intent.setData(Uri.parse(linkUrl));
					    // If no installed app handles the URL, startActivity throws
					    // ActivityNotFoundException and the tap is ignored.
					    try {
					        startActivity(intent);
					    } catch (ActivityNotFoundException e) {
					        // No installed app can open this link, so the tap is ignored.
					    }
					}
				});
			}
			//住所
			if(infoBundle.getString("address") != null && !infoBundle.getString("address").equals("")) {
				TextView addressTv = (TextView) rootView
						.findViewById(IdRes.addressTv);
				// A non-empty building goes on a second line under the address. Otherwise the
				// address is shown alone.
				if(infoBundle.getString("building") != null && !infoBundle.getString("building").equals("")) {
					String addressDate = shopDetail.getInfo().getString("address") + "\n" +shopDetail.getInfo().getString("building");
					addressTv.setText(addressDate);
				} else {
					addressTv.setText(shopDetail.getInfo().getString("address"));
				}
				rootView.findViewById(IdRes.addressLL).setVisibility(View.VISIBLE);
				
				ImageButton addressBtn = (ImageButton) rootView.findViewById(IdRes.addressBtn);
				addressBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
						    // The map query uses the "lat" and "lon" values, not the address text.
						    // For example, lat "35.0" and lon "139.0" give
						    // "geo:0,0?q=35.0,139.0&z=20". Any exception is swallowed.
						    final Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
						    intent.setData(Uri.parse("geo:0,0?q="+
						    		shopDetail.getInfo().getString("lat")+","
						    		+shopDetail.getInfo().getString("lon")+ 
			                        "&z="+ 20));
						    startActivity(intent);
						} catch (Exception e) {
							//There is no map application installed
						}
					}
				});
			}
			
			//アクセス
			if(infoBundle.getString("access") != null && !infoBundle.getString("access").equals("")) {
				TextView linkTv = (TextView) rootView
						.findViewById(IdRes.accessTv);
				linkTv.setText(shopDetail.getInfo().getString("access"));
				rootView.findViewById(IdRes.accessRl).setVisibility(View.VISIBLE);
			}
			
			//開店時間
			if(infoBundle.getString("opentime") != null && !infoBundle.getString("opentime").equals("")) {
				TextView linkTv = (TextView) rootView
						.findViewById(IdRes.opentimeTv);
				linkTv.setText(shopDetail.getInfo().getString("opentime"));
				rootView.findViewById(IdRes.opentimeRl).setVisibility(View.VISIBLE);
			}
			
			//閉店時間
			if(infoBundle.getString("closetime") != null && !infoBundle.getString("closetime").equals("")) {
				TextView linkTv = (TextView) rootView
						.findViewById(IdRes.closetimeTv);
				linkTv.setText(shopDetail.getInfo().getString("closetime"));
				rootView.findViewById(IdRes.closetimeRl).setVisibility(View.VISIBLE);
			}
		}

		// section list
		if (shopDetail.getSections() == null || shopDetail.getSections().size() == 0) {
		} else {
			// Reached only with at least one section, so the loop below runs at least once and
			// child ends as the last row.
			List<Bundle> items = shopDetail.getSections();
			LinearLayout contentListLL = (LinearLayout) rootView
					.findViewById(IdRes.contentListLL);
			contentListLL.setVisibility(View.VISIBLE);
			// Clearing old rows first keeps a second bind from duplicating the list.
			contentListLL.removeAllViews();
			// getDimension returns pixels, which is why the text size is set with COMPLEX_UNIT_PX
			// rather than being scaled again.
			int textSize = (int) getActivity().getResources().getDimension(DimenIds.textsize14);
			LinearLayout child = null;
			for (Bundle item : items) {
				final Bundle mBundle = item;
				child = (LinearLayout) LinearLayout.inflate(getActivity(),
						LayoutRes.item_list, null);
				// The tag carries the section bundle that onItemClickListener reads as pageBundle.
				child.setTag(mBundle);
				child.setOnClickListener(onItemClickListener);
				contentListLL.addView(child);

				TextView text1 = (TextView) child.findViewById(IdRes.text1);
				text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				text1.setText(mBundle.getString("content_name"));
			}
			// Only the last row has its divider drawable removed.
			if (child != null) {
				child.setDividerDrawable(null);
			}
		}

		// slide show
		ViewPager vp = (ViewPager) rootView.findViewById(IdRes.vp);
		// Keeps up to three pages on each side of the current one alive.
		vp.setOffscreenPageLimit(3);
		vp.setAdapter(new ImagePagerAdapter(getActivity(), shopDetail.getPhotos(),
				new ImageLoader(getRequestQueue(),
						BitmapCache.getInstance())));
		CirclePageIndicator mIndicator = (CirclePageIndicator) rootView.findViewById(IdRes.indicator);
		mIndicator.setViewPager(vp);
		// No photos hides both the pager and the indicator. Exactly one photo hides only the
		// indicator, since there is nothing to page through.
		if(shopDetail.getPhotos()== null || shopDetail.getPhotos().size() == 0 ) {
			vp.setVisibility(View.GONE);
			mIndicator.setVisibility(View.GONE);
		} else if(shopDetail.getPhotos().size() == 1) {
			mIndicator.setVisibility(View.GONE);
		}
		// The splash view is hidden only after every part has been bound.
		splashView.setVisibility(View.GONE);

	}

	/**
	 * The action bar's custom view is looked up through the activity, not this fragment's views.
	 * If a button with this id is already there, it is kept as is, with its icon and listener.
	 * Requires getIsFavorite to be non-null.
	 */
	public void addFavoriteButton() {
		RelativeLayout  actionbarRl = (RelativeLayout) getActivity().getActionBar().getCustomView()
				.findViewById(IdRes.actionbarRightRl);
		SquareImageButton favoriteBtn = (SquareImageButton) actionbarRl
				.findViewById(IdRes.btn_favorite);
		if (favoriteBtn != null) {
			return;
		}

		// A new button starts accepting taps, even if an earlier request never answered.
		favoriteBusy = false;
		favoriteBtn = new SquareImageButton(getActivity());
		favoriteBtn.setId(IdRes.btn_favorite);
		if(shopDetail.getIsFavorite().equals("1")){
			favoriteBtn.setBackgroundDrawable(DrawableHelper.tintResourceDrawable(getActivity(), DrawableIds.ic_favorite_on, textColor));
		} else {
			favoriteBtn.setBackgroundDrawable(DrawableHelper.tintResourceDrawable(getActivity(), DrawableIds.ic_favorite_off, textColor));
		}
		
		favoriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In preview mode a dialog is shown and no request is sent.
				if (AppConfig.isPreview) {
					DialogHelper.showTextDialog(getActivity(), null, getString(StringRes.disable_in_preview), null);
					return;
				}

				if (!favoriteBusy) {
					favoriteBusy = true;

					Map<String, String> requestParam = new HashMap<String, String>();
					requestParam.put(RequestParam.shop_id.toString(), arguments.getString("shopId"));
					
					// Sends the opposite of the current state: "1" sends "0", and any other value
					// sends "1". onFavoriteStatus then stores the returned state and updates the
					// icon.
					String isFavorite;
					if(shopDetail.getIsFavorite().equals("1")) {
						isFavorite ="0"; 
					} else {
						isFavorite = "1";
					}
					requestParam.put(RequestParam.enable.toString(), isFavorite);
					requestShopDetail(ApiMethod.shop__set_user_favorite, requestParam);	
				}
			}
		});
		// The button fills the action bar's height and takes its content's width.
		actionbarRl.addView(favoriteBtn, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Removes the button by id. This does nothing when none is present.
	 */
	public void removeFavoriteButton() {
		RelativeLayout  actionbarRl = (RelativeLayout) getActivity().getActionBar().getCustomView()
				.findViewById(IdRes.actionbarRightRl);
		SquareImageButton favoriteBtn = (SquareImageButton) actionbarRl
				.findViewById(IdRes.btn_favorite);
		if (favoriteBtn != null) {
			actionbarRl.removeView(favoriteBtn);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the fragment system attaches the returned
		// view.
		rootView = (ViewGroup) inflater.inflate(
				LayoutRes.fragment_detail_shopinfo,
				container, false);
		splashView = (RelativeLayout) rootView.findViewById(IdRes.splash);
		openPage(arguments.getString("pageTitle"));

		setTitleBar();
		
		applyBackgroundToGroup(rootView);
		applyTextColors(rootView);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// request data
		Boolean isTab = arguments.getBoolean("TAB");
		if (isTab == null || !isTab) {
			((MainActionBarActivity) getActivity()).resetActionBar();
		}

		// Runs each time the fragment starts. A detail saved by onShopDetailLoaded is bound
		// without another request, while a missing one is fetched with splashView passed as the
		// progress view.
		shopDetail = (ShopDetail) arguments
				.getParcelable("item");

		if (shopDetail == null) {
			Map<String, String> requestParam = new HashMap<String, String>();
			requestParam.put(RequestParam.shop_id.toString(), arguments.getString("shopId"));
			requestShopDetailWithProgress(ApiMethod.shop__get_detail, requestParam, splashView);
		} else {
			bindDetail();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the button on stop means other screens do not see it. The next bind adds it
		// again when favorites are enabled.
		removeFavoriteButton();
	}
}
