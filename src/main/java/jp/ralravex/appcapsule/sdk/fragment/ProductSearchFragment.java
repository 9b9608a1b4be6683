/*
 * Drives the shop search screen. Each request method checks connectivity, posts a form request to
 * the platform API through the shared Volley queue, and turns the XML reply into ECProduct or
 * ECCategory data. Keyword searches, ranked searches and first pages of category listings open a
 * product-list fragment through the parent NavigationFragment. Default products, later category
 * pages and category trees go to overridable hooks instead. Two pull-parser routines and one
 * DOM/XPath routine parse the replies inside the response callbacks, and a static list caches the
 * top level of the store's category tree.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.BaseActivity;
import jp.ralravex.appcapsule.sdk.data.ECCategory;
import jp.ralravex.appcapsule.sdk.data.ECProduct;
import jp.ralravex.appcapsule.sdk.data.ECProductItem;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.CrashHandler;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.SearchSort;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Results reach subclasses through the empty on...Loaded hooks, and the list screens open through
 * showProductList and showStoreProductList.
 */
public class ProductSearchFragment extends PageRouterFragment {
	
	/**
	 * Holds the top-level store categories. It is static, so every instance in the process shares
	 * it. Only a root loadStoreCategory call fills it, and only loadStore reads it.
	 */
	public static List<ECCategory> categories;
	
	/**
	 * One spinner field serves every request. Any response or error that checks it cancels
	 * whatever dialog it holds at that moment, which may be one opened by a later call.
	 */
	private ProgressDialog progressDialog;

    @Override
	public void onStart() {
		super.onStart();
		// Hides the host activity's back button each time the fragment starts; the cast requires
		// the host to be a BaseActivity.
		final BaseActivity activity = (BaseActivity)getActivity();
		activity.removeBackButton();
	}

	/**
	 * Fetches a default list of ten products ranked by score and passes it to onProductsLoaded.
	 * Unlike the searches, it shows no progress spinner. Its dialogs offer either a retry or
	 * finishing the host activity.
	 */
	public void loadDefaultProducts() {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			// Retry calls this method again, so connectivity is checked anew; the second button
			// finishes the host activity.
			DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadDefaultProducts();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			}, AppResources.StringRes.dialog_finish);
			return;
		}
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("app_id", getAppInfo().getAppId());
		reqParams.put("api_type", "yahoo_itemsearch");
		// The whole option string goes into one field. The value put in the map is
		// "%26sort%3D-score%26hits%3D10", because the one-argument encode uses the platform
		// default charset and escapes '&' and '='.
		reqParams.put("params", URLEncoder.encode("&sort=-score&hits=10"));
		reqParams.put("api_version", "2");
		
		ApiRequest request = new ApiRequest(Method.POST,"https://api.platform.example/api", reqParams, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream content) {
				ECProduct products = parseProducts(content);
				onProductsLoaded(products);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors that carry no HTTP response, such as a timeout, show nothing. Otherwise
				// the body is parsed for the API's own code and message, which are logged with the
				// HTTP status.
				if (error != null && error.networkResponse != null) {
					String[] details = AppUtils.parseStatusXml(error.networkResponse.data);
					CrashHandler.getInstance().logApiError("HTTP_CODE:"+ error.networkResponse.statusCode +" HTTP_MSG:"+ error.getMessage()+" AC_CODE:"+ details[0]+" AC_MSG:"+ details[1]);
					// Statuses 400, 401, 403 and 404 get a retry dialog. Any other status, for
					// example 500, gets an error dialog whose button closes the activity.
					if (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 404) {
						DialogHelper.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadDefaultProducts();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();
							}
						});	
					} else {
						DialogHelper.showErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();
							}
						});
					}
				}
			}
		});
		// Caching is off, so every call, including retries from the dialogs, goes to the server.
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
	
	/**
	 * Runs a score-sorted product search and opens the result in a ProductListFragment3. The
	 * keyword becomes the list title, and the sort key is recorded as SCORE.
	 */
	public void searchItems(final String keyword) {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			// Here the second button carries the dialog_cancel label and no listener, so this path
			// never finishes the activity.
			DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					searchItems(keyword);
				}
			}, null, AppResources.StringRes.dialog_cancel);
			return;
		}
		// Each call replaces the field with a new dialog, and the callbacks below cancel whichever
		// dialog the field holds when they run.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(AppResources.StringRes.searching));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("app_id", getAppInfo().getAppId());
		reqParams.put("api_type", "yahoo_itemsearch");
		reqParams.put("params", URLEncoder.encode("&sort=-score"));
		reqParams.put("api_version", "2");
		
		ApiRequest request = new ApiRequest(Method.POST,"https://api.platform.example/api", reqParams, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream content) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				
				// parseProducts always returns an ECProduct, so an empty or broken reply still
				// opens the list, just without items.
				ECProduct products = parseProducts(content);
				products.setSortKey(SearchSort.SortKey.SCORE.name());
				products.setTitle(keyword);
				
				// The result is passed to the list fragment as a Parcelable argument under the key
				// "product".
				final Bundle params = new Bundle();
				params.putParcelable("product", products);
				showProductList(params);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (error != null && error.networkResponse != null) {
					String[] details = AppUtils.parseStatusXml(error.networkResponse.data);
					CrashHandler.getInstance().logApiError("HTTP_CODE:"+ error.networkResponse.statusCode +" HTTP_MSG:"+ error.getMessage()+" AC_CODE:"+ details[0]+" AC_MSG:"+ details[1]);
					if (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 404) {
						DialogHelper.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								searchItems(keyword);
							}
						}, null);	
					} else {
						DialogHelper.showErrorDialog(getActivity(), null);
					}
				}
			}
		});
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
	
	/**
	 * Searches by free text. soldout is appended verbatim to the query string and is also stored
	 * on the result through setSoldoutParam.
	 */
	public void searchByKeyword(final String keywordParam, final String soldout) {
		String keyword = "";
		// The keyword is encoded here, and the whole fragment is encoded again below. For example,
		// "a b" becomes "a+b", the fragment becomes "&query=a+b", and with an empty soldout the
		// field value becomes "%26query%3Da%2Bb".
		try {
			keyword = URLEncoder.encode(keywordParam,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Java requires UTF-8 support, so this branch is not expected to run; if it did, the
			// search would end without any dialog.
			return;
		}
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					searchByKeyword(keywordParam, soldout);
				}
			}, null, AppResources.StringRes.dialog_cancel);
			return;
		}
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(AppResources.StringRes.searching));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", getAppInfo().getAppId());
		params.put("api_type", "yahoo_itemsearch");
		params.put("params", URLEncoder.encode("&query="+ keyword + soldout));
		params.put("api_version", "2");
		
		ApiRequest request = new ApiRequest(Method.POST,"https://api.platform.example/api", params, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream content) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				
				final ECProduct products = parseProducts(content);
				// Zero hits shows a not-found message and keeps the user on this screen instead of
				// opening an empty list.
				if (products.getResultCount() == 0) {
					DialogHelper.showMessageDialog(getActivity(), 0, AppResources.StringRes.msg_nofound, null);
				} else {
					// The title comes from the Query text echoed in the reply, not from
					// keywordParam.
					products.setTitle(products.getQuery());
					products.setSortKey(SearchSort.SortKey.KEYWORD.name());
					products.setSoldoutParam(soldout);
					
					final Bundle bundle = new Bundle();
					bundle.putParcelable("product", products);
					showProductList(bundle);
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (error != null && error.networkResponse != null) {
					String[] details = AppUtils.parseStatusXml(error.networkResponse.data);
					CrashHandler.getInstance().logApiError("HTTP_CODE:"+ error.networkResponse.statusCode +" HTTP_MSG:"+ error.getMessage()+" AC_CODE:"+ details[0]+" AC_MSG:"+ details[1]);
					if (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 404) {
						DialogHelper.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								searchByKeyword(keywordParam, soldout);
							}
						}, null);	
					} else {
						DialogHelper.showErrorDialog(getActivity(), null);
					}
				}
			}
		});
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
	
	/**
	 * Loads one page of items in a store category, requesting 20 results beginning at start. The
	 * string "1" marks the first page, which opens a ProductListFragment4. Later pages go to
	 * onStoreProductsLoaded and are dropped when empty.
	 */
	public void loadCategoryItems(final String key, final String start, final String categoryName, final Boolean fallbackToStore) {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadCategoryItems(key, start, categoryName, fallbackToStore);
				}
			}, null, AppResources.StringRes.dialog_cancel);
			return;
		}
		// Only the first page shows a spinner; later pages load without one.
		if (start.equals("1")) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(AppResources.StringRes.searching));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", getAppInfo().getAppId());
		params.put("api_type", "yahoo_lookup_store_category_items");
		params.put("params", URLEncoder.encode("&page_key="+ key +"&start="+ start +"&results=20"));
		params.put("api_version", "2");
		
		ApiRequest request = new ApiRequest(Method.POST,"https://api.platform.example/api", params, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream content) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}

				final ECProduct products = parseStoreProducts(content);
				// parseStoreProducts does not set the start position, so it is filled in from the
				// request.
				products.setFirstResultPosition(start);
				products.setSortKey(SearchSort.SortKey.CATEGORY.name());
				products.setTitle(categoryName);
				products.setPageKey(key);
				
				if (start.equals("1")) {
					if (products.getResultCount() == 0) {
						DialogHelper.showMessageDialog(getActivity(), 0, AppResources.StringRes.msg_nofound, null);
					} else {
						final Bundle bundle = new Bundle();
						bundle.putParcelable("product", products);
						showStoreProductList(bundle);
					}
				} else {
					if (products.getResultCount() != 0) {
						onStoreProductsLoaded(products);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (error != null && error.networkResponse != null) {
					// A 400 is left out of the error log; it is handled below as a category
					// without items.
					if (error.networkResponse.statusCode != 400) {
						String[] details = AppUtils.parseStatusXml(error.networkResponse.data);
						CrashHandler.getInstance().logApiError("HTTP_CODE:"+ error.networkResponse.statusCode +" HTTP_MSG:"+ error.getMessage()+" AC_CODE:"+ details[0]+" AC_MSG:"+ details[1]);
					}
					if (error.networkResponse.statusCode == 400) {
						// With fallbackToStore, the same key is requested as a category page
						// instead, and its children arrive through onCategoryChildrenLoaded.
						// Otherwise a short not-found toast appears.
						if (fallbackToStore) {
							loadStoreCategory(key, categoryName);
						} else {
							Toast toast = Toast.makeText(getActivity(), getString(AppResources.StringRes.msg_nofound_by_category), Toast.LENGTH_SHORT);
							toast.show();
						}
					} else if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 404) {
						DialogHelper.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The retry repeats the same key, page, name and fallback setting.
								loadCategoryItems(key, start, categoryName, fallbackToStore);
							}
						}, null);	
					} else {
						DialogHelper.showErrorDialog(getActivity(), null);
					}
				}
			}
		});
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
	
	/**
	 * Uses the cached top-level categories when present. A null or empty cache triggers a root
	 * request, and loadStoreCategory stores its result in the cache.
	 */
	public void loadStore() {
		if (categories != null && categories.size() != 0) {
			onStoreCategoriesLoaded(categories);
		} else {
			loadStoreCategory("", "");
		}
	}
	
	/**
	 * Requests a category page. An empty pageKey asks for the index page, whose list is cached and
	 * sent to onStoreCategoriesLoaded. Any other key returns that category's children, which go to
	 * onCategoryChildrenLoaded.
	 */
	public void loadStoreCategory(final String pageKey, final String categoryName) {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			DialogHelper.showNoNetworkDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadStoreCategory(pageKey, categoryName);
				}
			}, null, AppResources.StringRes.dialog_cancel);
			return;
		}
		
		final StringBuilder params = new StringBuilder();
		// For example, pageKey "abc" produces "&page_key=abc", while "" produces "&page_id=index".
		// The key is appended unencoded, and only the whole string is encoded afterwards.
		if (pageKey.equals("")) {
			params.append("&page_id=index");
		} else {
			params.append("&page_key=").append(pageKey);
		}
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("app_id", getAppInfo().getAppId());
		reqParams.put("api_type", "yahoo_lookup_store_category");
		reqParams.put("params", URLEncoder.encode(params.toString()));
		reqParams.put("api_version", "2");
		
		ApiRequest request = new ApiRequest(Method.POST,"https://api.platform.example/api", reqParams, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream content) {
				// This method never opens a spinner itself, but it cancels any dialog the shared
				// field still shows.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}

				// pageKey selects both the XPath filter in parseCategories and the hook that
				// receives the list.
				final List<ECCategory> items = parseCategories(content, pageKey);

				if (pageKey.equals("")) {
					setCategories(items);
					onStoreCategoriesLoaded(items);
				} else {
					onCategoryChildrenLoaded(items, pageKey, categoryName);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (error != null && error.networkResponse != null) {
					String[] details = AppUtils.parseStatusXml(error.networkResponse.data);
					CrashHandler.getInstance().logApiError("HTTP_CODE:"+ error.networkResponse.statusCode +" HTTP_MSG:"+ error.getMessage()+" AC_CODE:"+ details[0]+" AC_MSG:"+ details[1]);
					if (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 404) {
						DialogHelper.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadStoreCategory(pageKey, categoryName);
							}
						}, null);	
					} else {
						DialogHelper.showErrorDialog(getActivity(), null);
					}
				}
			}
		});
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
	  
	/**
	 * Parses a category page with DOM and XPath. Any parse, read or XPath failure is logged, and
	 * the list built up to that point is returned, possibly empty.
	 */
	public List<ECCategory> parseCategories(InputStream content, final String pageKey) {
		List<ECCategory> items = new ArrayList<ECCategory>();
		try {
			
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(content);

			XPath xPath = XPathFactory.newInstance().newXPath();
			String expression;
			// The index page keeps only type-2 children with HiddenPage 0, taken from every
			// Result. A sub-page keeps type-2 children of the first Result only, hidden or not.
			if (pageKey.equals("")) {
				expression = "/App/ResultSet/Result/Children/Child[PageType=2 and HiddenPage=0]";
			} else {
				expression = "/App/ResultSet/Result[1]/Children/Child[PageType=2]";
			}
			
			NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(document, XPathConstants.NODESET);

			for (int i = 0; i < nodeList.getLength(); i++) {

				Element node = (Element) nodeList.item(i);
				// These relative paths read the matched Child's direct PageKey and Title as
				// strings; an absent element yields an empty string.
				String paramId = xPath.evaluate("PageKey", node);
				String paramName = xPath.evaluate("Title", node);

				ECCategory item = new ECCategory();
				item.setPageKey(paramId);
				item.setTitle(paramName);
				
				// getElementsByTagName searches all descendants in document order. item(0) is
				// therefore the first nested Children block, and the inner loop collects every
				// Child beneath it at any depth into one flat list. A block is used only if it has
				// child nodes, and whitespace text counts as one.
				NodeList childrenList = node.getElementsByTagName("Children");
				Element childrenItem = (Element) childrenList.item(0);
				if (childrenItem != null && childrenItem.getChildNodes().getLength() != 0) {
					NodeList childList = childrenItem.getElementsByTagName("Child");
					for (int j = 0; j < childList.getLength(); j++) {
						Element childItem = (Element) childList.item(j);
						ECCategory child = new ECCategory();
						// Each value is the first text node of the first PageKey or Title
						// descendant of that Child.
						child.setPageKey(childItem.getElementsByTagName("PageKey").item(0).getChildNodes().item(0).getNodeValue());
						child.setTitle(childItem.getElementsByTagName("Title").item(0).getChildNodes().item(0).getNodeValue());
						List<ECCategory> children = item.getChildren();
						children.add(child);
					}
				}
				items.add(item);
			}
		} catch (XPathExpressionException e) {  
			AppUtils.logError("parseStoreCategory:"+e);
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			AppUtils.logError("parseStoreCategory:"+e);
			e.printStackTrace();
		} catch (SAXException e) {
			AppUtils.logError("parseStoreCategory:"+e);
			e.printStackTrace();
		} catch (IOException e) {
			AppUtils.logError("parseStoreCategory:"+e);
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Streams an item-search reply through a pull parser into one ECProduct. Query and the
	 * ResultSet attributes fill the header, and each non-empty Hit becomes an ECProductItem that
	 * is added when its end tag arrives. On a parse or read error the error is logged and the
	 * items collected so far are returned.
	 */
	public ECProduct parseProducts(InputStream content) {
		
		final ECProduct product = new ECProduct();
		final List<ECProductItem> products = product.getItems();
		
		final XmlPullParser xpp = Xml.newPullParser();

		ECProductItem item = null;
		
		try {
			xpp.setInput(content, "utf-8");
			// When the tag name matches, a condition containing xpp.next() consumes one event, and
			// the loop's own next() then moves past it, so the switch never sees that event.
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (tag.equalsIgnoreCase("Query")) {
						if (xpp.next() == XmlPullParser.TEXT) {
							product.setQuery(xpp.getText());
						}
					} else if (tag.equalsIgnoreCase("ResultSet")) {
						product.setFirstResultPosition(xpp.getAttributeValue(null, "firstResultPosition"));
						product.setTotalResultsAvailable(xpp.getAttributeValue(null, "totalResultsAvailable"));
						product.setTotalResultsReturned(xpp.getAttributeValue(null, "totalResultsReturned"));
					} else if (tag.equalsIgnoreCase("Hit") && !xpp.isEmptyElementTag()) {
						item = new ECProductItem();
					} else if (tag.equalsIgnoreCase("Name") && xpp.next() == XmlPullParser.TEXT && xpp.getDepth() == 5) {
						item.setTitle(xpp.getText());
					} else if (tag.equalsIgnoreCase("Price") && xpp.next() == XmlPullParser.TEXT && xpp.getDepth() == 5) {
						item.setPrice(xpp.getText());
					} else if (tag.equalsIgnoreCase("SalePrice") && xpp.next() == XmlPullParser.TEXT && xpp.getDepth() == 6) {
						// a sale price replaces the regular price unless it is empty or zero
						if (xpp.getText() != null && !xpp.getText().equals("") && !xpp.getText().equals("0")) {
							item.setPrice(xpp.getText());
						}
					} else if (tag.equalsIgnoreCase("Medium") && xpp.next() == XmlPullParser.TEXT && xpp.getDepth() == 6) {
						item.setImageUrl(xpp.getText());
					} else if (tag.equalsIgnoreCase("Url") && xpp.next() == XmlPullParser.TEXT && xpp.getDepth() == 5) {
						item.setUrl(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xpp.getName();
					// Setting item back to null keeps tags that appear between hits from writing
					// into an item that is already in the list.
					if (tag.equalsIgnoreCase("Hit") && item != null) {
						products.add(item);
						item = null;
					}
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			CrashHandler.getInstance().logException(e);
		} 
		return product;
	}
	
	/**
	 * Runs the same pull-parsing loop over a store category item reply, with no depth checks. Each
	 * Result start creates an item, and each Result end adds the current item. The item URL is
	 * built from the app's store id and PageKey, and the image name is prefixed with a fixed image
	 * host.
	 */
	public ECProduct parseStoreProducts(InputStream content) {
		
		final ECProduct product = new ECProduct();
		final List<ECProductItem> products = product.getItems();
		final XmlPullParser xpp = Xml.newPullParser();

		ECProductItem item = null;
		
		try {
			xpp.setInput(content, "utf-8");
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (tag.equalsIgnoreCase("ResultSet")) {
						product.setTotalResultsAvailable(xpp.getAttributeValue(null, "totalResultsReturned"));
						product.setTotalResultsReturned(xpp.getAttributeValue(null, "ReturnedResults"));
					} else if (tag.equalsIgnoreCase("Result")) {
						item = new ECProductItem();
					} else if (tag.equalsIgnoreCase("PageKey") && xpp.next() == XmlPullParser.TEXT) {
						item.setUrl("http://store.shopping.yahoo.co.jp/"+ getAppInfo().getStoreId() +"/"+ xpp.getText() +".html");
					} else if (tag.equalsIgnoreCase("Name") && xpp.next() == XmlPullParser.TEXT) {
						item.setTitle(xpp.getText());
					} else if (tag.equalsIgnoreCase("Price") && xpp.next() == XmlPullParser.TEXT) {
						item.setPrice(xpp.getText());
					} else if (tag.equalsIgnoreCase("SalePrice") && xpp.next() == XmlPullParser.TEXT) {
						// a sale price replaces the regular price unless it is empty or zero
						if (xpp.getText() != null && !xpp.getText().equals("") && !xpp.getText().equals("0")) {
							item.setPrice(xpp.getText());
						}
					} else if (tag.equalsIgnoreCase("Image") && xpp.next() == XmlPullParser.TEXT) {
						item.setImageUrl("http://item.shopping.c.yimg.jp/i/j/"+ xpp.getText());
					} 
					break;
				case XmlPullParser.END_TAG:
					tag = xpp.getName();
					if (tag.equalsIgnoreCase("Result")) {
						products.add(item);
					}
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			CrashHandler.getInstance().logException(e);
		} 
		return product;
	}

	

	/**
	 * Receives the default-products result. It is empty here, so the list is discarded unless a
	 * subclass overrides it.
	 */
	public void onProductsLoaded(ECProduct products) {
		
	}

	/**
	 * Receives the children of a non-root category page together with the requested key and name;
	 * it is empty here.
	 */
	public void onCategoryChildrenLoaded(List<ECCategory> items, String key, String categoryName) {
		
	}

	/**
	 * Receives the top-level categories, from the cache or from the network; it is empty here.
	 */
	public void onStoreCategoriesLoaded(List<ECCategory> items) {
		
	}

	/**
	 * Receives category listing pages after the first; it is empty here.
	 */
	public void onStoreProductsLoaded(ECProduct products) {
		
	}
	
	/**
	 * Opens the search result in a new ProductListFragment3 inside the parent's containerFL under
	 * the tag "productListFragment". The cast requires the parent fragment to be a
	 * NavigationFragment.
	 */
	public void showProductList(final Bundle params) {
		ProductListFragment3 pageStoreFragment = new ProductListFragment3();
		pageStoreFragment.setArguments(params);
		NavigationFragment fragment = (NavigationFragment)getParentFragment();
		fragment.showFragment(pageStoreFragment, AppResources.IdRes.containerFL, "productListFragment", true);
	}
	
	/**
	 * Works like showProductList for store category listings, using ProductListFragment4 and the
	 * tag "storeProductListFragment".
	 */
	public void showStoreProductList(final Bundle params) {
		ProductListFragment4 pageStoreFragment = new ProductListFragment4();
		pageStoreFragment.setArguments(params);
		NavigationFragment fragment = (NavigationFragment)getParentFragment();
		fragment.showFragment(pageStoreFragment, AppResources.IdRes.containerFL, "storeProductListFragment", true);
	}
	
	/**
	 * Applies styling values to views found by tag under root. Each key must contain "&". For
	 * example, key "title&text" with value "Hello" sets the text of the TextView tagged "title" to
	 * Hello.
	 */
	public void applyStyles(final ViewGroup root, final LazyMaps styles) {
		for (Map.Entry<String, String> e: styles.getValues().entrySet()) {
			// keys have the form "<view tag>&<content parameter>"
			final String[] keys = e.getKey().split("&");
			final String tagId = keys[0];
			final String contentParam = keys[1];
			String value = e.getValue();
			// Entries with view tag "1", with no matching view, or with the value "logo.png" are
			// skipped entirely.
			if (!tagId.equals("1")) {
				if (root.findViewWithTag(tagId) != null && !value.equals("logo.png")) {
					
					// The checks are separate ifs, but each key names a single content parameter,
					// so at most one applies. The text and text_color cases require the tagged
					// view to be a TextView.
					if (contentParam.equals(ContentParam.text.name())) {
						((TextView)root.findViewWithTag(tagId)).setText(value);
					}
					
					if (contentParam.equals(ContentParam.bg_color.name())) {
						// "#FFFFFF" is passed to parseColor as the fallback value.
						int color = AppUtils.parseColor(value,"#FFFFFF");
						root.findViewWithTag(tagId).setBackgroundColor(color);
					}
					
					if (contentParam.equals(ContentParam.text_color.name())) {
						final int color = AppUtils.parseColorValue(value);
						((TextView)root.findViewWithTag(tagId)).setTextColor(color);
					}
					
					if (contentParam.equals(ContentParam.bg_img.name())) {
						// For example, "header.png" becomes the drawable name "header".
						// getIdentifier returns 0 when the app package has no drawable by that
						// name.
						final String imgName = value.replace(".png", "");
						final int id = getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
						ImageView bg = (ImageView)root.findViewWithTag(tagId);
						bg.setImageResource(id);
						bg.setVisibility(View.VISIBLE);
					}	
				}			
			}
			
		}
	}
	
	public void setCategories(List<ECCategory> items) {
		// Replaces the static cache that all instances share; the list is stored by reference, as
		// given.
		categories = items;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here means a spinner does not stay on screen after the fragment pauses. When
		// a pending callback runs later, its isShowing check skips the cancelled dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
}
