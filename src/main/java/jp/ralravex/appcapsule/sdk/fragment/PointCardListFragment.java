/*
 * Shows the user's point cards in a three-column grid and opens a detail fragment for a tapped
 * card. onStart takes card data from three sources in order: the fragment's own items list, then
 * the list cached on CapsuleApplication, then a point_card__get_list request whose reply arrives
 * in onPointCardListLoaded. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, empties both the local list and the cache when this package's UPDATE_POINTCARDLIST
 * action is sent, so the next onStart fetches again. updateGridView hands the current list to the
 * adapter and hides the splash overlay.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.SquareNetworkImageView;

public class PointCardListFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
    private List<Bundle> items;
    private GridView gridView;

    private RelativeLayout splashView;
    private PointCardAdapter adapter;
    private ViewGroup rootView;

    private int selectedIndex;

    /**
     * The receiver is registered for the whole onCreate-to-onDestroy span, not only while visible,
     * so an update sent while another screen covers this one still takes effect.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearCache();
        }
    };

    /**
     * items may be the same list object as the cache's cards, since onStart assigns it from the
     * cache, so clearing items can also empty the cache list. The cache list is cleared in place
     * rather than dropped, because onStart treats an empty cache the same as a missing one and
     * then requests fresh data.
     */
    private void clearCache() {
        if (items != null) {
            items.clear();
            items = null;
        }

        PointCardList cachedData = ((CapsuleApplication) getActivity().getApplication()).getPointCardList();
        if (cachedData != null && cachedData.getCards() != null) {
            cachedData.getCards().clear();
        }
    }

    @Override
    public void onPointCardListLoaded(PointCardList list) {
        // A null list or null cards leaves the grid and the splash untouched.
        if (list != null && list.getCards() != null) {
            items = list.getCards();
            updateGridView();
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * This needs onCreateView to have run first, because it uses adapter and splashView. The
     * adapter is given the same list object, not a copy.
     */
    public void updateGridView() {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        splashView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action name is prefixed with the package name, so only broadcasts built with this
        // app's package match.
        IntentFilter filter = new IntentFilter(getActivity().getPackageName() + ".UPDATE_POINTCARDLIST");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is created, and adapter and splashView stay unset.
        if (container == null) return null;

        rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_point_card_list_gridview, container, false);

        gridView = ((GridView)rootView.findViewById(AppResources.IdRes.gv1));
        gridView.setNumColumns(3);

        // items may still be null here; the adapter substitutes an empty list, so getCount returns
        // 0 until data arrives.
        adapter = new PointCardAdapter(context, items, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

        splashView = ((RelativeLayout)rootView.findViewById(AppResources.IdRes.splash));

        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        applyBackgroundToGroup(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The tapped card's own Bundle becomes the detail fragment's arguments, after pageTitle
        // and cardId are copied into it from title and card_id. Because these keys are written
        // into the Bundle held in items, they stay in the list afterwards.
        selectedIndex = arg2;

        Bundle bundle = items.get(selectedIndex);
        bundle.putString("pageTitle", bundle.getString("title"));
        bundle.putString("cardId", bundle.getString("card_id"));
        PointCardDetailFragment fragment = new PointCardDetailFragment();
        fragment.setArguments(bundle);
        ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL,"", true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The back button is shown unless the TAB argument is true.
        Boolean isinTab = arguments.getBoolean("TAB");
        if (isinTab == null || !isinTab) {
            ((MainActionBarActivity)getActivity()).showBackButton();
        }

        // An empty local list counts as missing, so the cache is checked next. If the cache is
        // also empty, a request starts and updateGridView is left to onPointCardListLoaded, so the
        // splash stays visible until data arrives.
        if (items == null || items.size() == 0) {
            PointCardList cachedData = ((CapsuleApplication) getActivity().getApplication()).getPointCardList();
            if (cachedData == null || cachedData.getCards() == null || cachedData.getCards().size() == 0) {
                ApiConstants.ApiMethod method = ApiConstants.ApiMethod.point_card__get_list;

                requestPointCardList(method, null, null);
                return;
            } else {
                items = cachedData.getCards();
            }
        }

        updateGridView();
    }

    class PointCardAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Bundle> items;
        private ImageLoader imageLoader;

        public PointCardAdapter(Context context, List<Bundle> items, ImageLoader imageLoader) {
            inflater = LayoutInflater.from(context);

            // A null list becomes an empty ArrayList, so getCount never reads null before setItems
            // is called.
            if (items == null)
                this.items = new ArrayList<>();
            else
                this.items = items;
            this.imageLoader = imageLoader;
        }

        /**
         * A barcode counts as available only when both barcode_type and barcode_value are
         * non-empty; for example, a type with an empty value gives false.
         */
        private boolean isBarcodeAvailable(int i) {
            String barcodeType = items.get(i).getString("barcode_type");
            String barcodeString = items.get(i).getString("barcode_value");

            return (barcodeType != null && barcodeType.length() > 0 && barcodeString != null && barcodeString.length() > 0);
        }

        public void setItems(List<Bundle> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = null;

            // A new cell is inflated, and its child views are cached in a ViewHolder tag, only
            // when no recycled view is passed in; otherwise the recycled view and its holder are
            // reused.
            if (convertView == null) {

                holder = new ViewHolder();
                v = inflater.inflate(AppResources.LayoutRes.point_card_list_item, null);
                holder.titleView = (TextView)v.findViewById(AppResources.IdRes.tv1);
                holder.backgroundImage = (SquareNetworkImageView)v.findViewById(AppResources.IdRes.iv_card_bg);
                holder.barcodeView = (ImageView)v.findViewById(AppResources.IdRes.iv_barcode);
                v.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            String title = items.get(position).getString("title");
            holder.titleView.setText(title);

            String imgURL = items.get(position).getString("img");
            holder.backgroundImage.setImageUrl(imgURL, imageLoader);

            // Each item must carry is_use_barcode. Only the exact string "1" shows the barcode
            // icon: the on icon when barcode data is available, the off icon otherwise. Any other
            // value hides the icon.
            boolean is_use_barcode = items.get(position).getString("is_use_barcode").equals("1");

            if (is_use_barcode) {
                holder.barcodeView.setVisibility(View.VISIBLE);
                if (isBarcodeAvailable(position)) {
                    holder.barcodeView.setImageResource(AppResources.DrawableIds.ic_barcode_on);
                } else {
                    holder.barcodeView.setImageResource(AppResources.DrawableIds.ic_barcode_off);
                }
            }
            else {
                holder.barcodeView.setVisibility(View.GONE);
            }

            return v;
        }

        class ViewHolder {
            TextView titleView;
            SquareNetworkImageView backgroundImage;
            ImageView barcodeView;
        }
    }
}
