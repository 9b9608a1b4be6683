/*
 * Shows the items of a list as swipeable full pages in a pager, with one GalleryDetailFragment per
 * item, starting at the item whose code matches the "itemId" argument. The list either comes in
 * the arguments or, if none is there at onStart, is requested from the server. onListLoaded then
 * stores it back into the arguments and refreshes the pager. pageCount, list and currentIndex are
 * shared by the view setup, that callback and the inner adapter, which reports pageCount and
 * builds pages from list. The action bar stays hidden from onStart until onStop.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.view.ACGalleryViewPager;

public class GalleryFragment extends BaseRequestFragment {
	private ACGalleryViewPager pager;
	/**
	 * The adapter's page count; it stays 0 until a list is present, so the pager asks for no pages
	 * and getItem never reads a missing list.
	 */
	private int pageCount = 0;
	private int currentIndex = 0;
	private int previousIndex = 0;
	private PagerAdapter adapter;
	private ACList list;

	/**
	 * The list may be null, in which case onStart requests it using pageId and categoryId.
	 */
	public static GalleryFragment newInstance(String pageId, String categoryId, String itemId, ACList list) {
		Bundle args = new Bundle();
		args.putParcelable("list", list);
		args.putString("itemId", itemId);
		args.putString("pageId", pageId);
		args.putString("categoryId", categoryId);

		GalleryFragment fragment = new GalleryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onListLoaded(ACList data, ApiMethod method) {
		if (data != null && data.getItems() != null) {
			
			// Writing the loaded list into the arguments lets the next onStart find it and skip
			// another request, and lets a recreated view rebuild from it.
			arguments.putParcelable("list", data);
			list = data;
			
			String itemId = arguments.getString("itemId");
			List<ACListItem> items = data.getItems();
			
			// Linear search for the first item whose code equals itemId, e.g. codes a, b, c with
			// itemId "b" give currentIndex 1; with no match currentIndex keeps its earlier value.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getCode().equals(itemId)) {
					currentIndex = i;
					break;
				}
			}
			
			// pageCount must be set before notifyDataSetChanged, because the pager reads getCount
			// during that call.
			pageCount = list.getItems().size();
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(currentIndex);
			pager.invalidate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		
		final ViewGroup view = (ViewGroup) inflater.inflate(LayoutRes.fragment_gallery_view_pager, container, false);
		pager = (ACGalleryViewPager) view.findViewById(IdRes.pagerVP);
		// Keeps up to three pages on each side of the current one alive, so nearby pages keep
		// their fragments while swiping.
		pager.setOffscreenPageLimit(3);
		list = arguments.getParcelable("list");
		// Falls back to 0 when the "possition" argument is absent; a matching itemId below
		// overrides it.
		currentIndex = arguments.getInt("possition", 0);
		if (list != null) {
			String itemId = arguments.getString("itemId");
			List<ACListItem> items = list.getItems();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getCode().equals(itemId)) {
					currentIndex = i;
					break;
				}
			}
		}
		// Without a list the pager starts empty and is filled later by onListLoaded.
		pageCount = list != null ? list.getItems().size() : 0;
		adapter = new GalleryPagerAdapter(getChildFragmentManager());
	
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentIndex);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
			@Override
			public void onPageSelected(final int arg0) {
		        // Remembers the page being left, so its zoom can be reset.
		        previousIndex = currentIndex;
				currentIndex = arg0;
				// reset zoom for previous fragment
				final Fragment f = (Fragment) adapter.instantiateItem(pager, previousIndex);
				// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already
				// held for that position or creates one. The delayed cast relies on getItem only
				// ever producing GalleryDetailFragment pages.
				if (f != null) {
					// The reset runs 300 ms later, posted to a Handler created on the main thread
					// where this listener is called.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((GalleryDetailFragment)f).resetZoom();
						}
					}, 300);
				}
			}
	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
	
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getActivity().getActionBar().hide();
		// Reloads the list from the arguments on every start; a request is sent only when none is
		// stored.
		list = arguments.getParcelable("list");
		
		if (list == null) {
			String pageId = arguments.getString("pageId");
			Map<String, String> params;
			ApiMethod method;
			
			// A missing or empty pageId, or the app gallery screen id, selects app_gallery_list;
			// any other pageId selects gallery_list. Both send only category_id.
			if (pageId == null || pageId.equals("") || pageId.equals(ScreenId.APP_GALLERY.getCode())) {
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
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().getActionBar().show();
	}

	public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each position gets a new detail fragment built from the item at the same index in
			// list.
			return GalleryDetailFragment.newInstance(list.getItems().get(position));
		}

		@Override
		public int getCount() {
			return pageCount;
		}
	}
}
