/*
 * Shows a list of shops and, on a tap, opens either that shop's detail or one of its per-shop
 * lists (products, gallery, coupons, notices), chosen by pageId. onStart calls loadShopList, which
 * takes the list from the arguments or the application cache, or requests shop__get_list, whose
 * result comes back in onShopListLoaded to be cached and shown. onItemClick stores
 * selectedPosition and sends a request; onShopDetailLoaded and onListLoaded read that position to
 * build the next screen. onCreateView must run before loadShopList, because it sets pageId,
 * adapter, listView and splashView.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ShopDetail;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ShopListAdapter;

public class ShopListFragment extends BaseRequestFragment implements
		AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
	private RelativeLayout splashView;

	private ShopListAdapter adapter;
	private ACListView listView;
	private ShopList shopList;
	private String pageId;
	/**
	 * Index of the tapped row. The load callbacks use it to look up the shop, so the adapter's
	 * items must not change between the tap and the response.
	 */
	private int selectedPosition;

	/**
	 * Sources are tried in order: the "shop_list" argument, then an already filled list, then a
	 * category request, then the application cache, then a network request.
	 */
	private void loadShopList() {
		if (arguments.getParcelable("shop_list") != null) {
			shopList = arguments.getParcelable("shop_list");
		}

		if (shopList == null || shopList.getShops().size() == 0) {
			String categoryId = arguments.getString("categoryId", "");

			// A category id always triggers a category-filtered request, and that result is never
			// put in the application cache.
			if (!categoryId.equals("")) {
				HashMap<String, String> mapParams = new HashMap<String, String>();
				mapParams.put(RequestParam.category_id.toString(), categoryId);
				ApiMethod method = ApiMethod.shop__get_list;
				requestShopList(method, mapParams, splashView);

			} else {
				ShopList list;
				// Matches a pageId with at least one character after the five-character SHOPINFO
				// code. These lists are cached per full pageId, so two such pages keep separate
				// lists.
				if (pageId.length() > 5
						&& pageId.substring(0, 5).equals(
								ScreenId.SHOPINFO.getCode())) {
					list = ((CapsuleApplication) getActivity()
							.getApplication()).getShopList(pageId);
					if (list == null || list.getShops() == null
							|| list.getShops().size() == 0) {
						HashMap<String, String> mapParams = new HashMap<String, String>();
						mapParams.put(RequestParam.page_number.toString(),
								pageId);
						requestShopList(ApiMethod.shop__get_list, mapParams,
								splashView);
					} else {
						shopList = list;
						refreshAdapter();
					}
				} else {
					list = ((CapsuleApplication) getActivity()
							.getApplication()).getCurrentShopList();
					// The four per-shop screens skip this request even when the cache is empty.
					// They always re-request below with page_number set to pageId.
					if ((list == null || list.getShops().size() == 0)
							&& !pageId.equals(ScreenId.PRODUCT.getCode())
							&& !pageId.equals(ScreenId.GALLERY.getCode())
							&& !pageId.equals(ScreenId.SHOP_COUPON.getCode())
							&& !pageId.equals(ScreenId.SHOP_NOTICE.getCode())) {
						requestShopList(ApiMethod.shop__get_list, null,
								splashView);
					} else {
						String strFrom = pageId.toString();
						if (strFrom != null && strFrom != "0"
								&& (strFrom.equals(ScreenId.PRODUCT.getCode())
										|| strFrom.equals(ScreenId.GALLERY.getCode())
										|| strFrom.equals(ScreenId.SHOP_COUPON.getCode())
										|| strFrom.equals(ScreenId.SHOP_NOTICE.getCode()))) {
							HashMap<String, String> mapParams = new HashMap<String, String>();
							mapParams.put("page_number", pageId.toString());
							requestShopList(ApiMethod.shop__get_list,
									mapParams, splashView);
						} else {
							shopList = list;
							refreshAdapter();
						}
					}
				}
			}
		} else {
			// A list from the arguments that already has shops is shown without any request.
			refreshAdapter();
		}
	}

	@Override
	public void onListLoaded(ACList acList, ApiMethod method) {
		// An empty or failed response is ignored, so a tap that gets nothing back does not
		// navigate.
		if (acList == null || acList.getItems() == null) {
			return;
		}

		BaseRequestFragment fragment = null;

		// The tapped shop's name and id are passed on as the new list's title and owner.
		ShopListItem item = adapter.getItems().get(selectedPosition);

		if (method == ApiMethod.product_category) {
			fragment = ProductListFragment.newInstance(pageId, item.getName(),
					acList, item.getShopId());
		} else if (method == ApiMethod.gallery_category) {
			fragment = GalleryListFragment.newInstance(pageId, item.getName(),
					acList, item.getShopId());
		} else if (method == ApiMethod.shop_coupon) {
			fragment = CouponListFragment.newInstance(pageId, item.getName(),
					acList, item.getShopId());
		} else if (method == ApiMethod.shop_topics) {
			fragment = NoticeListFragment.newInstance(pageId, item.getName(),
					acList, item.getShopId());
		}

		// The next fragment is pushed into the parent's container with back-stack enabled. A
		// method not listed above leaves fragment null and nothing is shown.
		if (fragment != null) {
			((NavigationFragment) getParentFragment()).showFragment(fragment,
					AppResources.IdRes.containerFL, "", true);
		}
	}

	@Override
	public void onShopDetailLoaded(ShopDetail shopDetail) {
		if (shopDetail == null) {
			return;
		}

		// getBoolean returns false when the key is missing. Inside a group tab the detail opens as
		// a separate ContentActivity; otherwise a ShopInfoFragment is pushed into the parent
		// NavigationFragment.
		Boolean boolGroup = arguments.getBoolean("isInGroupTab");
		if (boolGroup) {
			Bundle bundle = new Bundle();
			bundle.putString("pageTitle", adapter.getItems()
					.get(selectedPosition).getName());
			bundle.putString("shopId", adapter.getItems().get(selectedPosition)
					.getShopId());
			bundle.putString("pageId", ScreenId.SHOP_DETAIL.getCode());
			bundle.putString("ParentPageID", pageId);

			bundle.putParcelable("item", shopDetail);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(
					getActivity(),
					AppUtils.loadClassByName(getActivity(),
							"ContentActivity"));
			startActivity(intent);

		} else {
			NavigationFragment navigationFragment = (NavigationFragment) getParentFragment();
			ShopInfoFragment fragment = null;
			fragment = ShopInfoFragment.newInstance(adapter.getItems()
					.get(selectedPosition).getShopId(), adapter.getItems()
					.get(selectedPosition).getName(), shopDetail, pageId);
			navigationFragment.showFragment(fragment, AppResources.IdRes.containerFL, "", true);
		}
	}

	@Override
	public void onShopListLoaded(ShopList shopList) {
		if (shopList == null || shopList.getShops() == null) {
			return;
		}
		// The cache keys used here match the ones loadShopList reads: a per-pageId entry for
		// SHOPINFO-prefixed pages, and the single current list for every other page without a
		// category.
		String categoryId = arguments.getString("categoryId", "");
		if (categoryId.equals("")) {
			if (pageId.length() > 5
					&& pageId.substring(0, 5).equals(ScreenId.SHOPINFO.getCode())) {
				((CapsuleApplication) getActivity().getApplication())
						.putShopList(pageId, shopList);
			} else {
				((CapsuleApplication) getActivity().getApplication())
						.setShopList(shopList);
			}
		}
		this.shopList = shopList;
		refreshAdapter();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Clears both the field and the argument so the next loadShopList call cannot reuse a stale
	 * list. It does not request anything itself; the fetch happens on the next onStart.
	 */
	public void reloadShopList() {
		shopList = null;
		arguments.putParcelable("shop_list", null);
		adapter = new ShopListAdapter(context, shopList,
				new ImageLoader(getRequestQueue(),
						BitmapCache.getInstance()), textColor,
				sectionBgColor);
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Requires onCreateView to have run, since adapter, listView and splashView are dereferenced
	 * here. Hiding the splash marks loading as finished.
	 */
	public void refreshAdapter() {
		adapter.setShopList(shopList);
		adapter.notifyDataSetChanged();
		listView.invalidate();
		splashView.setVisibility(View.GONE);
	}

	private final BroadcastReceiver shopListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadShopList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action is scoped by package name. This registration is paired with the unregister in
		// onDestroy.
		getActivity().registerReceiver(
				shopListReceiver,
				new IntentFilter(getActivity().getPackageName() + ".UPDATE_SHOPLIST")
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no views are created, so later calls that touch listView or splashView
		// would find them null.
		if (container == null) {
			return null;
		}
		pageId = arguments.getString("pageId");

		ViewGroup view = (ViewGroup) inflater.inflate(
				AppResources.LayoutRes.fragment_aclistview1, container, false);

		listView = (ACListView) view
				.findViewById(AppResources.IdRes.listview);

		listView.setLoadNotification(this);

		// No footer is shown, and onLoadMore is empty, so the list never pages.
		listView.setFootviewType(ACListView.FooterState.NONE);
		adapter = new ShopListAdapter(
				context,
				shopList,
				new ImageLoader(getRequestQueue(),
						BitmapCache.getInstance()), "#ff7f00",
				"#ffefbf");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

		splashView = (RelativeLayout) view
				.findViewById(AppResources.IdRes.splash);

		openPage(arguments.getString("pageTitle"));
		setTitleBar();

		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(shopListReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put(RequestParam.shop_id.toString(), adapter.getItems()
				.get(position).getShopId());

		// SHOPINFO-prefixed and search-word pages request the shop detail with a progress
		// indicator. The four per-shop screens request a list silently, and any other pageId
		// ignores the tap.
		if ((pageId.length() > 5 && pageId.substring(0, 5).equals(
				ScreenId.SHOPINFO.getCode()))
				|| pageId.equals(ScreenId.SHOP_SEARCH_WORD.getCode())) {
			requestShopDetailWithProgress(ApiMethod.shop__get_detail,
					mapParams, null);
		} else {
			ApiMethod apiMethod = null;
			if (pageId.equals(ScreenId.PRODUCT.getCode())) {
				apiMethod = ApiMethod.product_category;
			} else if (pageId.equals(ScreenId.GALLERY.getCode())) {
				apiMethod = ApiMethod.gallery_category;
			} else if (pageId.equals(ScreenId.SHOP_COUPON.getCode())) {
				apiMethod = ApiMethod.shop_coupon;
			} else if (pageId.equals(ScreenId.SHOP_NOTICE.getCode())) {
				apiMethod = ApiMethod.shop_topics;
			} else {
				return;
			}
			requestListSilently(apiMethod, mapParams, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing "TAB" key reads as false, so the activity is told the page resumed unless this
		// fragment sits inside a tab.
		Boolean isInTab = arguments.getBoolean("TAB");
		if (isInTab == null || !isInTab) {
			((MainActionBarActivity) this.getActivity())
					.onPageResumed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is re-evaluated on every start, so a list cleared by reloadShopList is fetched
		// again here.
		loadShopList();
	}
}
