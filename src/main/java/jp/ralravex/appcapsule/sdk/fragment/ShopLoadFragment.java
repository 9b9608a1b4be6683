/*
 * Shows a splash while it fetches the data that a shop, point card or group folder page needs,
 * stores the result in CapsuleApplication and then asks the parent PageContainerFragment to load
 * the real page with the same arguments. onStart picks the request from the pageId argument. Each
 * load callback caches its result and hands over, except that a category response may first lead
 * to a shop list request. The pageId read in onStart also decides in the callbacks whether a
 * result is cached per page or in one shared slot.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.data.PointCardList;
import jp.ralravex.appcapsule.sdk.data.ShopCategoryList;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;

public class ShopLoadFragment extends BaseRequestFragment {
	
    private String pageId;
    private RelativeLayout splashView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		RelativeLayout view = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.fragment_loaddata, container, false);
		splashView = (RelativeLayout) view.findViewById(AppResources.IdRes.splash);																			

		openPage(arguments.getString("pageTitle"));
        setTitleBar();
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is refreshed unless the "TAB" argument is true.
        Boolean isTab = getArguments().getBoolean("TAB");
        if (isTab == null || !isTab) {
            ((MainActionBarActivity)getActivity()).refreshActionBar();
        }
    }
	
   @Override
	public void onStart() {
		super.onStart();
	    pageId = arguments.getString("pageId");
		// substring(0,5) compares only the first five characters, and the length check keeps ids
		// too short for it out of the comparison. This first group covers SHOPINFO-prefixed ids
		// plus four exact screen codes, and all of them start with a category request.
		if((pageId.length() > 5	&&  pageId.substring(0,5).equals(ScreenId.SHOPINFO.getCode())) || pageId.equals(ScreenId.PRODUCT.getCode()) || pageId.equals(ScreenId.GALLERY.getCode()) || pageId.equals(ScreenId.SHOP_COUPON.getCode()) || pageId.equals(ScreenId.SHOP_NOTICE.getCode())){
			if((pageId.length() > 5 && pageId.substring(0,5).equals(ScreenId.SHOPINFO.getCode()))) {
		   		Map<String, String> params = new HashMap<String, String>();
		   		// A SHOPINFO id is sent as page_number; the exact-code screens request categories
		   		// without parameters.
		   		params.put(RequestParam.page_number.toString(),pageId);
				requestShopCategoryList(ApiMethod.shop__get_category,params,splashView);
			}else{
				requestShopCategoryList(ApiMethod.shop__get_category,null,splashView);
			}
		}else if((pageId.length() > 5 && pageId.substring(0,5).equals(ScreenId.GROUP_FOLDER_TAB.getCode()))) {
	   		Map<String, String> params = new HashMap<String, String>();
	   		params.put(RequestParam.page_number.toString(), arguments.getString("pageId"));
			requestGroupFolderForTab(ApiMethod.group__get_tab,params,splashView);
		}else if((pageId.length() > 5 && pageId.equals(ScreenId.POINT_CARD.getCode()))) {
			requestPointCardList(ApiMethod.point_card__get_list,null,splashView);
    	}
	}
	
	@Override
	public void onShopCategoryLoaded(ShopCategoryList categoryList) {
		// Categories for SHOPINFO ids are stored keyed by pageId, those for other pages in one
		// shared slot.
		if((pageId.length() > 5 && pageId.substring(0,5).equals(ScreenId.SHOPINFO.getCode()))) {
			((CapsuleApplication) getActivity().getApplication()).putShopCategoryList(pageId, categoryList);
			
			// Category mode "2" needs the shop list as well, so the hand-over waits for
			// onShopListLoaded; any other mode loads the page at once.
			if(categoryList.getCategoryMode().equals("2")){//check if category is used					
				Map<String, String> params = new HashMap<String, String>();
				params.put(RequestParam.page_number.toString(),pageId);
				requestShopList(ApiMethod.shop__get_list,params,splashView);
			}else{
				((PageContainerFragment) getParentFragment()).loadPage(arguments);
			}
		}else{
			((CapsuleApplication) getActivity().getApplication()).setShopCategoryList(categoryList);
			if(categoryList.getCategoryMode().equals("2")){//check if category is used					
				requestShopList(ApiMethod.shop__get_list,null,splashView);
			}else{
				((PageContainerFragment) getParentFragment()).loadPage(arguments);
			}
		}		
	}

	@Override
	public void onShopListLoaded(ShopList response) {
		
		// On a null response or a null shop list, nothing is cached and the parent is never told to load
		// the page.
		if(response != null && response.getShops() != null){
			
			
			// Cached the same way as the categories: per pageId for SHOPINFO ids, otherwise in the
			// shared slot.
			if(pageId.length() > 5 && pageId.substring(0,5).equals(ScreenId.SHOPINFO.getCode())) {
				((CapsuleApplication) getActivity().getApplication()).putShopList(pageId, response);
			}else{
				((CapsuleApplication) getActivity().getApplication()).setShopList(response);
			}
			((PageContainerFragment) getParentFragment()).loadPage(arguments);
		}		
	}
	
	@Override
	public void onPointCardListLoaded(PointCardList response) {
		if(response != null && response.getCards() != null){
			((CapsuleApplication) getActivity().getApplication()).setPointCardList(response);
			((PageContainerFragment) getParentFragment()).loadPage(arguments);
		}		
	}
	@Override
	public void onTabGroupFolderLoaded(GroupFolder response) {
		// A null folder response stops here; otherwise the folder is stored under pageId before
		// the page is loaded.
		if(response == null)
			return;
		((CapsuleApplication) getActivity().getApplication()).putGroupFolder(pageId, response);
		((PageContainerFragment) getParentFragment()).loadPage(arguments);
	}
}
