/*
 * Shows a list of notice items and opens a detail screen when one is tapped. The items come from
 * an ACList that newInstance puts in the arguments. When that list is missing or empty, onStart
 * requests general or shop-specific topics, choosing between them by the page id. onListLoaded
 * appends the received rows to the adapter's list and hides the splash view. The items field then
 * refers to that same list, so a later onStart sees the rows and skips the request.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import jp.ralravex.appcapsule.sdk.view.ACListView;

public class NoticeListFragment extends BaseRequestFragment implements
		AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
	private ACListView listView;
	private NoticeAdapter adapter;
	private List<ACListItem> items;
	private RelativeLayout splashView;

	/**
	 * Packs the arguments under the keys "list", "shopId", "pageTitle" and "pageId", which
	 * onCreate, onStart and onItemClick read back from arguments.
	 */
	public static NoticeListFragment newInstance(String pageId,
			String pageTitle, ACList list, String shopId) {
		Bundle args = new Bundle();
		args.putParcelable("list", list);
		args.putString("shopId", shopId);
		args.putString("pageTitle", pageTitle);
		args.putString("pageId", pageId);

		NoticeListFragment fragment = new NoticeListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing list leaves items null; the adapter then starts from its own empty list and
		// onStart fetches the data.
		ACList parcelList = (ACList) arguments.getParcelable("list");
		if (parcelList != null) {
			items = parcelList.getItems();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is built and listView, adapter and splashView are not
		// assigned.
		if (container == null) {
			return null;
		}
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				LayoutRes.fragment_aclistview1, container, false);
		listView = (ACListView) rootView.findViewById(IdRes.listview);

		listView.setLoadNotification(this);
		// Paging is off: the footer is hidden and onLoadMore does nothing, so the list shows only
		// what onCreate or onListLoaded supply.
		listView.setFootviewType(ACListView.FooterState.NONE);
		// When items is non-null the adapter keeps that very list, not a copy, so items and
		// adapter.getItems() are the same object.
		adapter = new NoticeAdapter(context, items, new ImageLoader(getRequestQueue(),
				BitmapCache.getInstance()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A fully transparent cache color hint keeps the list background from being painted over
		// with a solid color while scrolling.
		listView.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));

		splashView = (RelativeLayout) rootView.findViewById(IdRes.splash);

		String pageTitle = arguments.getString("pageTitle");
		openPage(pageTitle);

		setTitleBar();

		return rootView;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Reads the tapped row from adapter.getItems() because the adapter's getItem returns null.
		// The detail fragment gets the page id, the row's title and code, the shop id and the
		// whole item. It is shown through the parent fragment, which must be a NavigationFragment
		// for the cast to succeed.
		NoticeDetailFragment df = NoticeDetailFragment.newInstance(arguments
				.getString("pageId"), adapter.getItems().get(position)
				.getTitle(), adapter.getItems().get(position).getCode(),
				arguments.getString("shopId"), adapter.getItems().get(position));

		((NavigationFragment) getParentFragment()).showFragment(df,
				IdRes.containerFL, "", true);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The TAB flag defaults to false when absent, so the action bar is set up unless a caller
		// marked this fragment as a tab; the host activity must be a MainActionBarActivity.
		Boolean isTab = arguments.getBoolean("TAB");

		if (isTab == null || isTab != true) {
			MainActionBarActivity ma = (MainActionBarActivity) getActivity();
			ma.setupActionBar();
		}

		// Rows already held, from the arguments or an earlier load, just hide the splash;
		// otherwise a list request is sent.
		if (items != null && items.size() != 0) {
			splashView.setVisibility(View.GONE);
		} else {
			String landingId = arguments.getString("pageId");

			ApiMethod apiMethod;
			// Stays null for general topics, so that request carries no extra parameters.
			Map<String, String> params = null;

			// Shop-specific topics unless the page is the general notice page
			if (landingId == null
					|| landingId.equals("")
					|| landingId.equals(ApiConstants.ScreenId.NOTICE.getCode())) {
				apiMethod = ApiMethod.topics;
			} else {
				// For example, pageId "" or the NOTICE screen code requests topics with no params,
				// while any other id such as "5" requests shop_topics with shop_id set to the
				// shopId argument.
				apiMethod = ApiMethod.shop_topics;

				String shopId = arguments.getString("shopId");

				params = new HashMap<String, String>();
				params.put(RequestParam.shop_id.toString(), shopId);
			}
			// splashView is handed to the request helper together with the method and params;
			// onListLoaded hides it once a list with items arrives.
			requestListWithProgress(apiMethod, params, splashView);
		}

	}

	/**
	 * Row adapter over a list of ACListItem. A null list is replaced by a new empty one, so
	 * getCount and the appends in onListLoaded have a list to work on.
	 */
	class NoticeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ACListItem> items;
		private ImageLoader imageLoader;

		class NoticeViewHolder {
			TextView titleView;
			TextView subtitleView;
			TextView bodyView;
			NetworkImageView imageView;
		}

		public NoticeAdapter(Context context, List<ACListItem> items,
				ImageLoader imageLoader) {
			inflater = LayoutInflater.from(context);
			if (items == null) {
				this.items = new ArrayList<ACListItem>();
			} else {
				this.items = items;
			}
			this.imageLoader = imageLoader;
		}

		public List<ACListItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null here and id 0 below for every row, so callers read rows through
			// getItems instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHolder holder;

			// Inflates a row and caches its four views in a holder stored as the tag; recycled
			// rows reuse that holder and skip findViewById.
			if (convertView == null) {
				holder = new NoticeViewHolder();
				convertView = inflater.inflate(LayoutRes.list_item_notice, null);
				holder.titleView = (TextView) convertView
						.findViewById(IdRes.tv1);
				holder.subtitleView = (TextView) convertView
						.findViewById(IdRes.tv2);
				holder.bodyView = (TextView) convertView
						.findViewById(IdRes.tv3);
				holder.imageView = (NetworkImageView) convertView
						.findViewById(IdRes.iv1);
				convertView.setTag(holder);
			} else {
				holder = (NoticeViewHolder) convertView.getTag();
			}
			holder.titleView.setText(items.get(position).getTitle());
			// The second text view shows the item's getUrl value run through AppUtils.formatDate.
			// The image view loads getCaption as its image URL through the shared ImageLoader and
			// BitmapCache.
			holder.subtitleView
					.setText(AppUtils.formatDate(items.get(position).getUrl()));
			holder.bodyView.setText(items.get(position).getSubtitle());
			holder.imageView.setImageUrl(items.get(position).getCaption(),
					imageLoader);

			return convertView;
		}
	}

	@Override
	public void onListLoaded(ACList list, ApiMethod apiMethod) {
		// A null list or a null item list is ignored, leaving the splash visible.
		if (list != null && list.getItems() != null) {
			// Appends rather than replaces, so rows from earlier calls stay ahead of the new ones.
			adapter.getItems().addAll(list.getItems());
			adapter.notifyDataSetChanged();
			listView.invalidate();

			// Points items at the adapter's list so onStart sees the loaded rows and does not
			// request again.
			items = adapter.getItems();

			splashView.setVisibility(View.GONE);
		}
	}
}
