/*
 * Builds a tab bar from the folders of a group that the application already holds for the "pageId"
 * argument. Each tab hosts a PageContainerFragment for one folder entry. With more than four tabs,
 * the tabs get a fixed width inside a horizontal scroll view, and a guide overlay is shown until a
 * preferences flag records that it was dismissed. currentTabId is set to the first tab when tabs
 * are added and updated on each tab change. It is the tag used to find the current tab's
 * NavigationFragment, whose back stack is cleared when another tab is touched and popped by
 * handleBackPress.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.DrawableHelper;

public class GroupTabFragment extends BaseRequestFragment {
	private ViewGroup rootView;
	private List<Bundle> tabPages;
	private FragmentTabHost tabHost;
	private TabWidget tabWidget;
	private HorizontalScrollView scrollView;
	private String currentTabId;

	/**
	 * Inflates one tab indicator; the underline and title colour selectors are built from
	 * iconColorTag5 together with fixed second colours.
	 */
	public LinearLayout createTabView(String title) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout tabView = (LinearLayout) inflater.inflate(LayoutRes.item_tab3, null);
		View line = tabView.findViewById(IdRes.line);
		line.setBackgroundDrawable(DrawableHelper.createColorSelector(iconColorTag5, "#00000000"));
		
		//set title for tab view
		TextView tabTitleTv = (TextView) tabView.findViewById(IdRes.tabTitleTv);
		tabTitleTv.setText(title);
		tabTitleTv.setTextColor(DrawableHelper.createColorStateList(iconColorTag5, "#131821"));
		
		return tabView;
	}

	public void addTabs() {
		// The same more-than-four threshold also decides the fixed tab width further down, so the
		// scroll view and the fixed widths always go together.
		if (tabPages.size() > 4) {
			wrapTabsInScrollView();
		}

		for (int i = 0; i < tabPages.size(); i++) {
			String content_page_number = tabPages.get(i).getString("content_page_number");
			String content_name = tabPages.get(i).getString("content_name");
			Bundle bundle = new Bundle();
			bundle.putString("pageId", content_page_number);
			bundle.putString("pageTitle", content_name);
			bundle.putBoolean("isInGroupTab", true);
			// getBoolean yields false for a missing key, so each child page gets "TAB" true only
			// when this fragment itself was given "TAB" true.
			Boolean isTab = this.arguments.getBoolean("TAB");
			
			if (isTab != null && isTab) {
				bundle.putBoolean("TAB", true);
			} else {
				bundle.putBoolean("TAB", false);
			}
			
			// The first tab added becomes the host's current tab, so currentTabId starts on it.
			if (i == 0) {
				currentTabId = content_page_number;
			}
			
			// The page number serves as the tab tag, and FragmentTabHost also uses it as the child
			// fragment's tag, which is how findFragmentByTag(currentTabId) finds the tab's
			// fragment.
			tabHost.addTab(tabHost.newTabSpec(content_page_number).setIndicator(createTabView(content_name)), PageContainerFragment.class, bundle);
		}

		final TabWidget tabs = tabHost.getTabWidget();
		Resources res = getActivity().getResources();
		int tabWidgetWidth = res.getDimensionPixelSize(DimenIds.tabwidget_width);

		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);

			// Touching a tab other than the current one clears the current tab's back stack and
			// opens the slide menu. Returning false leaves the touch to the tab, so it still
			// switches.
			tab.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v != tabHost.getCurrentTabView()) {
						NavigationFragment nav = (NavigationFragment) getChildFragmentManager().findFragmentByTag(currentTabId);
						if (nav != null) {
							nav.clearBackStack();
							openSlideMenu();
						}
					}
					return false;
				}
			});

			//use a fixed tab width when there are more than four tabs
			if (tabPages.size() > 4) {
				// Changes the existing layout params in place; the new width takes effect at the
				// next layout pass.
				ViewGroup.LayoutParams lp = tab.getLayoutParams();
				lp.width = tabWidgetWidth;
			}
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				//show message if tab id is not valid
				if (!AppUtils.isValidStatusCode(tabId)) {
					DialogHelper.showTextDialog(getActivity(), "", getString(StringRes.dialog_msg_newcontent), null);
				}
				
				currentTabId = tabId;

				if (scrollView != null) {
					View tabView = tabHost.getCurrentTabView();
					// Centres the selected tab in the visible strip, e.g. tab left 600, strip
					// width 400 and tab width 100 give 600 − (400 − 100) / 2 = 450.
					int scrollAmount = tabView.getLeft() - (scrollView.getWidth() - tabView.getWidth()) / 2;
					scrollView.smoothScrollTo(scrollAmount, 0);
				}
			}
		});
	}

	/**
	 * Swaps the tab widget for a horizontal scroll view at index 0 of its parent LinearLayout. The
	 * widget is removed before it is added to the scroll view because a view can have only one
	 * parent.
	 */
	public void wrapTabsInScrollView() {
		tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
		LinearLayout linearLayout = (LinearLayout) tabWidget.getParent();
		scrollView = new HorizontalScrollView(context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(scrollView, 0);
		linearLayout.removeView(tabWidget);
		scrollView.addView(tabWidget);
		scrollView.setHorizontalScrollBarEnabled(false);
		final SharedPreferences prefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);

		//show guide if need
		if (!prefs.getBoolean("isShowedGroupTabGuide", false)) {
			final RelativeLayout guideLayout = (RelativeLayout) rootView.findViewById(IdRes.guideRL);
			guideLayout.setVisibility(View.VISIBLE);
			guideLayout.setClickable(true);
			guideLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					guideLayout.setVisibility(View.GONE);
					prefs.edit().putBoolean("isShowedGroupTabGuide", true).commit();
				}
			});
		}
	}
	
	/**
	 * Returns true when it popped an entry from the current tab's stack. When that was the last
	 * entry, the slide menu is opened as the tab returns to its root. executePendingTransactions
	 * makes the pop take effect before returning.
	 */
	public Boolean handleBackPress() {
		NavigationFragment nav = (NavigationFragment) getChildFragmentManager().findFragmentByTag(currentTabId);
		
		if (nav != null && nav.getChildFragmentManager().getBackStackEntryCount() > 0) {
			if (nav.getChildFragmentManager().getBackStackEntryCount() == 1) {
				openSlideMenu();
			}
			
			nav.getChildFragmentManager().popBackStack();
			nav.getChildFragmentManager().executePendingTransactions();
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_group_folder_tab, container, false);
		// The folder is read from the application rather than requested, so it must already be
		// cached for this pageId.
		GroupFolder data = ((CapsuleApplication)getActivity().getApplication()).getGroupFolder(arguments.getString("pageId"));
		tabPages = data.getFolders();
		tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		// setup must run before addTabs, because addTab needs the context, the child fragment
		// manager and the content container.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		addTabs();
		
		//set page title as action title
		setPageTitle(arguments.getString("pageTitle"));
		setTitleBar();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tabHost = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// As in the group list, the action bar is reset unless "TAB" is true.
		Boolean isTab = this.arguments.getBoolean("TAB");
		
		if (isTab == null || !isTab) {
			MainActionBarActivity activity = (MainActionBarActivity)getActivity(); 
			activity.resetActionBar();
		}
	}
}
