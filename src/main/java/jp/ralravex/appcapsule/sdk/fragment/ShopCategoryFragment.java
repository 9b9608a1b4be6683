/*
 * Shows a list of shop categories and lets the user drill down through them. onStart takes the
 * list from its arguments, from the application's cache or from a server request, and
 * showCategories hands it to CategoryAdapter. A tap stores the position and requests either that
 * category's shops or its subcategories. The matching callback then opens a ShopListFragment or a
 * new ShopCategoryFragment through the parent NavigationFragment. Whether categories is empty is
 * what lets onShopCategoryLoaded tell a first load from the response to a tap.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryItem;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryList;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;

public class ShopCategoryFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener, ACListView.LoadMoreListener {

    private ACListView listView;
    private RelativeLayout splashLayout;
    private CategoryAdapter adapter;
    private List<ShopCategoryItem> categories;
    /**
     * Position of the last tapped category. The load callbacks read it to name and identify the
     * next screen.
     */
    private int selectedIndex;
    /**
     * Read from arguments. Its first five characters decide whether the category list is cached
     * for this page or as the shared current list.
     */
    private String pageId;

    /**
     * Renders each category as one row showing its name, and reuses recycled rows through a
     * ViewHolder stored in the view's tag.
     */
    class CategoryAdapter extends BaseAdapter {

        private List<ShopCategoryItem> categories;

        private LayoutInflater inflater;

        class ViewHolder {
            TextView titleView;
        }

        public CategoryAdapter(Context context, List<ShopCategoryItem> histories, ImageLoader loader) {

            inflater = LayoutInflater.from(context);

            // A null list is replaced by an empty one so that getCount starts at zero.
            if (histories == null) {
                this.categories = new ArrayList<ShopCategoryItem>();
            }else{
                this.categories = histories;
            }
        }

        /**
         * Only swaps the reference. The caller must call notifyDataSetChanged for the list to
         * redraw, as showCategories does.
         */
        public void setCategories(List<ShopCategoryItem> categories) {
            this.categories = categories;
        }


        @Override
        public int getCount() {
            return categories.size();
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
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered. Otherwise the holder
            // saved in the recycled view's tag avoids another findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(AppResources.LayoutRes.list_item_chainlist, null);

                holder.titleView = (TextView) convertView.findViewById(AppResources.IdRes.tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(categories.get(position).getName());
            return convertView;
        }
    }
    /**
     * categoryItems is used only while categories is null or empty. Once a non-empty list is set,
     * later calls reshow it and ignore the argument.
     */
    public void showCategories(List<ShopCategoryItem> categoryItems) {

        if (categories == null || categories.size() == 0) {
            categories = categoryItems;
        }

        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
        listView.invalidate();

        splashLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container the fragment shows no view, and nothing below is set up.
        if (container == null) {
            return null;
        }

        pageId = arguments.getString("pageId");

        ViewGroup root = (ViewGroup)inflater.inflate(AppResources.LayoutRes.fragment_aclistview1, container, false);
        listView = (ACListView)root.findViewById(AppResources.IdRes.listview);
        listView.setLoadNotification(this);
        listView.setFootviewType(ACListView.FooterState.NONE);

        ImageLoader loader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
        // Passing the current categories keeps a list that was already loaded when the view is
        // recreated, for example on returning from a child screen.
        adapter = new CategoryAdapter(context, categories, loader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

        splashLayout = (RelativeLayout)root.findViewById(AppResources.IdRes.splash);

        openPage(arguments.getString("pageTitle"));

        /* setup title bar */
        setTitleBar();


        return root;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        selectedIndex = position;
        // Child count is compared as a string. "0" marks a leaf, which loads its shops; any other
        // value loads its subcategories. Both requests send the category id and use no progress
        // view.
        if (categories.get(position).getChildCount().equals("0")) {
            Map<String,String> params = new HashMap<String,String>();
            params.put(ApiConstants.RequestParam.category_id.toString(), categories.get(position).getId());
            requestShopList(ApiConstants.ApiMethod.shop__get_list, params, null);
        }else{
            Map<String,String> params = new HashMap<String,String>();
            params.put(ApiConstants.RequestParam.category_id.toString(), categories.get(position).getId());
            requestShopCategoryList(ApiConstants.ApiMethod.shop__get_category, params, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Boolean isTab = arguments.getBoolean("TAB");
        if (isTab == null || !isTab) {
            ((MainActionBarActivity)getActivity()).updateActionBar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        List<ShopCategoryItem> items = null;

        // Sources are tried in this order: the list a parent category screen passed in arguments,
        // then the application cache, and only if neither gives any categories, a request whose
        // result arrives in onShopCategoryLoaded.
        if (categories == null || categories.size() == 0) {
            ShopCategoryList categoryList = arguments.getParcelable("shop_category_list");

            if (categoryList == null) {
                // Ids longer than five characters whose first five characters match the SHOPINFO
                // code use a cache entry keyed by the full pageId; all other ids share the current
                // list. An id of exactly five characters takes the shared path.
                if (pageId.length() > 5 && pageId.substring(0,5).equals(ApiConstants.ScreenId.SHOPINFO.getCode())) {
                    categoryList = ((CapsuleApplication)getActivity().getApplication()).getShopCategoryList(pageId);
                }else{
                    categoryList = ((CapsuleApplication)getActivity().getApplication()).getCurrentShopCategoryList();
                }
            }

            if (categoryList != null && categoryList.getCategories().size() != 0) {
                items = categoryList.getCategories();
            }else{
                if (pageId.length() > 5 && pageId.substring(0,5).equals(ApiConstants.ScreenId.SHOPINFO.getCode())) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The full page id is sent as the page_number parameter.
                    params.put(ApiConstants.RequestParam.page_number.toString(), pageId);

                    requestShopCategoryList(ApiConstants.ApiMethod.shop__get_category, params, splashLayout);
                }else{
                    requestShopCategoryList(ApiConstants.ApiMethod.shop__get_category, null, splashLayout);
                }
                // Returns without showing anything; the splash stays until the response reaches
                // showCategories.
                return;
            }
        }

        // items stays null when categories is already filled, and showCategories then reshows the
        // existing list.
        showCategories(items);
    }


    @Override
    public void onLoadMore() {

    }


    /* Call back methods */
    @Override
    public void onShopCategoryLoaded(ShopCategoryList shopCategoryList) {

        if (shopCategoryList == null || shopCategoryList.getCategories() == null) {
            /* TODO error case */
        }else{
            // An empty categories field means this is the first load for this screen, so the
            // result is cached and shown here. Otherwise the response answers a tap on a parent
            // category and opens a new screen.
            if (categories == null || categories.size() == 0) {

                if (pageId.length() > 5 && pageId.substring(0,5).equals(ApiConstants.ScreenId.SHOPINFO.getCode())) {
                    ((CapsuleApplication)getActivity().getApplication()).putShopCategoryList(pageId, shopCategoryList);
                }else {
                    ((CapsuleApplication)getActivity().getApplication()).setShopCategoryList(shopCategoryList);
                }
                showCategories(shopCategoryList.getCategories());
            }else{

                Bundle args = new Bundle();
                // The list travels in the child's arguments, so the child's onStart shows it
                // without another request. pageId and the group-tab flag are passed on unchanged.
                args.putParcelable("shop_category_list", shopCategoryList);
                args.putString("pageTitle", categories.get(selectedIndex).getName());
                args.putString("pageId", arguments.getString("pageId"));
                args.putBoolean("isInGroupTab", arguments.getBoolean("isInGroupTab", false));

                ShopCategoryFragment fragment = new ShopCategoryFragment();
                fragment.setArguments(args);
                ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "", true);

            }
        }
    }

    @Override
    public void onShopListLoaded(ShopList shopList) {

        if (shopList == null || shopList.getShops() == null) {
            /* TODO error case */
        }else {
            Bundle args = new Bundle();
            args.putParcelable("shop_list", shopList);
            args.putString("pageId", arguments.getString("pageId"));
            // selectedIndex, set in onItemClick, supplies the tapped category's name and id to the
            // shop list screen.
            args.putString("pageTitle", categories.get(selectedIndex).getName());
            args.putString("categoryId", categories.get(selectedIndex).getId());
            args.putBoolean("isInGroupTab", arguments.getBoolean("isInGroupTab", false));

            ShopListFragment fragment = new ShopListFragment();
            fragment.setArguments(args);
            ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "", true);
        }

    }



}
