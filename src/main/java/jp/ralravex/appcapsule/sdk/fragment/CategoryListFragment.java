/*
 * Shows one level of a store category tree as a list and drills down by pushing a new instance of
 * itself for each deeper level. A root instance, created without a "Category" argument, starts
 * empty and fills categories2 from onStoreCategoriesLoaded through the handler. A child instance
 * gets its rows from the children of the category passed in its arguments. Tapping a row with
 * children pushes a child fragment, a leaf row requests that category's items, and
 * onCategoryChildrenLoaded can also push a level built from a fetched child list. onAttach must
 * run before onStart, which reads the catalog page for the root title.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ECCategory;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class CategoryListFragment extends ProductSearchFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private CategoryAdapter adapter;
	private LazyMaps catalog;
	private List<ECCategory> categories2;
	private ECCategory category;
	private Boolean isRootLevel;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructed the fragment, and the refresh for message 1 runs on that looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Hands over the same list object held in categories2, so the adapter's rows and
				// the indexes used by onItemClick stay in step.
				adapter.setCategories(categories2);
				adapter.notifyDataSetChanged();
				listView.invalidate();
			}
		}
	};

	public class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<ECCategory> categories;

		public void setCategories(List<ECCategory> categories) {
			this.categories = categories;
		}

		public CategoryAdapter(Context context, List<ECCategory> categories) {
			// A null list becomes empty, so getCount reports 0 until data arrives; a root instance
			// starts this way because categories2 is still null.
			this.categories = categories == null ? new ArrayList<ECCategory>() : categories;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			// onItemClick reads rows from categories2 by position rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// simple_list_item_1 has a TextView as its root, which is why the inflated view
				// itself is cast and kept as the holder's title.
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The category code, not its name, is shown, and it is parsed as HTML so any markup or
			// entities in it are rendered.
			holder.title.setText(Html.fromHtml(categories.get(position).getCode()));

			return convertView;
		}

		public class ViewHolder {
			TextView title;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_listview, container, false);
		listView = (ListView) rootView.findViewById(AppResources.IdRes.listview);

		// The router hands EC3 a bundle without "Category", which is the root level too.
		if (getArguments() == null || getArguments().getParcelable("Category") == null) {
			isRootLevel = true;
		} else {
			isRootLevel = false;
			category = getArguments().getParcelable("Category");
			// A child level takes its rows straight from the parcelled category, so onStart finds
			// data and skips loading unless that list is empty.
			categories2 = category.getChildren();
		}

		adapter = new CategoryAdapter(getActivity(), categories2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return rootView;

	}

	@Override
	public void onCategoryChildrenLoaded(List<ECCategory> categories, String name, String code) {
		// A null or empty result only shows a toast and leaves the current level on screen.
		if (categories == null || categories.size() == 0) {
			Toast.makeText(getActivity(), getString(AppResources.StringRes.msg_nofound_by_category), Toast.LENGTH_SHORT).show();
			return;
		}
		// The fetched children are wrapped in a new category with the requested name and code, and
		// that code becomes the pushed level's title, matching a level opened by tapping a row.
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

	@Override
	public void onStoreCategoriesLoaded(List<ECCategory> categories) {
		// The splash is hidden before the null check, so a null result still removes it; this
		// requires the fragment's view to exist.
		getView().findViewById(AppResources.IdRes.splash).setVisibility(View.GONE);
		if (categories == null) {
			return;
		}
		categories2 = categories;
		handler.sendEmptyMessage(1);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// With exactly one header, position 0 is the header and is ignored, and the other
		// positions shift down: for example, position 3 becomes index 2 of categories2.
		if (listView.getHeaderViewsCount() == 1) {
			if (position == 0) {
				return;
			}
			position--;
		}

		// A category with no children is a leaf, so its items are requested by name and code
		// instead of opening another list level.
		if (categories2.get(position).getChildren().size() == 0) {
			loadCategoryItems(categories2.get(position).getName(), "1", categories2.get(position).getCode(), true);
		} else {
			Bundle args = new Bundle();
			args.putParcelable("Category", categories2.get(position));
			args.putString("pageTitle", categories2.get(position).getCode());
			CategoryListFragment frag = new CategoryListFragment();
			frag.setArguments(args);
			((NavigationFragment) getParentFragment()).showFragment(frag, AppResources.IdRes.containerFL, "", true);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		String title = null;
		if (isRootLevel) {
			title = catalog.getValues().get(AppUtils.appendParam("1", ApiConstants.ContentParam.text));
		} else {
			((PreviewActionBarActivity) getActivity()).showBackButton();
			title = getArguments().getString("pageTitle");
		}
		((PreviewActionBarActivity) getActivity()).setTitle2(title);
		// Only an empty level loads the store; once categories2 is filled, later starts just hide
		// the splash.
		if (categories2 == null || categories2.size() == 0) {
			getView().findViewById(AppResources.IdRes.splash).setVisibility(View.VISIBLE);
			loadStore();
		} else {
			getView().findViewById(AppResources.IdRes.splash).setVisibility(View.GONE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onStart reads this page for the root title, so it has to be set before the fragment
		// starts.
		catalog = ((CapsuleApplication) activity.getApplication()).getPage("3");
	}

}
