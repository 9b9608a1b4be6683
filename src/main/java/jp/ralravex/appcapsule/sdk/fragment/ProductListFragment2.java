/*
 * Shows a category's products in an image list. It loads them from the API on first start and
 * stores the result in the fragment arguments so that a rebuilt view can reuse it. onCreateView
 * builds the adapter from any list already present, and onStart either requests the list with the
 * splash view as progress or hides the splash. onListLoaded fills the adapter when the response
 * arrives. Tapping a row opens the product detail screen through the parent NavigationFragment.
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

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ImageTextListAdapter;

public class ProductListFragment2 extends BaseRequestFragment implements AdapterView.OnItemClickListener, ACListView.LoadMoreListener {

	private RelativeLayout splashView;
	private ACListView listView;
	private ImageTextListAdapter adapter;
	/**
	 * Null until a list arrives through newInstance or a load; onStart uses null to decide whether
	 * to request data.
	 */
	private ACList productList;
	
	public static ProductListFragment2 newInstance(String id,String pageTitle,ACList acList,String cateId) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("list",acList);
		bundle.putString("categoryId",cateId);
		bundle.putString("pageTitle", pageTitle);
		bundle.putString("pageId", id);
		
		ProductListFragment2 f = new ProductListFragment2();
		f.setArguments(bundle);
    	return f;
	}
	
	@Override
    public void onListLoaded(ACList bean, ApiConstants.ApiMethod method) {
		
		// Responses without items are ignored, and the splash stays visible.
		if(bean!=null && bean.getItems()!=null){
			// Writing the list back into arguments lets onCreateView restore it later, so onStart
			// then skips the request.
			arguments.putParcelable("list", bean);
			productList = bean;
			adapter.setItems(bean.getItems());
			adapter.notifyDataSetChanged();
			listView.invalidate();
			splashView.setVisibility(View.GONE);		
		}
    }

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(container==null) {
			return null;
		}
		
		productList = arguments.getParcelable("list");
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_aclistview1, container, false);
		
		
		listView = (ACListView) root.findViewById(R.id.listview);
		listView.setLoadNotification(this);
		listView.setFootviewType(ACListView.FooterState.NONE);
		// The adapter accepts null items when nothing was passed in, and onListLoaded sets them
		// later. Images load through Volley's ImageLoader with the shared BitmapCache.
		adapter = new ImageTextListAdapter(context, productList!=null?productList.getItems():null, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		splashView = (RelativeLayout) root.findViewById(R.id.splash);		
		
		openPage(arguments.getString("pageTitle"));
    	setTitleBar();
		
		return root;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The title, code and item come from the adapter row at position. pageId and categoryId
		// are passed on from this screen's arguments.
		ProductDetailFragment f = ProductDetailFragment.newInstance(adapter.getItems().get(position).getTitle(),arguments.getString("pageId"), arguments.getString("categoryId"),adapter.getItems().get(position).getCode(),adapter.getItems().get(position));
		((NavigationFragment) getParentFragment()).showFragment(f, R.id.containerFL, "", true);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActionBarActivity) getActivity()).setupActionBar();

		if(productList == null) {
			
			String screenId = arguments.getString("pageId");
			String cateId = arguments.getString("categoryId");
			// A non-empty pageId other than the app-product screen code uses product_list. A null
			// pageId, an empty one or that code uses app_product_list, and both requests send the
			// category id.
			if(screenId!=null && !screenId.equals("") && !screenId.equals(ApiConstants.ScreenId.APP_PRODUCT.getCode())) {
				Map<String,String> params = new HashMap<String, String>();
				params.put(ApiConstants.RequestParam.category_id.toString(), cateId);
				requestListWithProgress(ApiConstants.ApiMethod.product_list, params, splashView);
			}else {
				Map<String,String> params = new HashMap<String, String>();
				params.put(ApiConstants.RequestParam.category_id.toString(), cateId);
				requestListWithProgress(ApiConstants.ApiMethod.app_product_list, params, splashView);
			}
			
			
		}else {
			splashView.setVisibility(View.GONE);
		}
	}
}
