/*
 * Lists product categories and, when one is tapped, fetches that category's products and pushes
 * ProductListFragment2 with them. Categories come from the list argument or, if it is absent, from
 * a category request made in onStart. Both the category reply and the product reply reach
 * onListLoaded, which tells them apart by the ApiMethod used. selectedIndex, set in onItemClick,
 * ties the tap to the later product reply, which reads the tapped row's title and code from the
 * adapter.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ImageTextListAdapter;

public class ProductListFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
    private ACListView listView;
    private ImageTextListAdapter productAdapter;

    private List<ACListItem> items;
    private RelativeLayout splashView;

    int selectedIndex;

    /**
     * pageId decides in onStart which category API is used, and shopId decides in onItemClick
     * which product API is used. A non-null list skips the category request.
     */
    public static ProductListFragment newInstance(String pageId, String pageTitle, ACList list, String shopId) {
        Bundle arguments = new Bundle();

        arguments.putParcelable("list", list);
        arguments.putString("shopId", shopId);
        arguments.putString("pageTitle", pageTitle);
        arguments.putString("pageId", pageId);

        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onListLoaded(ACList list, ApiMethod apiMethod) {
        if (list == null || list.getItems() == null) return;

        // Category replies are appended to the adapter's own list, so the row count grows with
        // each reply. items gets a separate copy, and because it is then non-null, later onStart
        // calls skip fetching.
        if (apiMethod == ApiMethod.product_category || apiMethod == ApiMethod.app_product_category) {
            items = new ArrayList<ACListItem>();
            items.addAll(list.getItems());

            productAdapter.getItems().addAll(list.getItems());
            productAdapter.notifyDataSetChanged();
            listView.invalidate();

            splashView.setVisibility(View.GONE);
        }
        else if (apiMethod == ApiMethod.product_list || apiMethod == ApiMethod.app_product_list) {

            // The new fragment is titled after the tapped category and receives its code, both
            // read through selectedIndex from the adapter's current items.
            ProductListFragment2 fragment = ProductListFragment2.newInstance(arguments.getString("pageId"), productAdapter.getItems().get(selectedIndex).getTitle(), list, productAdapter.getItems().get(selectedIndex).getCode());
            ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL,"", true);
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) return null;

        ACList list = arguments.getParcelable("list");
        if (list != null) items = list.getItems();

        ViewGroup rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_aclistview1, container, false);

        listView = (ACListView) rootView.findViewById(AppResources.IdRes.listview);
        listView.setLoadNotification(this);
        listView.setFootviewType(ACListView.FooterState.NONE);

        productAdapter = new ImageTextListAdapter(context, items, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(this);
        // A transparent cache color hint keeps the list background visible while scrolling.
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        openPage(arguments.getString("pageTitle"));
        setTitleBar();

        splashView = (RelativeLayout) rootView.findViewById(AppResources.IdRes.splash);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        selectedIndex = arg2;

        ApiMethod apiMethod;
        Map<String, String> params;

        String shopId = arguments.getString("shopId");
        // A non-empty shopId argument selects product_list, otherwise app_product_list. Either
        // way, the tapped category's code is sent as category_id.
        if (shopId != null && !shopId.equals("")) {
            apiMethod = ApiMethod.product_list;
            params = new HashMap<String, String>();
            params.put(ApiConstants.RequestParam.category_id.toString(), productAdapter.getItems().get(arg2).getCode());
        }
        else {
            apiMethod = ApiMethod.app_product_list;
            params = new HashMap<String, String>();
            params.put(ApiConstants.RequestParam.category_id.toString(), productAdapter.getItems().get(arg2).getCode());
        }

        // No splash view is passed for this request; its reply comes back through onListLoaded.
        requestListSilently(apiMethod, params, true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Boolean isinTab =  arguments.getBoolean("TAB");
        if (isinTab == null || !isinTab) {
            ((MainActionBarActivity)getActivity()).showBackButton();
        }

        // Only a null items list triggers loading. A non-empty pageId other than APP_PRODUCT
        // requests product_category with the shopId argument as shop_id; otherwise
        // app_product_category is requested with no parameters.
        if (items == null) {
            final ApiMethod apiMethod;
            Map<String, String> params = null;

            String pageId = arguments.getString("pageId");
            if (pageId != null && !pageId.equals("") && !pageId.equals(ApiConstants.ScreenId.APP_PRODUCT.getCode())) {
                String shopId = arguments.getString("shopId");
                apiMethod = ApiMethod.product_category;
                params = new HashMap<String, String>();
                params.put(ApiConstants.RequestParam.shop_id.toString(), shopId);
            }
            else {
                apiMethod = ApiMethod.app_product_category;
            }

            requestListWithProgress(apiMethod, params, splashView);
        }
        else {
            // Categories are already present, so the splash is hidden without a request.
            splashView.setVisibility(View.GONE);
        }
    }
}
