/*
 * Lists gallery categories and, on a tap, fetches that category's gallery and pushes a
 * GalleryGridFragment. There are two request families: the shop ones (gallery_category,
 * gallery_list, with a shop_id) when pageId is non-empty and not the APP_GALLERY screen code, and
 * the app ones (app_gallery_category, app_gallery_list) otherwise. onListLoaded sorts responses by
 * method: category responses fill the list, gallery responses open the grid. selectedPosition
 * links the tap to its response and must be set before the request is sent.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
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
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ACListView.FooterState;
import jp.ralravex.appcapsule.sdk.view.ACListView.LoadMoreListener;

public class GalleryListFragment extends BaseRequestFragment implements OnItemClickListener, LoadMoreListener {

    private RelativeLayout loadingOverlay;

    private GalleryAdapter adapter;
    private List<ACListItem> items;

    private String pageId;

    private String shopId;

    private ACListView listView;


    /**
     * create a {@link GalleryListFragment}
     */
    public static GalleryListFragment newInstance(String pageId, String pageTitle, ACList list,
            String shopId) {
        Bundle b = new Bundle();
        b.putParcelable("list", list);
        b.putString("pageId", pageId);
        b.putString("shopId", shopId);
        b.putString("pageTitle", pageTitle);
        GalleryListFragment f = new GalleryListFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onListLoaded(ACList items, ApiMethod method) {
        if (items == null || items.getItems() == null) {
            return;
        }

        if (method == ApiMethod.gallery_category || method == ApiMethod.app_gallery_category) {
            loadingOverlay.setVisibility(View.GONE);

            // Category requests are sent only from onStart when items is null, so the adapter was
            // built with its own empty list; the field gets a separate new list and both receive
            // the rows.
            if (this.items == null) {
                this.items = new ArrayList<ACListItem>();

            }
            this.items.addAll(items.getItems());

            adapter.getItems().addAll(items.getItems());
            adapter.notifyDataSetChanged();
            listView.invalidate();
        } else if (method == ApiMethod.gallery_list || method == ApiMethod.app_gallery_list) {
            // The category title and code come from the row saved in selectedPosition by
            // onItemClick; the whole response list is handed to the grid screen.
            GalleryGridFragment f = GalleryGridFragment.newInstance(arguments
                    .getString("pageId"), adapter.getItems().get(selectedPosition).getTitle(),
                    items, adapter.getItems().get(selectedPosition).getCode());
            ((NavigationFragment) (getParentFragment())).showFragment(f, IdRes.containerFL, "",
                    true);
        }
    }

    /**
     * Index of the last tapped row, read back when its gallery response arrives.
     */
    int selectedPosition;

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity as the context that onCreateView hands to the adapter for inflating
        // rows.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Categories passed in through newInstance are taken here, before the view exists, so
        // onCreateView can build the adapter on them.
        ACList category = (ACList) arguments.getParcelable("list");
        if (category != null) {
            items = category.getItems();
        }
        shopId = arguments.getString("shopId");
        pageId = arguments.getString("pageId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_aclistview1,
                container, false);
        listView = (ACListView) rootView.findViewById(IdRes.listview);
        listView.setLoadNotification(this);
        listView.setFootviewType(FooterState.NONE);

        adapter = new GalleryAdapter(context, items, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        openPage(arguments.getString("pageTitle"));
        setTitleBar();

        loadingOverlay = (RelativeLayout) rootView.findViewById(IdRes.splash);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Example: pageId null, "" or the APP_GALLERY code takes the app_gallery_list path; any
        // other pageId takes gallery_list. The category code goes out as category_id in both.
        if (pageId != null && !pageId.equals("") && !pageId.equals(ScreenId.APP_GALLERY.getCode())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(RequestParam.category_id.toString(), adapter.getItems().get(position)
                    .getCode());
            requestListSilently(ApiMethod.gallery_list, params, true);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put(RequestParam.category_id.toString(), adapter.getItems().get(position).getCode());
            requestListSilently(ApiMethod.app_gallery_list, params, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // only when not shown inside a tab
        Boolean isTab = arguments.getBoolean("TAB");
        if (isTab == null || isTab == false) {
            ((MainActionBarActivity) getActivity()).showBackButton();
        }

        // Categories are fetched only when none were passed in or loaded; otherwise the overlay is
        // just hidden.
        if (items == null) {
            if (pageId != null && !pageId.equals("") && !pageId.equals(ScreenId.APP_GALLERY.getCode())) {
                Map<String, String> params = new HashMap<String, String>();
                // shopId is whatever newInstance stored and may be null if none was given.
                params.put(RequestParam.shop_id.toString(), shopId);
                requestListWithProgress(ApiMethod.gallery_category, params, loadingOverlay);
            } else {
                requestListWithProgress(ApiMethod.app_gallery_category, null, loadingOverlay);
            }

        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    class GalleryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ACListItem> items;
        private ImageLoader imageLoader;

        public GalleryAdapter(Context context, List<ACListItem> items, ImageLoader imageLoader) {
            inflater = LayoutInflater.from(context);
            // Substituting an empty list means getItems never returns null, so onListLoaded and
            // onItemClick can use it directly.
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
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(LayoutRes.list_item_img_2text2, null);
                viewHolder.titleView = (TextView) convertView.findViewById(IdRes.tv1);
                viewHolder.subtitleView = (TextView) convertView.findViewById(IdRes.tv2);
                viewHolder.thumbView = (NetworkImageView) convertView.findViewById(IdRes.iv1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(items.get(position).getTitle());
            // The subtitle is the item's url field followed by the 枚 counter.
            viewHolder.subtitleView.setText(items.get(position).getUrl() + "枚");
            // The thumbnail URL is the item's caption; NetworkImageView loads it through the
            // shared ImageLoader and BitmapCache and replaces any image left from a recycled row.
            viewHolder.thumbView.setImageUrl(items.get(position).getCaption(), imageLoader);

            return convertView;
        }

        public class ViewHolder {
            TextView titleView;
            TextView subtitleView;
            NetworkImageView thumbView;
        }
    }
}
