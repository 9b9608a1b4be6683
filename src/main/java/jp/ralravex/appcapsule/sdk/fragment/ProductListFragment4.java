/*
 * Shows a paged list of products in one category and opens a product's page in a web view when
 * tapped. The ECProduct in the arguments supplies the first page's items and the paging numbers:
 * rank as offset, price as total and stock as page size. Scrolling to the end calls onLoadMore,
 * which asks loadCategoryItems for the next page unless one is already pending.
 * onStoreProductsLoaded appends the page, advances offset, updates total and page size, and hides
 * the footer when nothing is left. The loading flag is set by onLoadMore and cleared by
 * onStoreProductsLoaded, so at most one page request is pending at a time.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.toolbox.ImageLoader;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ECProduct;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ACListView.FooterState;
import jp.ralravex.appcapsule.sdk.view.ACListView.LoadMoreListener;
import jp.ralravex.appcapsule.sdk.view.ProductAdapter;

public class ProductListFragment4 extends ProductSearchFragment implements OnItemClickListener, LoadMoreListener {

    private ACListView listView;
    private ProductAdapter adapter;
    private ECProduct product;


    /**
     * offset is the start of the current page, total the product count, and limit the page size,
     * all read from ECProduct fields.
     */
    private int offset;
    private int total;
    private Boolean loading = false;

    private int limit = 20;
    private Context activity;

    @Override
    public void onStoreProductsLoaded(ECProduct object) {
        // offset advances by the old page size before limit is updated from the response; for
        // example offset 1, limit 20 becomes 21, then limit takes the response's stock.
        offset = offset + limit;
        total = object.getPrice();
        limit = object.getStock();

        // New rows are appended to the adapter's list, so earlier pages stay in view.
        adapter.getProducts().addAll(object.getItems());
        adapter.notifyDataSetChanged();

        listView.invalidate();
 
        // no further page to load
        if (offset + limit > total) { 
            listView.setFootviewType(FooterState.NONE);
        }
        // Clearing the flag lets the next onLoadMore send a request.
        loading = false; 

    }


    @Override
    public void onLoadMore() {
        // There is nothing more to fetch once offset + limit, the next 1-based start, passes total.
        // For example, offset 21, limit 20 and total 35 give 41 > 35, so the footer is hidden and no
        // request is sent.
        if (offset + limit > total) {
            // Called from the list's own layout (onScroll): the footer goes right after it.
            listView.post(() -> listView.setFootviewType(FooterState.NONE));
            return;
        }

        // Ignores scroll triggers while a page request is still pending.
        if (loading) {
            return;
        }
 
        loading = true;
        // The next page is asked for in the same category as the argument product, starting at
        // offset + limit.
        loadCategoryItems(product.getCategory(), String.valueOf(offset + limit), "", false);

    }


    @Override
    public void onAttach(Activity activity) { 
        super.onAttach(activity);
        // Kept as the Context that onCreateView hands to the product adapter.
        this.activity = activity; 
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "product" argument must be present; its items form the first page and its fields
        // seed offset, total and limit.
        product = (ECProduct) getArguments().getParcelable("product");
        offset = product.getRank();
        total = product.getPrice();
        limit = product.getStock(); 
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(LayoutRes.fragment_aclistview, container, false);
        listView = (ACListView) root.findViewById(IdRes.listview);
        listView.setLoadNotification(this);
        
        final ImageLoader imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance());
        adapter = new ProductAdapter(activity, product.getItems(), imageLoader);
 
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setBackgroundColor(Color.WHITE);
          
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        // Title and URL come from the argument product's items list at the tapped position and go
        // to the web view screen as pageTitle and url_key.
        b.putString("pageTitle", product.getItems().get(position).getTitle());
        b.putString("url_key", product.getItems().get(position).getUrl());
        // The target activity is looked up by class name at run time.
        Intent intet = new Intent(getActivity(), AppUtils.loadClassByName(
                getActivity(), "WebviewActivity")); 
        intet.putExtras(b);
        startActivity(intet);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((PreviewActionBarActivity) getActivity()).showBackButton();
        // The action bar title is the argument product's name, set again on each start.
        ECProduct product = (ECProduct) getArguments().getParcelable("product"); 
        ((PreviewActionBarActivity) getActivity()).setActionBarTitle(product.getName());
    }

}
