/*
 * Lists notifications and, when one is tapped, works out where it should lead. A tap stores the
 * row's parent id as landingPageId and requests landing details for the row's code.
 * onPushOpenLoaded then shows a toast, opens a content page or starts a content activity,
 * depending on the landing type. landingPageId is state shared with onGroupFolderLoaded and with
 * the content_top case, so a tap must set it before those callbacks run. The list itself is
 * requested in onStart when no items are held and is filled by onListLoaded.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.data.PushOpen;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;

public class NotificationListFragment extends BaseRequestFragment implements
		AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
	private ACListView listView;
	private NotificationAdapter adapter;
	private List<ACListItem> items;

	private RelativeLayout splashView;
	/**
	 * Set by onItemClick from the tapped row's parent id; later callbacks use it as the page to
	 * land on.
	 */
	private String landingPageId;

	@Override
	public void onListLoaded(ACList list, ApiMethod apiMethod) {
		// Ignores a null list; otherwise appends the rows and makes items refer to the adapter's
		// list, which onItemClick indexes by position.
		if (list != null && list.getItems() != null) {
			adapter.getItems().addAll(list.getItems());
			adapter.notifyDataSetChanged();
			listView.invalidate();

			items = adapter.getItems();

			splashView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGroupFolderLoaded(GroupFolder groupFolder) {
		// Walks the folder bundles in order and opens only the first whose content_page_number
		// equals landingPageId; with no match nothing opens. landingPageId must be non-null here,
		// since equals is called on it.
		if (groupFolder != null && groupFolder.getFolders() != null) {
			for (Bundle pageBundle : groupFolder.getFolders()) {

				String pageId = pageBundle.getString("content_page_number");
				String pageTitle = pageBundle.getString("content_name");

				if (landingPageId.equals(pageId)) {
					openContentPage(pageId, pageTitle);
					return;
				}
			}
		}
	}

	@Override
	public void onPushOpenLoaded(PushOpen push) {

		Intent intent;
		Bundle bundle;

		if (push == null) {
			return;
		}

		String landingType = push.getLandingType();

		// A null, empty or menu_top landing type has no page to open, so only a short toast is
		// shown, centered vertically and shifted down 50 pixels.
		if (landingType == null || landingType.equals("")
				|| landingType.equals("menu_top")) {
			Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			toast.setText("リンク先のページはありません。");
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
			toast.show();
		} else if (landingType.equals("content_top")) {
			String pageTitle = push.getPageTitle();
			Boolean isTab = arguments.getBoolean("TAB", false);

			openContentOrActivity(landingPageId, pageTitle, isTab);
		} else {
			// Any other landing type starts the activity class found by the name
			// "ContentActivity". It passes the page id and title under plain keys, and again under
			// notification-prefixed keys together with the area, category, shop and item ids.
			bundle = new Bundle();
			bundle.putString("pageId", push.getPageId());
			bundle.putString("pageTitle", push.getPageTitle());

			bundle.putString("notificationLandingType", push.getLandingType());
			bundle.putString("notificationPageId", push.getPageId());
			bundle.putString("notificationAreaId", push.getAreaId());
			bundle.putString("notificationCategoryId", push.getCategoryId());
			bundle.putString("notificationShopId", push.getShopId());
			bundle.putString("notificationItemId", push.getItemId());

			bundle.putString("notificationPageTitle", push.getPageTitle());

			intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(),
					AppUtils.loadClassByName(getActivity(), "ContentActivity"));
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No container means no view, and the list fields stay unassigned.
		if (container == null) {
			return null;
		}
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				LayoutRes.fragment_aclistview1, container, false);
		listView = (ACListView) rootView.findViewById(IdRes.listview);

		listView.setLoadNotification(this);
		// No footer and an empty onLoadMore mean the list never pages.
		listView.setFootviewType(ACListView.FooterState.NONE);
		// A non-null items list is shared with the adapter, not copied, so appends in onListLoaded
		// also show up through items.
		adapter = new NotificationAdapter(context, items, new ImageLoader(getRequestQueue(),
				BitmapCache.getInstance()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));

		splashView = (RelativeLayout) rootView.findViewById(IdRes.splash);

		String title = arguments.getString("pageTitle");
		openPage(title);

		setTitleBar();

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Reads from items, which onListLoaded points at the adapter's list, so positions match
		// the rows shown.
		landingPageId = items.get(position).getParentId();

		// Rows without a parent id have nowhere to lead and get the same toast as an empty landing
		// type.
		if (landingPageId == null || landingPageId.equals("")) {
			Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			toast.setText("リンク先のページはありません。");
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
			toast.show();
		} else {
			// Sends the row's code as push_id, with push_type fixed to "2".
			Map<String, String> params = new HashMap<String, String>();
			params.put(RequestParam.push_id.toString(), items.get(position)
					.getCode());
			params.put("push_type", "2");

			requestPushOpen(ApiMethod.notification__get_landing, params);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The TAB flag defaults to false, so the action bar is set up unless the fragment runs as
		// a tab; the activity must be a MainActionBarActivity.
		Boolean isTab = arguments.getBoolean("TAB");

		if (isTab == null || isTab != true) {
			MainActionBarActivity ma = (MainActionBarActivity) getActivity();
			ma.setupActionBar();
		}

		if (items != null && items.size() != 0) {
			splashView.setVisibility(View.GONE);
		} else {
			// Notifications are requested with no parameters, unlike the notice list's shop
			// topics.
			requestListWithProgress(ApiMethod.notification, null, splashView);
		}
	}

	/**
	 * Text-only row adapter. A null list becomes a new empty list, and getItem returns null and
	 * getItemId 0, so rows are read through getItems.
	 */
	class NotificationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ACListItem> items;

		class NotificationViewHolder {
			TextView titleView;
			TextView subtitleView;
		}

		public NotificationAdapter(Context context, List<ACListItem> items,
				ImageLoader imageLoader) {
			inflater = LayoutInflater.from(context);
			if (items == null) {
				this.items = new ArrayList<ACListItem>();
			} else {
				this.items = items;
			}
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
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationViewHolder holder;

			// On first use the row is inflated and its title and subtitle views are cached in a
			// holder in the tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new NotificationViewHolder();
				convertView = inflater.inflate(LayoutRes.list_item_notification,
						null);
				holder.titleView = (TextView) convertView
						.findViewById(IdRes.tv1);
				holder.subtitleView = (TextView) convertView
						.findViewById(IdRes.tv2);
				convertView.setTag(holder);
			} else {
				holder = (NotificationViewHolder) convertView.getTag();
			}

			holder.titleView.setText(items.get(position).getTitle());
			// The second text view shows getSubtitle as is, with no date formatting.
			holder.subtitleView.setText(items.get(position).getSubtitle());
			return convertView;
		}
	}
}
