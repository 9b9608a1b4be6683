/*
 * Shows a gallery list as a three-column grid of thumbnails with titles, and opens the detail
 * screen for a tapped cell. The list comes from the fragment arguments. When it is absent, onStart
 * requests it, and onListLoaded stores the response back into the arguments and refreshes the
 * adapter, so a rebuilt view reads the list without another request. GalleryAdapter binds each
 * item's title and image URL and loads images through a Volley ImageLoader backed by the shared
 * BitmapCache.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;

/**
 * ギャラリー（grid）.
 */
public class GalleryGridFragment extends BaseRequestFragment implements ACListView.LoadMoreListener {

    // UI
    private GridView gridView;

    // Adapter
    private GalleryAdapter adapter;

    // Model
    private ACList list;

    /**
     * Set in onAttach and used to create the adapter's LayoutInflater.
     */
    private Context context3;

    /**
     * フラグメント生成.
     * 
     * @param id
     * @param pageTitle
     * @param list
     * @return GalleryGridFragment インスタンス
     */
    public static GalleryGridFragment newInstance(String id, String pageTitle, ACList list, String categoryId) {
        // All four values go into the arguments Bundle; "list" may be null, which makes onStart
        // fetch it.
        GalleryGridFragment f = new GalleryGridFragment();

        Bundle args = new Bundle();
        args.putParcelable("list", list);
        args.putString("pageId", id);
        args.putString("categoryId", categoryId);
        args.putString("pageTitle", pageTitle);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onListLoaded(ACList resList, ApiMethod method) {
        // A null response or one without items is ignored, which leaves the grid as it was.
        if (resList != null && resList.getItems() != null) {
            // Saving into the arguments lets a later onCreateView restore this list, and then
            // onStart skips the request.
            arguments.putParcelable("list", resList);
            list = resList;
            adapter.setItems(resList.getItems());
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context3 = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (container == null) {
            return null;
        }

        ViewGroup rootView;
        // Null when newInstance got no list and nothing has loaded yet.
        list = (ACList) arguments.getParcelable("list");

        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_acgridview, container, false);
        gridView = (GridView) rootView.findViewById(IdRes.gv1);
        gridView.setNumColumns(3);
        // The adapter turns a null item list into an empty one, so the grid starts empty until
        // onListLoaded fills it.
        adapter = new GalleryAdapter(context3, (list != null) ? list.getItems() : null, new ImageLoader(
                getRequestQueue(), BitmapCache.getInstance()));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                Bundle bundle = new Bundle();
                // The receiving screen gets the tapped index under the key "possition", together
                // with the whole list and the detail screen id.
                bundle.putInt("possition", position);
                bundle.putParcelable("list", list);
                bundle.putString("pageId", ScreenId.GALLERY_DETAIL.getCode());

                Intent intent = new Intent();
                intent.putExtras(bundle);

                // The activity class is looked up by the name "ContentActivity" through AppUtils
                // each time a cell is tapped.
                intent.setClass(getActivity(), AppUtils.loadClassByName(getActivity(), "ContentActivity"));
                startActivity(intent);
            }
        });

        openPage(arguments.getString("pageTitle"));
        setTitleBar();

        // 背景
        applyBackgroundToGroup(rootView);

        return rootView;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onStart() {
        // After the superclass start, the host is cast to MainActionBarActivity to add a back
        // button, so any other host activity throws a ClassCastException here.
        super.onStart();

        ((MainActionBarActivity) getActivity()).addBackButton();

        // Fetches only when no list came from the arguments or an earlier load; the result arrives
        // in onListLoaded.
        if (list == null) {

            String pageId = arguments.getString("pageId");
            Map<String, String> params;
            ApiMethod method;

            // For example, a pageId that is null, "" or the APP_GALLERY code selects
            // app_gallery_list, and any other id selects gallery_list; both send the categoryId
            // argument as category_id.
            if (pageId == null || pageId.equals("") || pageId.equals(ApiConstants.ScreenId.APP_GALLERY.getCode())) {
                params = new HashMap<String, String>();
                params.put(RequestParam.category_id.toString(), arguments.getString("categoryId"));
                method = ApiMethod.app_gallery_list;
            } else {

                params = new HashMap<String, String>();
                params.put(RequestParam.category_id.toString(), arguments.getString("categoryId"));
                method = ApiMethod.gallery_list;

            }

            requestListSilently(method, params, true);
        }

    }

    /**
     * Adapts the item list to grid cells and keeps the list reference it is given.
     */
    class GalleryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ACListItem> items;
        private ImageLoader imageLoader;

        public GalleryAdapter(Context context, List<ACListItem> items, ImageLoader loader) {
            inflater = LayoutInflater.from(context);
            // Replacing null with an empty list keeps getCount from failing before any data
            // arrives.
            if (items == null) {
                this.items = new ArrayList<ACListItem>();
            } else {
                this.items = items;
            }

            imageLoader = loader;
        }

        public void setItems(List<ACListItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than the item; getItemId likewise returns the
         * position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;

            // Cells are inflated once and then recycled, and the ViewHolder kept in the tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.list_item_gallery_icon3, null);

                holder = new ViewHolder();
                holder.imageView = (NetworkImageView) convertView.findViewById(IdRes.iv1);
                holder.titleView = (TextView) convertView.findViewById(IdRes.tv1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(items.get(position).getTitle());
            // The caption string is used as the image URL; NetworkImageView loads it through the
            // shared ImageLoader, and a recycled cell switches to the new URL.
            holder.imageView.setImageUrl(items.get(position).getCaption(), imageLoader);

            return convertView;
        }

        /**
         * Caches the two child views of one cell.
         */
        class ViewHolder {

            TextView titleView;

            NetworkImageView imageView;

        }

    }

}
