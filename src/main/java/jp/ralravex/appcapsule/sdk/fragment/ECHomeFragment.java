/*
 * Builds the store's home screen: a top image chosen from the catalog page, a keyword search box,
 * a set of product tiles and a category list with a view-history entry added first. onStart sets
 * the title and styles from the catalog. On the first start it calls checkNetworkAndLoad; later
 * starts reuse the product and categoryList fields kept from an earlier load and reload whichever
 * one is empty. The load callbacks store their results and post to the handler, which draws
 * products for message 0 and categories for message 1, and onPause drops any pending messages.
 * Category taps open the history page, request a leaf's items or push a CategoryListFragment,
 * while product taps open a web view activity, guarded by a loading flag that onStart clears.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.ECCategory;
import jp.ralravex.appcapsule.sdk.data.ECProduct;
import jp.ralravex.appcapsule.sdk.data.ECProductItem;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;
import jp.ralravex.appcapsule.sdk.view.ACSearchView;

public class ECHomeFragment extends ProductSearchFragment {
	private final String catalogKey = "1";
	private List<ECCategory> categoryList;
	private LinearLayout categoryLayout;
	private LinearLayout itemsLayout;
	private LazyMaps catalog;
	private ACSearchView searchView;
	private ECProduct product;
	/**
	 * Bound to the looper of the thread that constructed the fragment, so the drawing for messages
	 * 0 and 1 runs on that looper.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showProducts(product.getItems());
				// Within this handler, the splash is hidden only after products are drawn, not
				// after categories.
				getView().findViewById(AppResources.IdRes.splash).setVisibility(View.GONE);

				break;
			case 1:
				// Case 1 falls through to default, which only breaks.
				showCategories();
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_ec_home, container, false);
		// Top Image
		ImageView iv = (ImageView) rootView.findViewById(AppResources.IdRes.topImageIv);
		// The image view's layout tag is joined with bg_img to form the catalog key. Any non-empty
		// value shows the image, but the picture drawn is the bundled top_image drawable looked up
		// by name, and getIdentifier returns 0 if no such drawable exists.
		String imageUrl = catalog.getValues().get(AppUtils.appendParam(iv.getTag(), ApiConstants.ContentParam.bg_img));
		if (imageUrl != null && !imageUrl.equals("")) {
			iv.setVisibility(View.VISIBLE);
			int resID = getActivity().getResources().getIdentifier("top_image", "drawable", getActivity().getPackageName());
			DrawableHelper.fitImageToWidth(getActivity(), iv, resID);
		}

		searchView = (ACSearchView) rootView.findViewById(AppResources.IdRes.keyWordSearch);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {

				// Returning false leaves typing to the SearchView's default handling; searching
				// happens only on submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Whitespace-only queries are ignored, and returning false leaves them to the
				// view's default handling.
				if (query.trim().equals(""))
					return false;
				searchView.clearFocus();
				// Pattern.COMMENTS makes the regex ignore whitespace and # comments in the pattern
				// text. The untrimmed query must fully match charTypePattern, and only then is the
				// trimmed query searched with an empty second argument.
				Pattern patern = Pattern.compile(ApiConstants.charTypePattern, Pattern.COMMENTS);
				Matcher matcher = patern.matcher(query);

				if (matcher.matches()) {
					searchByKeyword(query.trim(), "");
				} else {
					Toast.makeText(getActivity(), getString(AppResources.StringRes.have_special_character),
							Toast.LENGTH_SHORT).show();
				}
				// Returning true marks the submit as handled, including when the toast rejects the
				// query.
				return true;
			}
		});
		itemsLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.itemsLL);
		categoryLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.categoryListLL);
		return rootView;
	}

	@Override
	public void onProductsLoaded(ECProduct product) {
		if (product == null)
			return;
		this.product = product;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onStoreCategoriesLoaded(List<ECCategory> categories) {
		if (categories == null) {
			return;
		}
		// A placeholder category whose code is the view-history label goes first;
		// categoryClickListener recognises it by comparing the code with that same string.
		categoryList = new ArrayList<ECCategory>();
		ECCategory c = new ECCategory();
		c.setCode(getString(AppResources.StringRes.view_history));
		categoryList.add(c);
		categoryList.addAll(categories);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onCategoryChildrenLoaded(List<ECCategory> categories, String name, String code) {
		if (categories == null || categories.size() == 0) {
			Toast.makeText(getActivity(), getString(AppResources.StringRes.msg_nofound_by_category), Toast.LENGTH_SHORT).show();
			return;
		}
		ECCategory category = new ECCategory();
		category.setName(name);
		category.setCode(code);
		category.setChildren(categories);

		Bundle args = new Bundle();
		args.putParcelable("Category", category);
		args.putString("pageTitle", category.getCode());
		CategoryListFragment frag = new CategoryListFragment();
		frag.setArguments(args);
		((NavigationFragment) getParentFragment()).showFragment(frag, AppResources.IdRes.containerFL, "", true);
	}

	public void checkNetworkAndLoad() {
		// With no network, one dialog listener calls this method again and the other finishes the
		// activity, so nothing loads until the check passes.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkNetworkAndLoad();
				}

			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			}, AppResources.StringRes.dialog_finish);

			return;
		}
		// Products and store categories are requested separately, and each is drawn when its own
		// callback posts to the handler.
		loadDefaultProducts();
		loadStore();
	}

	public void showProducts(List<ECProductItem> items) {
		// A null or empty list keeps whatever tiles are already shown.
		if (items == null || items.size() == 0) {
			return;
		}
		// Existing tiles are removed first, so a redraw from onStart does not duplicate them.
		itemsLayout.removeAllViews();
		ImageLoader loader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
		for (int i = 0; i < items.size(); i++) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.item_image, null);
			// Title and URL are stored on the tile as a two-element array, which
			// productClickListener reads back as index 0 and index 1.
			item.setTag(new String[] { items.get(i).getTitle(), items.get(i).getUrl() });
			item.setOnClickListener(productClickListener);
			NetworkImageView iv = (NetworkImageView) item.findViewById(AppResources.IdRes.imageIv);
			iv.setImageUrl(items.get(i).getImageUrl(), loader);
			TextView tv = (TextView) item.findViewById(AppResources.IdRes.imageTv);
			tv.setText(items.get(i).getTitle());
			itemsLayout.addView(item);

		}
	}

	public void showCategories() {

		if (categoryList == null || categoryList.size() == 0)
			return;

		categoryLayout.removeAllViews();
		for (int i = 0; i < categoryList.size(); i++) {
			LinearLayout item = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
			// The category object itself is the tag, and categoryClickListener reads it back.
			item.setTag(categoryList.get(i));
			item.setOnClickListener(categoryClickListener);
			TextView tv = (TextView) item.findViewById(AppResources.IdRes.text1);
			tv.setText(Html.fromHtml(categoryList.get(i).getCode()));
			categoryLayout.addView(item);
		}
	}

	private View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			ECCategory c = (ECCategory) v.getTag();
			// Any category whose code equals the view-history text takes this branch, which is how
			// the placeholder added in onStoreCategoriesLoaded is detected.
			if (c.getCode().equals(getString(AppResources.StringRes.view_history))) {
				Bundle args = new Bundle();
				args.putString("pageTitle", getString(AppResources.StringRes.view_history));
				args.putString("url_key", "http://shopping.yahoo.co.jp/my/view_history/");
				Intent intent = new Intent(getActivity(), AppUtils.loadClassByName(getActivity(), "WebviewActivity"));
				intent.putExtras(args);
				startActivity(intent);
			} else {
				// A category with no children requests its items directly; one with children opens
				// a CategoryListFragment holding it, which lists those children from its
				// arguments.
				if (c.getChildren().size() == 0) {
					loadCategoryItems(c.getName(), "1", c.getCode(), true);
				} else {
					Bundle args = new Bundle();
					args.putParcelable("Category", c);
					args.putString("pageTitle", c.getCode());
					CategoryListFragment frag = new CategoryListFragment();
					frag.setArguments(args);
					((NavigationFragment) getParentFragment()).showFragment(frag, AppResources.IdRes.containerFL, "", true);
				}

			}
		}
	};

	/**
	 * Set by a product tap and cleared in onStart, so repeated taps before this screen starts
	 * again open only one web view.
	 */
	private Boolean loading = false;

	private View.OnClickListener productClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (loading)
				return;
			loading = true;
			String[] values = (String[]) v.getTag();
			Bundle args = new Bundle();
			args.putString("pageTitle", values[0]);
			args.putString("url_key", values[1]);
			Intent intent = new Intent(getActivity(), AppUtils.loadClassByName(getActivity(), "WebviewActivity"));
			intent.putExtras(args);
			startActivity(intent);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Pending draw messages are dropped on pause; onStart redraws from the stored fields
		// instead.
		handler.removeMessages(0);
		handler.removeMessages(1);
	}

	@Override
	public void onStart() {
		super.onStart();
		String title = null;

		title = catalog.getValues().get(AppUtils.appendParam("1", ApiConstants.ContentParam.text));

		((PreviewActionBarActivity) getActivity()).setTitle2(title);
		applyStyles((ViewGroup) getView(), catalog);

		// Both fields null means nothing has loaded yet. Otherwise each part is reused or reloaded
		// on its own: for example, stored products with no categories redraws the tiles and calls
		// loadStore. product.getItems() must be non-null when product is set.
		if (product == null && categoryList == null) {
			checkNetworkAndLoad();
		} else {
			if (product != null && product.getItems().size() != 0) {
				showProducts(product.getItems());
			} else {
				loadDefaultProducts();
			}

			if (categoryList != null && categoryList.size() != 0) {
				showCategories();
			} else {
				loadStore();
			}
			// On this path the splash is hidden right away, even when a reload has just been
			// started.
			getView().findViewById(AppResources.IdRes.splash).setVisibility(View.GONE);
		}
		loading = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fetched here because onCreateView and onStart both read the catalog.
		catalog = ((CapsuleApplication) activity.getApplication()).getPage(catalogKey);
	}

}
