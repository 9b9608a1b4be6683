/*
 * Shows a group folder's entries as a text list and opens the page that a tapped entry points to.
 * On start it either requests the folder for the "pageId" argument, passing the splash view along,
 * or redraws items already loaded. onGroupFolderLoaded stores the folders and calls refreshList,
 * which hands them to the adapter and hides the splash. A tap, or a "subPageId" argument one
 * second after creation, goes through openPage. That method starts a web view activity for web
 * view page ids, pushes a fragment into the parent NavigationFragment for other valid ids, and
 * shows a new-content dialog for invalid ones.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.view.ACListView;

public class GroupListFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
	private RelativeLayout splashView;
	private ACListView listView;
	/**
	 * Folder entries as Bundles with "content_page_number" and "content_name"; null until loaded.
	 * It lives on the fragment, so a recreated view can be redrawn without a new request.
	 */
	private List<Bundle> items;
	private ListAdapter listAdapter;

	@Override
	public void onGroupFolderLoaded(GroupFolder data) {
		// A null folder or folder list is ignored, and the splash view stays as it is.
		if (data != null && data.getFolders() != null) {
			items = data.getFolders();
			refreshList();
		}
	}
	public void openPage(final String pageId, final String pageTitle) {
		// Only ids accepted by isValidStatusCode open anything; all others get the new-content
		// dialog.
		if (AppUtils.isValidStatusCode(pageId)) {
			Bundle args = new Bundle();
			args.putString("pageTitle", pageTitle);
			args.putString("pageId", pageId);
			
			// An id counts as a web view page only if it is longer than five characters and its
			// first five match the WEBVIEW code; an id of exactly five characters takes the
			// fragment branch.
			if (pageId.length() > 5 && pageId.substring(0, 5).equals(ScreenId.WEBVIEW.getCode())) {
				Class<?> clazz = AppUtils.loadClassByName(getActivity(), "WebviewActivity");
				Intent intent = new Intent(getActivity(), clazz);
				intent.putExtras(args);
				startActivity(intent);
			} else {
				// The parent fragment must be a NavigationFragment, or the cast on the next line
				// fails.
				Fragment fragment = createFragment(pageId, args);
				((NavigationFragment)getParentFragment()).showFragment(fragment, IdRes.containerFL, "", true);
			}
		} else {
			DialogHelper.showTextDialog(getActivity(), "",  getString(StringRes.dialog_msg_newcontent), null);
		}
	}
	/**
	 * Nothing happens here, because the footer is set to NONE and no paging is done.
	 */
	@Override
	public void onLoadMore() {
	}
	/**
	 * Needs onCreateView to have run, since the adapter, list view and splash view are created
	 * there. Afterwards the adapter holds the same list instance as items.
	 */
	public void refreshList() {
		listAdapter.setItems(items);
		listAdapter.notifyDataSetChanged();
		listView.invalidate();
		splashView.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// open the sub page after a short delay if one was passed in
		final String subPageId = arguments.getString("subPageId");
		
		// A missing or empty subPageId means no page is opened automatically.
		if (subPageId != null && !subPageId.equals("")) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// the screen may have been left within the delay
					if (isAdded()) openPage(subPageId, arguments.getString("subPageTitle"));
				}
			}, 1000);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		if (container == null) {
			return null;
		}
		
		ViewGroup view = (ViewGroup) inflater.inflate(LayoutRes.fragment_aclistview1, container, false);
		listView = (ACListView) view.findViewById(IdRes.listview);
		listView.setLoadNotification(this);
		listView.setFootviewType(ACListView.FooterState.NONE);
		// items may still be null here; the adapter then uses an empty list, so getCount returns 0
		// until loading finishes.
		listAdapter = new ListAdapter(context, items, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		splashView = (RelativeLayout) view.findViewById(IdRes.splash);
		
		// set page title as action title
		setPageTitle(arguments.getString("pageTitle"));
		setTitleBar();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes items directly, which works because the adapter shows that same
		// list in order.
		openPage(items.get(position).getString("content_page_number"), items.get(position).getString("content_name"));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getBoolean returns false for a missing key and the result is autoboxed, so isTab is
		// never null; the action bar is reset unless "TAB" is true.
		Boolean isTab = this.arguments.getBoolean("TAB");
		
		if (isTab == null || !isTab) {
			MainActionBarActivity activity = (MainActionBarActivity)getActivity(); 
			activity.resetActionBar();
		}
		
		// Only an absent or empty list triggers a request, so a folder with no entries is
		// requested again on each start.
		if (items == null || items.size() == 0) {
			Map<String, String> param = new HashMap<String, String>();
			param.put(RequestParam.page_number.toString(), arguments.getString("pageId"));
			requestGroupFolder(ApiMethod.group_folder, param, splashView);
		} else {
			refreshList();
		}
	}

	class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Bundle> items;

		public ListAdapter(Context context, List<Bundle> items, ImageLoader imgLoader) {
			inflater = LayoutInflater.from(context);

			if (items == null) {
				this.items = new ArrayList<Bundle>();
			} else {
				this.items = items;
			}
		}

		public void setItems(List<Bundle> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * getItem returns null and getItemId returns 0; clicks use the position into items
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A row is inflated only when no recycled view is given; its TextView is cached in the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(LayoutRes.list_item_chainlist, null);
				holder.title = (TextView) convertView.findViewById(IdRes.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			holder.title.setText(items.get(position).getString("content_name"));
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}
}
