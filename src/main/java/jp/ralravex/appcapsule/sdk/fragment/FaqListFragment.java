/*
 * Lists FAQ titles and opens a detail screen for the one tapped. onStart requests faq_list with a
 * progress overlay when nothing is loaded yet, and onListLoaded appends the rows to the adapter's
 * list and points items at that same list. A tap sends a faq_detail request with the row's code.
 * onListItemLoaded then builds a FaqDetailFragment holding the loaded entry and has the parent
 * NavigationFragment show it in the container, added to the back stack.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ACListView.FooterState;
import jp.ralravex.appcapsule.sdk.view.ACListView.LoadMoreListener;

public class FaqListFragment extends BaseRequestFragment implements OnItemClickListener, LoadMoreListener {

    private RelativeLayout loadingOverlay;
    private ACListView listView;
    private FaqListAdapter adapter;
    /**
     * Null until the first list load; after it, the same list object the adapter draws from, so a
     * row's position indexes it directly.
     */
    private List<ACListItem> items;

    @Override
    public void onListLoaded(ACList result, ApiMethod method) {
        if (result == null || result.getItems() == null) {
            return;
        }

        // Appends to the adapter's backing list rather than replacing it.
        adapter.getItems().addAll(result.getItems());
        adapter.notifyDataSetChanged();

        listView.invalidate();

        // Sharing the adapter's list keeps items and the visible rows in step, which onItemClick
        // relies on.
        items = adapter.getItems();
        
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onListItemLoaded(ACListItem object) {
        if (object == null) {
            return;
        }

        // Passing the loaded entry lets the detail screen bind at once in its onStart without a
        // second request; the title becomes its page title.
        FaqDetailFragment fg = FaqDetailFragment.newInstance(object.getTitle(), object.getCode(), object);
        ((NavigationFragment) (getParentFragment()))
                .showFragment(fg, IdRes.containerFL, "", true);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_aclistview1, container, false);
        listView = (ACListView) rootView.findViewById(IdRes.listview);
        listView.setLoadNotification(this);
        listView.setFootviewType(FooterState.NONE);

        // bind the adapter to display purpose
        final ImageLoader imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
        // After the view is recreated, items already holds the loaded rows and the adapter reuses
        // them; on the first pass it is null and the adapter makes its own empty list. The image
        // loader is passed but this adapter does not keep it.
        adapter = new FaqListAdapter(context, items, imageLoader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        loadingOverlay = (RelativeLayout) rootView.findViewById(IdRes.splash);

        openPage(arguments.getString("pageTitle"));
        setTitleBar();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> params = new HashMap<String, String>();
        // A null overlay means no progress view is shown while the detail loads; the answer
        // arrives in onListItemLoaded.
        params.put(RequestParam.faq_id.toString(), items.get(position).getCode());
        requestContent(ApiMethod.faq_detail, params, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // only when not shown inside a tab
        Boolean isTab = arguments.getBoolean("TAB");
        if (isTab == null || isTab == false) {
            ((MainActionBarActivity) getActivity()).showBackButton();
        }

        // An empty list fetches with the overlay up; a list kept from an earlier load only hides
        // the overlay, so coming back from a detail screen does not refetch.
        if (items == null || items.size() == 0) {
            requestListWithProgress(ApiMethod.faq_list, null, loadingOverlay);
        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    class FaqListAdapter extends BaseAdapter {

        class ViewHolder {
            TextView titleView;
        }

        private LayoutInflater inflater;
        private List<ACListItem> items;

        public FaqListAdapter(Context context, List<ACListItem> items, ImageLoader imageLoader) {
            inflater = LayoutInflater.from(context);
            // Substituting an empty list means getItems never returns null, so onListLoaded can
            // always append to it.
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
        public Object getItem(int position) {
            // No item object or id is exposed; clicks are resolved by position in onItemClick.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row gets its TextView looked up once and cached in the tag; recycled rows
            // reuse the cached holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(LayoutRes.list_item_faq, null);
                viewHolder.titleView = (TextView) convertView.findViewById(IdRes.tv1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(items.get(position).getTitle());

            return convertView;
        }
    }

}
