/*
 * Shows a paged product list fetched from a remote search API and lets the user re-sort it from an
 * action-bar button. The first page and its paging numbers come from the "product" argument in
 * onCreate. Each later page or re-sort goes through buildQuery, which builds the query string, and
 * searchProduct, which posts it and merges the parsed reply into the adapter. offset, totalCount
 * and pageSize are shared state refreshed by every reply, while the loading flag and the
 * appliedSort and pendingSort pair keep load-more and sort requests in step.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.PreviewActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.ECProduct;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.SearchSort;
import jp.ralravex.appcapsule.sdk.view.ACListView;
import jp.ralravex.appcapsule.sdk.view.ProductAdapter;

public class ProductListFragment3 extends ProductSearchFragment implements
		DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ACListView.LoadMoreListener {
	/**
	 * Argument product: holds the first page's items and paging numbers, and its description,
	 * code, note and search options choose and fill the query that buildQuery builds.
	 */
	private ECProduct product;
	/**
	 * Activity stored in onAttach and handed to the adapter in onCreateView.
	 */
	private Context context;
	private ProductAdapter adapter;
	private ACListView listView;
	/**
	 * Spinner created by buildQuery for offset 0 requests; it is cancelled on a reply, on an
	 * error, when there is no network, and in onPause.
	 */
	private ProgressDialog progressDialog3;

	/**
	 * Sort part of every load-more query; it starts as the same value sortBy builds for dialog
	 * choice 0 and changes only when a new sort is requested.
	 */
	private String sortQuery = "-score";
	/**
	 * appliedSort is the dialog index shown as selected and takes pendingSort's value only after a
	 * successful reply, so a failed re-sort leaves the old choice applied.
	 */
	private int offset, totalCount, appliedSort = 0, pendingSort = 0;
	private Boolean loading = false;
	private int pageSize = 20;

	/**
	 * Posts the query and merges the result; with no network, or on a 400, 401, 403 or 404 reply,
	 * the dialog's retry calls this method again with the same query string.
	 */
	private void searchProduct(String query) {
		AppUtils.logVerbose("searchProduct:  " + query);
		// Nothing is sent without network; the loading flag and spinner are reset first so a later
		// load-more or sort can start.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			loading = false;
			if (progressDialog3 != null && progressDialog3.isShowing()) {
				progressDialog3.cancel();
			}
            final String q = query;
			DialogHelper.showNoNetworkDialog(getActivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							searchProduct(q);
						}
					}, null, AppResources.StringRes.dialog_cancel);
			return;
		}
        final String q=query;
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", getAppInfo().getAppId());
		params.put("api_type", "yahoo_itemsearch");
		// The whole string from buildQuery travels as one URL-encoded parameter, e.g.
		// "&offset=0&sort=-score" becomes "%26offset%3D0%26sort%3D-score".
		params.put("params", URLEncoder.encode(query));
		params.put("api_version", "2");

		ApiRequest request = new ApiRequest(Request.Method.POST,
				"https://api.shopbuilder.example/api", params,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						// The parsed result reuses ECProduct fields for paging: rank carries the
						// start offset, price the total hit count and stock the page size.
						ECProduct result = parseProducts(response);
						offset = result.getRank();
						totalCount = result.getPrice();
						pageSize = result.getStock();
						// An offset of 1 marks a first page, such as the reply to a re-sort, so
						// old items are dropped rather than appended and the list scrolls back to
						// the top below.
						if (offset == 1) {
							adapter.getProducts().clear();
						}
						adapter.getProducts().addAll(result.getItems());
						adapter.notifyDataSetChanged();
                        listView.invalidate();
						if(offset==1){
							listView.setSelection(0);
						}
						// No pages remain, so the footer is hidden. For example, offset 1,
						// pageSize 20 and totalCount 15 give 21 > 15.
						if(offset+pageSize>totalCount){
							listView.setFootviewType(ACListView.FooterState.NONE);
						}						

						loading = false;
						// Only a successful reply makes the requested sort the applied one, which
						// the sort dialog then preselects.
						appliedSort = pendingSort;
						if (progressDialog3 != null && progressDialog3.isShowing()) {
							progressDialog3.cancel();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						if(progressDialog3!=null && progressDialog3.isShowing()){
							progressDialog3.cancel();	
						}
						// An error with no HTTP response only resets the flag and spinner; no
						// dialog is shown.
						if (error != null && error.networkResponse != null) {
							String[] retmsg = AppUtils
									.parseStatusXml(error.networkResponse.data);
							CrashHandler
									.getInstance()
									.logApiError(
											"HTTP_CODE:"
													+ error.networkResponse.statusCode
													+ " HTTP_MSG:"
													+ error.getMessage()
													+ " AC_CODE:" + retmsg[0]
													+ " AC_MSG:" + retmsg[1]);
							// The four client statuses get a dialog offering to retry the same
							// query; every other status gets a plain error dialog.
							switch (error.networkResponse.statusCode) {
							case 400:
							case 401:
							case 403:
							case 404:
								DialogHelper.showNetworkErrorDialog(
										getActivity(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												searchProduct(q);
											}
										}, null);
								break;
							default:
								DialogHelper.showErrorDialog(getActivity(),
										null);
								break;
							}
						}
					}
				});
		getRequestQueue().add(request);
	}
    public void addSortButton(){
        // Assumes the action bar custom view is a RelativeLayout. The button is added in onStart
        // and removed in onStop.
        RelativeLayout vg = (RelativeLayout) getActivity().getActionBar().getCustomView();
        Button btn = new Button(getActivity());
        btn.setId(AppResources.IdRes.btn_sort);
        btn.setText(getString(AppResources.StringRes.sort_product));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(AppResources.DimenIds.textsize14));
        // The text color is read from page "0" under the key joinParams builds from "1" and
        // text_color.
        int textcolor= AppUtils.parseColorValue(((CapsuleApplication) getActivity().getApplication()).getPage("0").getValues().get(AppUtils.joinParams("1", ApiConstants.ContentParam.text_color)));
        btn.setTextColor(textcolor);
        btn.setOnClickListener(this);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin=getResources().getDimensionPixelSize(AppResources.DimenIds.margin4dp);
        vg.addView(btn, params);
    }
    /**
     * Builds the sort value from a direction sign and a column, then restarts the list from offset
     * 0. URLEncoder turns "+" into "%2B" and leaves "-" as it is, so ("+", "price") gives
     * "%2Bprice" and ("-", "sold") gives "-sold". If UTF-8 were unsupported, the bare column is
     * used.
     */
    public void sortBy(String direction, String column) {
		String sort;
		try {
			sort = URLEncoder.encode(direction, "UTF-8") + column;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sort = column;
		}

		// Checks if the sort filter has been changed, if not, do nothing
		if (appliedSort == pendingSort) {
			return;
		}

		// Stored before the request so later load-more pages keep this order.
		sortQuery = sort;
		// Sort request starting from offset 0
		searchProduct(buildQuery(0, sort));
	}

	/**
	 * Builds the "&key=value" query for a page start; offset 0 marks a fresh list, so the footer
	 * is set to loading and a new spinner is shown. The product description picks the form: a
	 * keyword search sends the encoded code plus the stored search options, a score listing sends
	 * only offset and sort, and anything else is a category. For example, note "123" with sort
	 * "-score" gives "&category_id=123&offset=0&sort=-score".
	 */
	private String buildQuery(int offset, String sort) {
		if (offset == 0) {
			listView.setFootviewType(ACListView.FooterState.LOADING);
			progressDialog3 = new ProgressDialog(getActivity());
			progressDialog3.setMessage(getString(AppResources.StringRes.searching));
			progressDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog3.show();
		}
		StringBuilder query = null;
		if (product.getDescription().equals(SearchSort.SortKey.KEYWORD.name())) {
			try {
				query = new StringBuilder();
				query.append("&query=").append(URLEncoder.encode(product.getCode(), "UTF-8")).append(product.getSearchOptions())
						.append("&offset=").append(offset).append("&sort=").append(sort);
			} catch (Exception e) {
			}
		} else if (product.getDescription().equals(SearchSort.SortKey.SCORE.name())) {
			query = new StringBuilder();
			query.append("&offset=").append(offset).append("&sort=").append(sort);
		} else {
			query = new StringBuilder();
            String str=product.getNote();
			query.append("&category_id=").append(str).append("&offset=").append(offset).append("&sort=").append(sort);
		}
		return query.toString();
	}
    /**
     * Removes the button that addSortButton added, found by its id in the same custom view.
     */
    public void removeSortButton(){
        RelativeLayout vg = (RelativeLayout) getActivity().getActionBar().getCustomView();
        Button btn =(Button) vg.findViewById(AppResources.IdRes.btn_sort);
        vg.removeView(btn);
    }

    @Override
    public void onLoadMore() {
        // Every hit is already loaded once the current start plus one page passes the total, e.g.
        // offset 21, pageSize 20 and totalCount 40 give 41 > 40.
        if(offset+pageSize>totalCount){
            // Called from the list's own layout (onScroll), where the footer's removal could not
            // lay the list out again before it is drawn: removed right after that layout.
            listView.post(() -> listView.setFootviewType(ACListView.FooterState.NONE));
            return;
        }
        // The loading flag stops overlapping page requests and is reset when a request ends or fails.
        if(!loading){
            loading=true;
            // The next request starts at offset + pageSize - 1, e.g. 1 + 20 - 1 = 20, and keeps
            // the current sortQuery.
            searchProduct(buildQuery(offset+pageSize-1, sortQuery));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    /**
     * Sort dialog callback: which is the tapped position in the product_sort array. It is recorded
     * as pendingSort before the switch, so an index outside 0 to 4 is recorded but starts no sort.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        pendingSort=which;
        dialog.cancel();
		String column, direction;
		switch (which) {
		case 0:
			column = "score";
			direction = "-";
			break;
		case 1:
			column = "price";
			direction = "+";
			break;
		case 2:
			column = "price";
			direction = "-";
			break;
		case 3:
			column = "sold";
			direction = "-";
			break;
		case 4:
			column = "review_count";
			direction = "-";
			break;
		default:
			return;
		}
		sortBy(direction, column);
	}

	@Override
	public void onClick(View v) {
	    // The dialog preselects appliedSort and reports the tap to onClick(DialogInterface, int)
	    // on this fragment; tapping outside closes it without a choice.
	    if(v.getId()==AppResources.IdRes.btn_sort) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
            builder2.setSingleChoiceItems(getResources().getStringArray(
                    AppResources.ArrayRes.product_sort), appliedSort, ProductListFragment3.this);
            AlertDialog alert2 = builder2.create();
            alert2.setCanceledOnTouchOutside(true);
            alert2.show();
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		product = getArguments().getParcelable("product");
		// Paging starts from the argument product, read with the same field mapping as a reply:
		// rank, price, stock.
		offset=product.getRank();
		totalCount=product.getPrice();
		pageSize = product.getStock();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)inflater.inflate(AppResources.LayoutRes.fragment_aclistview, container, false);
		listView=(ACListView) layout.findViewById(AppResources.IdRes.listview);
        listView.setLoadNotification(this);
		// The adapter gets the argument product's item list, which onItemClick also reads by
		// position.
		adapter=new ProductAdapter(context, product.getItems(), new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setBackgroundColor(Color.WHITE);
		return layout;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped item in the activity class loaded by the name "WebviewActivity",
		// passing its title and URL.
		Bundle data = new Bundle();
		data.putString("pageTitle", product.getItems().get(position).getTitle());
		data.putString("url_key", product.getItems().get(position).getUrl());
		Intent intent = new Intent(getActivity(), AppUtils.loadClassByName(getActivity(), "WebviewActivity"));
		intent.putExtras(data);
		startActivity(intent);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Cancelled here so no search spinner stays on screen while the fragment is paused.
		if(progressDialog3!=null && progressDialog3.isShowing()){
			progressDialog3.cancel();	
		}
	}

	@Override
	public void onStop() {
		super.onStop();
        removeSortButton();
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Paired with removeSortButton in onStop, so the button exists only while the fragment is
        // started.
        addSortButton();
		((PreviewActionBarActivity) getActivity()).updateActionBar();
		ECProduct product = getArguments().getParcelable("product");
		// An empty product name falls back to the generic product list title.
		if (product.getName().equals("")) {
			((PreviewActionBarActivity) getActivity())
					.setActionBarTitle(getString(AppResources.StringRes.product_list));
		} else {
			((PreviewActionBarActivity) getActivity()).setActionBarTitle(product.getName());
		}
	}

}
