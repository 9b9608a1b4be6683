/*
 * Shows a paged list of links fetched with the web_list__get_list API, either at top level or
 * inside a folder given by the "dir_id" argument. onStart sends the first request when no items
 * are held. onLinkListLoaded receives every response and, depending on requestState, replaces the
 * list, appends a further page or opens a folder. The scroll listener calls loadPage for the next
 * page once the user nears the end of what is loaded. Tapping a row either shows the fragment
 * built by createFragment inside the parent NavigationFragment or opens the link in a web view
 * activity.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.LinkList;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ACListView.FooterState;
import jp.ralravex.appcapsule.sdk.view.ACListView.LoadMoreListener;

public class LinkListFragment extends BaseRequestFragment implements OnItemClickListener,LoadMoreListener{


	private ACListView listView;
	private ItemAdapter adapter;
	private List<Bundle> items;
	private RelativeLayout splashView;
	private String pageId;
	/**
	 * Set true by loadPage and cleared only when a scroll page arrives, so the scroll listener
	 * cannot send a second page request while one is pending.
	 */
	private boolean loading;
	/**
	 * Decides how onLinkListLoaded treats the next response; every branch there resets it to
	 * first_request.
	 */
	private RequestState requestState;
	/**
	 * Current page as reported by the server's getCurrentPage; starts at 1.
	 */
	private int page;
	private int pageSize;
	/**
	 * Holds the page that was current when each scroll request was answered; the scroll listener
	 * skips a page found here so the same next page is not fetched twice.
	 */
	private Set<Integer> loadedPages;
	private int totalPages;
	/**
	 * Equals page * pageSize, the row count expected once page pages are loaded; the listener
	 * fires at 80% of it.
	 */
	private int scrollThreshold;
	/**
	 * Row last tapped; the transition_request branch of onLinkListLoaded opens the item at this
	 * index.
	 */
	private int selectedIndex;
	private String dirId;
	

	/**
	 * A row is a folder when its "type" string parses to 1; a missing or non-numeric type makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private boolean isFolder(int position){
		if(position > items.size()){
			return false;
		}
		Bundle item = items.get(position);
		
		if(Integer.parseInt(item.getString("type")) == 1){
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		pageId = arguments.getString("pageId");
		dirId = arguments.getString("dir_id");	
		requestState = RequestState.first_request;
		loading = false;
		// With 1000 rows per page, page 1 gives scrollThreshold 1000, so the next page is
		// requested once the visible range reaches row 800.
		pageSize = 1000;
		// Paging state is reset only when no items are held, so a view recreated over an existing
		// list keeps its page number and loaded pages.
		if(items == null || items.size() == 0){
			page = 1;
			loadedPages = new HashSet<Integer>();
		}
		
		final ViewGroup view = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_aclistview1, container, false);
		listView = (ACListView) view.findViewById(AppResources.IdRes.listview);
		listView.setLoadNotification(this);
		listView.setFootviewType(FooterState.NONE);
		
		//set up the adapter
		adapter = new ItemAdapter(context, items, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
		
		listView.setAdapter(adapter);
		
		//set up listeners
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//call the next page
				double thresholdPosition = scrollThreshold*0.8;
				// Example: after a first load with page 1 and totalPages 3, scrolling until
				// firstVisibleItem + visibleItemCount reaches 800 calls loadPage("2"); loading
				// stays true until that response arrives, so scroll events in between send
				// nothing.
				if(firstVisibleItem+visibleItemCount >= (int)thresholdPosition && !loading && totalPages > page && !loadedPages.contains(page)){
					int nextPage = page+1;
					loadPage(String.valueOf(nextPage), dirId);
				} 
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
		});
		
		splashView = (RelativeLayout) view.findViewById(AppResources.IdRes.splash);
		openPage(arguments.getString("pageTitle"));
		setTitleBar();
		return view;	
	}
	
	@Override
	public void onStart() {
		super.onStart();

		Boolean isTab = arguments.getBoolean("TAB");
		if (isTab == null || !isTab) {
			((MainActionBarActivity)getActivity()).refreshActionBar();
		}
		// Requests only when nothing is held; otherwise the existing list is kept and the splash
		// is just hidden. The splash is passed as loading view only for the top-level list,
		// matching loadPage.
		if(items == null || items.size() == 0){
			dirId = arguments.getString("dir_id");	
			if(dirId == null){
				requestLinkList(ApiMethod.web_list__get_list,null, splashView);			
			}else{			
				Map<String, String> params = new HashMap<String, String>();
				params.put(RequestParam.dir_id.toString(), dirId);			
				requestLinkList(ApiMethod.web_list__get_list,params, null);			
			}
		}else{
			splashView.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the next response as a scroll page and requests page newPage, adding dir_id inside a
	 * folder; as in onStart, only the top-level list shows splashView while loading.
	 */
	public void loadPage(String newPage, String dirId){
		requestState = RequestState.scroll_request;
		loading = true;
		
		final RelativeLayout loadingView;
		Map<String, String> params = new HashMap<String, String>();
		ApiMethod method;
		if(dirId == null){
			params.put(RequestParam.page.toString(), newPage);	
			method = ApiMethod.web_list__get_list;
			loadingView = splashView;
			
		}else{
			params.put(RequestParam.page.toString(), newPage);
			params.put(RequestParam.dir_id.toString(),	dirId);
			method = ApiMethod.web_list__get_list;
			loadingView = null;
		}
		
		requestLinkList(method, params, loadingView);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The tapped Bundle is changed in place, so the added keys stay on the stored item and
		// travel with it to the fragment or activity.
		Bundle item = items.get(position);
		String title = item.getString("title");
		String url = item.getString("url");
		selectedIndex = position;
		// Folders are shown in the parent NavigationFragment's containerFL container; other rows
		// start the class looked up by the name "WebviewActivity", with the row's url copied to
		// "url_key".
		if(isFolder(position)){
			item.putString("pageTitle", title);
			item.putString("pageId", pageId);
			Fragment fragment = createFragment(pageId, item);
			((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "",true);
  
		}else{
			item.putString("pageId", pageId);
			item.putString("pageTitle", title);
			item.putString("url_key", url);
			
			Class<?> klass = AppUtils.loadClassByName(getActivity(), "WebviewActivity"); 
			Intent intent = new Intent(getActivity(), klass);
			intent.putExtras(item);
			startActivity(intent);
		}
	}
	
	/**
	 * Hands the current items reference to the adapter, since onLinkListLoaded may have replaced
	 * the list object, then redraws and hides the splash.
	 */
	public void refreshList() {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		listView.invalidate();
		splashView.setVisibility(View.GONE);
	}

	/**
	 * Renders each row as its title plus a tag strip coloured for folders; clicks are resolved
	 * through the fragment's items list by position, not through getItem or getItemId.
	 */
	class ItemAdapter extends BaseAdapter{

		private List<Bundle> items;
		private LayoutInflater inflater;
		
		class ItemViewHolder{
			TextView title;
			View tagView;
		}

		
		public ItemAdapter(Context context, List<Bundle> items,
				ImageLoader imageLoader) {
			inflater = LayoutInflater.from(context);
			// A null list becomes an empty one so getCount returns 0 before the first response.
			if(items == null)
				this.items = new ArrayList<Bundle>();
			else
				this.items = items;
		}
		
		public void setItems(List<Bundle> items) {
			this.items = items;
		}

		@Override
		public int getCount(){
			return items.size();
		}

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
			final ItemViewHolder holder;
			View view;
			
			// Inflates and caches the views in a holder only when no recycled view is given.
			if(convertView == null){
				holder = new ItemViewHolder();
				view = inflater.inflate(AppResources.LayoutRes.list_item_link_list,null);

				holder.title = (TextView)view.findViewById(AppResources.IdRes.tv1);
				holder.tagView = view.findViewById(AppResources.IdRes.tag_view);

				view.setTag(holder);

			}else{
				holder = (ItemViewHolder) convertView.getTag();
				view = convertView;
			}

			// Both branches set the colour so a recycled row that showed a folder does not keep
			// its tag colour.
			if (isFolder(position)) {
				AppUtils.logVerbose("sHeadingTextColor " + iconColorTag5);
				holder.tagView.setBackgroundColor(AppUtils.parseColorValue(iconColorTag5));
			} else {
				holder.tagView.setBackgroundColor(Color.parseColor("#00000000"));
			}

			Bundle item = items.get(position);
			
			TextView title = holder.title;
			title.setText(item.getString("title"));
						
			return view;
		}
	}
	
	public enum RequestState {
		first_request,
		transition_request,
		scroll_request;
	}
	
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onLinkListLoaded(LinkList response) {
		
		// A response without an item list is ignored, leaving requestState and loading as they
		// were.
		if(response != null && response.getItems() != null){
			if(requestState == RequestState.scroll_request){
				requestState = RequestState.first_request; //return request state to default
				
				// Scroll pages append to the existing list. page is added to loadedPages before it
				// is overwritten, so after a page-2 response loadedPages holds 1, page becomes 2
				// and scrollThreshold 2000, putting the next trigger at row 1600.
				items.addAll(response.getItems());		
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				splashView.setVisibility(View.GONE);
				loadedPages.add(page);
				totalPages = Integer.parseInt(response.getTotalPage());
				page = Integer.parseInt(response.getCurrentPage());
				scrollThreshold = page*pageSize;
				loading = false;
			}else if(requestState == RequestState.transition_request){
				requestState = RequestState.first_request; //return request state to default
				
				// Opens the row chosen earlier in onItemClick through selectedIndex.
				Bundle selectedItem = items.get(selectedIndex);
				Fragment fragment = createFragment(pageId, selectedItem);
				((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "",true);

			}else{
				requestState = RequestState.first_request; //return request state to default
				
				// A first response replaces the list object, which refreshList then passes to the
				// adapter.
				items = response.getItems();
				totalPages = Integer.parseInt(response.getTotalPage());
				page = Integer.parseInt(response.getCurrentPage());
				scrollThreshold = page*pageSize;
				refreshList();
			}
		}
		
	}
	
}
