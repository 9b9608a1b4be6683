package jp.ralravex.appcapsule.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.fragment.GroupTabFragment;
import jp.ralravex.appcapsule.sdk.fragment.MenuButtonFragment;
import jp.ralravex.appcapsule.sdk.fragment.HomeMenuFragment;
import jp.ralravex.appcapsule.sdk.fragment.MenuImageFragment;
import jp.ralravex.appcapsule.sdk.fragment.BottomTabFragment;
import jp.ralravex.appcapsule.sdk.fragment.MenuTextFragment;
import jp.ralravex.appcapsule.sdk.fragment.NavigationFragment;
import jp.ralravex.appcapsule.sdk.fragment.PageContainerFragment;
import jp.ralravex.appcapsule.sdk.data.ContentInfo;
import jp.ralravex.appcapsule.sdk.data.GroupFolder;
import jp.ralravex.appcapsule.sdk.data.LaunchList;
import jp.ralravex.appcapsule.sdk.data.LazyMaps;
import jp.ralravex.appcapsule.sdk.fcmpush.PushRegistrar;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiRequest;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.util.ResponseParser;

/*
 * Home activity that selects and launches the menu fragment matching the
 * configured menu type.
 */

public class MenuActivity extends HomeDrawerActivity {
	
	final String menuTag = "MENU";
	private String menuType = "";
	// true once no landing screens remain to be shown
	private Boolean pendingStartCheck = false;
	// true once the landing screen receiver has been registered
	private boolean receiverRegistered = false;
	/*
	 * Receiver to listen for broadcasts from the landing page screens. It saves
	 * the screen completion settings and then tries to show the next appropriate
	 * screen.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
	       @Override
	       public void onReceive(Context context, Intent intent) {
	    	   String action = intent.getAction();
	    	   LaunchList launchList = ((CapsuleApplication)getApplication()).getLaunchList();
	           if (action.equals(getPackageName() + ".SHOW_USER_ELEMENTS_FINISH")) {
	        	   // userelements selection done
	        	   launchList.setDuration(1);
	           }
	           else if (action.equals(getPackageName() + ".SHOW_PASSCODE_FINISH")) {
	        	   // passcode entry done
	        	   launchList.setPriority(1);
	           }
	           else if (action.equals(getPackageName() + ".SHOW_SELECT_FAVORITE_SHOP_FINISH")) {
	        	   // favorite shop selection done
	        	   launchList.setInterval(1);
	           }

	           // display the next appropriate screen
	    	   showNextScreen(); 
	       }
	};
	
	private void showNextScreen() {
		LaunchList launchList = ((CapsuleApplication)getApplication()).getLaunchList();
		if ((launchList != null) && (launchList.getTags() != null) && (launchList.getTags().size() != 0)){
			for (int i = 0; i < launchList.getTags().size(); i++) {
				if (launchList.getTags().get(i).equals("passcode") && (launchList.getPriority() == 0)) {
					showPasscodeScreen();
					return;
				}	
				else if (launchList.getTags().get(i).equals("user_element") && (launchList.getDuration() == 0)) {
					showUserElementsScreen();
					return;
				}
				else if (launchList.getTags().get(i).equals("favorite_shop") && (launchList.getInterval() == 0)) {
					showFavoriteShopScreen();
					return;
				}
			}
		}
		// if we get to this point, then there are no more pending landing pages to display
		startBeaconWatcher(true);
		pendingStartCheck = true;
	}
	
	private void showPasscodeScreen(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle args = new Bundle();
				args.putString("pageId", ApiConstants.ScreenId.PASS_CODE.getCode());
				args.putBoolean("isShowInLauncher", true);
				Intent intent = new Intent();
				intent.putExtras(args);
				intent.setClass(MenuActivity.this, AppUtils.loadClassByName(MenuActivity.this, "ContentActivity"));
				startActivity(intent);
				overridePendingTransition(AppResources.AnimIds.push_up_in,
						AppResources.AnimIds.none);
			}
		}, 500);
	}
	
	private void showUserElementsScreen(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle args = new Bundle();
				args.putString("pageId", ApiConstants.ScreenId.USER_ELEMENTS.getCode());
				args.putBoolean("isShowInLauncher", true);
				Intent intent = new Intent();
				intent.putExtras(args);
				intent.setClass(MenuActivity.this, AppUtils.loadClassByName(MenuActivity.this, "ContentActivity"));
				startActivity(intent);
				overridePendingTransition(AppResources.AnimIds.push_up_in,
						AppResources.AnimIds.none);
			}
		}, 500);
	}
	
	private void showFavoriteShopScreen() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle args = new Bundle();
				args.putString("pageId", ApiConstants.ScreenId.FAVORITE_SHOP.getCode());
				Intent intent = new Intent();
				intent.putExtras(args);
				intent.setClass(MenuActivity.this, AppUtils.loadClassByName(MenuActivity.this, "ContentActivity"));
				startActivity(intent);
				overridePendingTransition(AppResources.AnimIds.push_up_in,
						AppResources.AnimIds.none);
			}
			
		}, 500);
	}
	
	private void showDeviceChangeMessage(Intent intent) {
		if (intent.getExtras() == null || intent.getExtras().getString("device_change_update_message") == null)
			return;
    						
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
    			
		String message = intent.getExtras().getString("device_change_update_message");

		DialogHelper.showTextDialog(this, null, message, cl);		
	}
	
	public void openPage(final String pageId, final String pageTitle, final String subPageId, final String subPageTitle){
		if (menuType.equals(ApiConstants.ScreenId.MENU_TAB.getCode())) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					BottomTabFragment menuFragment = (BottomTabFragment)getSupportFragmentManager().findFragmentByTag(menuTag);
					menuFragment.showTabPage(pageId, subPageId, subPageTitle);
				}
			}, 500);

		}
		else {
			Bundle args = new Bundle();
			args.putString("pageTitle", pageTitle);
			args.putString("pageId", pageId);
			args.putString("subPageId", subPageId);
			args.putString("subPageTitle", subPageTitle);
			Intent intent = new Intent();
			intent.putExtras(args);
			intent.setClass(MenuActivity.this,  AppUtils.loadClassByName(this, "ContentActivity"));
			startActivity(intent);
		}
	}
	
	// requests the group folder of the given page and opens the folder entry matching pageId
	public void fetchGroupFolder(final String pageId, final Map<String, String> pageInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", getAppData().getTitle());
		params.put("api_type", ApiConstants.ApiMethod.group_folder.toString());

		Map<String, String> encodedParams = new HashMap<String, String>();
		encodedParams.put(ApiConstants.RequestParam.page_number.toString(), pageInfo.get("pageId"));
		String encodedQueryString = AppUtils.buildEncodedQuery(encodedParams);
		params.put("params", encodedQueryString);

		// attach the stored ACID (empty if none)
		SharedPreferences prefs = getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
		String acid = prefs.getString("acid", "");
		params.put("acid", acid);
		
		ApiRequest apiRequest = new ApiRequest (1, "https://api.service.example/api", params, 
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						GroupFolder folder = ResponseParser.parseGroupFolder(response);
						openPageInFolder(pageId, pageInfo, folder);
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		apiRequest.setShouldCache(false);

		getRequestQueue().add(apiRequest);
	}
	
	// opens the folder entry whose page number matches pageNumber
	public void openPageInFolder(String pageNumber, Map<String, String> pageInfo, GroupFolder folder) {
		for (android.os.Bundle item : folder.getFolders()) {
			String contentPageNumber = item.getString("content_page_number");
			String contentName = item.getString("content_name");

			if (pageNumber.equals(contentPageNumber)) {
				openPage(pageInfo.get("pageId"), 
						pageInfo.get("pageTitle"),
						contentPageNumber,
						contentName);
				return;
			}
		}
	}
	
	public void openNotificationPage(String notificationPageId) {
		CapsuleApplication capsuleApp = (CapsuleApplication) getApplication();
		LazyMaps data = capsuleApp.getPage(menuType);
		
		/* id mapping for the different types of menu screens
		 *  tab and slide = 2, all others = 3
		 */
		String id = "2";								
		if (menuType.equals(ApiConstants.ScreenId.MENU_TAB.getCode()) 
				|| menuType.equals(ApiConstants.ScreenId.MENU_SLIDE.getCode())) {
			id = "2";												
		} 
		else {
			id = "3";
		}
		
		String[] pageTitles = AppUtils.toSortedArray((Map)data.getNestedValues().get(AppUtils.appendParam(id, ApiConstants.ContentParam.text_list)));
		String[] pageIds = AppUtils.toSortedArray((Map)data.getNestedValues().get(AppUtils.appendParam(id, ApiConstants.ContentParam.link_list)));		
		
		List<Map<String, String>> pages = new ArrayList<Map<String, String>>();
		
		/*
		 * Look for the notificationPageId among the links currently in the menu. 
		 * If it matches, then open that page directly. Otherwise, for each group_folder 
		 * link, retrieve the GroupFolder metadata from the API and compare the folder 
		 * page links with the notification page link. If it matches, then open that page.
		 */
		for (int i = 0; i < pageIds.length; i++){
			String link = pageIds[i];
			if (link.equals(notificationPageId)){
				openPage(pageIds[i], pageTitles[i], "", "");
				return;
			}
			else {
				if (link.length() > 5){
					if (link.substring(0, 5).equals(ApiConstants.ScreenId.GROUP_FOLDER.getCode())){
						Map<String, String> params = new HashMap<String, String>();
						params.put("pageTitle", pageTitles[i]);
						params.put("pageId", pageIds[i]);
						pages.add(params);
					}
				}
			}
		}

		for (Map<String, String> page : pages) {
			final String pageId = notificationPageId;
			final Map<String, String> pageInfo = page;
			fetchGroupFolder(pageId, pageInfo);
		}

		return;										
	}
	
	// opens the notification page of the launching intent in the content activity
	public void openNotificationActivity() {
		Intent intent = new Intent();
		Bundle data = getIntent().getExtras();
		data.putString("pageId", data.getString("notificationPageId", ""));
		data.putString("pageTitle", data.getString("notificationPageTitle", ""));
		intent.putExtras(data);
		intent.setClass(MenuActivity.this, AppUtils.loadClassByName(this, "ContentActivity"));
		startActivity(intent);
	}
	
	// helper method to indicate if the home screen that has been fetched is a slide menu.
	public boolean isSlideMenu() {
		return menuType.equals(ApiConstants.ScreenId.MENU_SLIDE.getCode());
	}
	
	@Override
	public void onBackPressed() {
		boolean menuBackButtonEnabled = false;
		boolean handled = false;
		if (getSupportFragmentManager().findFragmentByTag(menuTag) instanceof BottomTabFragment) {
			BottomTabFragment menuFragment = (BottomTabFragment)getSupportFragmentManager().findFragmentByTag(menuTag);
			String currentTab = menuFragment.getTabHost().getCurrentTabTag();
			
			// determine which tab menu tab is currently active
			for (String tag : menuFragment.getTabTags()) {
				if (currentTab.equals(tag)) { 
					
					if (currentTab.length() > 5 
&& currentTab.substring(0, 5).equals(ApiConstants.ScreenId.GROUP_FOLDER_TAB.getCode())) {
						try {
							PageContainerFragment folderFragment = (PageContainerFragment)menuFragment.getChildFragmentManager().findFragmentByTag(currentTab);
							GroupTabFragment tabFragment = (GroupTabFragment)folderFragment.getChildFragmentManager().findFragmentByTag(currentTab);
							handled = tabFragment.handleBackPress();
							
							if (handled) {
								menuBackButtonEnabled = true;
							}
						}
						catch (ClassCastException cce) {}
					}
					else {
						// the page container of this tab may hold a group folder as its second child;
						// if so, the folder handles the back press first, then the page container
						PageContainerFragment fragment = (PageContainerFragment)menuFragment.getChildFragmentManager().findFragmentByTag(currentTab);
						List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
						
						boolean folderBackButtonEnabled = false;
						boolean pageBackButtonEnabled = false;
						
						if (fragments.size() >= 2) {
							
							if ((fragments.get(1) != null) && (fragments.get(1).getClass() != null) 
									&& (fragments.get(1).getClass().getName().equals(GroupTabFragment.class.getName()))) {
								folderBackButtonEnabled = ((GroupTabFragment)fragments.get(1)).handleBackPress();
								if (folderBackButtonEnabled) {
									menuBackButtonEnabled = true;
								}
								else {
									pageBackButtonEnabled = fragment.popBackStackIfAny();
									if (pageBackButtonEnabled) {
										menuBackButtonEnabled = true;
									}
								}
							}
						
							else {
								pageBackButtonEnabled = fragment.popBackStackIfAny();
								
								if (pageBackButtonEnabled) {
									menuBackButtonEnabled = true;
								}
							}	
						}
			
						else {
							pageBackButtonEnabled = fragment.popBackStackIfAny();
							if (pageBackButtonEnabled) {
								menuBackButtonEnabled = true;
							}
						}
					}
					
					break;
				}
			}
			
		} else if (menuType.equals(ApiConstants.ScreenId.MENU_SLIDE.getCode())) {
			// the slide menu's page container is found by the current fragment tag
			PageContainerFragment slideMenuFragment = 
					(PageContainerFragment)getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
			List<Fragment> fragments = slideMenuFragment.getChildFragmentManager().getFragments();
			boolean folderBackButtonEnabled = false;
			boolean pageBackButtonEnabled = false;
			
			if (fragments.size() == 1) { // a single child that may be a group folder
				if ((fragments.get(0) != null) && (fragments.get(0).getClass() != null) 
						&& (fragments.get(0).getClass().getName().equals(GroupTabFragment.class.getName()))) {
					// let the folder handle the back press first, then the page container
					folderBackButtonEnabled = ((GroupTabFragment)fragments.get(0)).handleBackPress();
					if (folderBackButtonEnabled) {
						menuBackButtonEnabled = true;
					}
					else {
						pageBackButtonEnabled = slideMenuFragment.popBackStackIfAny();
						if (pageBackButtonEnabled) {
							menuBackButtonEnabled = true;
						}
					}
				}
				
				else {
					// the tab home (GroupTabFragment2) keeps each tab's pages in that tab's container
					Fragment tab = fragments.get(0).getChildFragmentManager().findFragmentById(android.R.id.tabcontent);
					pageBackButtonEnabled = (tab instanceof NavigationFragment && ((NavigationFragment) tab).popBackStackIfAny())
							|| slideMenuFragment.popBackStackIfAny();
					
					if (pageBackButtonEnabled) {
						menuBackButtonEnabled = true;
					}
				}	
				
			}
			
			else {
				pageBackButtonEnabled = slideMenuFragment.popBackStackIfAny();
				if (pageBackButtonEnabled) {
					menuBackButtonEnabled = true;
				}
			}
					
			
		}
		
		if (!menuBackButtonEnabled)
			super.onBackPressed();
	}
	
	/*
	 * The menutype flags gets initialized and the appropriate type of menu fragment 
	 * is launched here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRunGeofences = true;
		
		super.onCreate(savedInstanceState);
		
		showDeviceChangeMessage(getIntent());
		
		String tempMenuType = pageData.getValues()
				.get(AppUtils.appendParam("0", ApiConstants.ContentParam.menu_type));
		
		if (tempMenuType == null) {
			// no menu type is set, so go back to the splash screen
			Intent intent = new Intent();
			intent.setClass(MenuActivity.this,  AppUtils.loadClassByName(this, "SplashActivity"));		
			startActivity(intent);
			finish();
			return;
		}
		
		else if (tempMenuType.equals("slide")) {
			menuType = ApiConstants.ScreenId.MENU_SLIDE.getCode();			
		}
		
		else {		
			if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
							
				Fragment menuFragment = null;
			
				if (tempMenuType.equals("icon")) {
					menuType = ApiConstants.ScreenId.MENU_ICON.getCode();
					HomeMenuFragment tempFrag = new HomeMenuFragment();
					menuFragment = tempFrag;
					menuFragment.setArguments(getIntent().getExtras());
				}
				
				else if (tempMenuType.equals("image")) {
					menuType = ApiConstants.ScreenId.MENU_IMAGE.getCode();
					MenuImageFragment tempFrag = new MenuImageFragment();
					menuFragment = tempFrag;
					menuFragment.setArguments(getIntent().getExtras());
				}
				
				else if (tempMenuType.equals("button")) {
					menuType = ApiConstants.ScreenId.MENU_BUTTON.getCode();
					MenuButtonFragment tempFrag = new MenuButtonFragment();
					menuFragment = tempFrag;
					menuFragment.setArguments(getIntent().getExtras());
				}
				
				else if (tempMenuType.equals("tab")) {
					menuType = ApiConstants.ScreenId.MENU_TAB.getCode();
					BottomTabFragment tempFrag = new BottomTabFragment();
					menuFragment = tempFrag;
					menuFragment.setArguments(getIntent().getExtras());
				}
				
				else {
					menuType = ApiConstants.ScreenId.MENU_TEXT.getCode();
					MenuTextFragment tempFrag = new MenuTextFragment();
					menuFragment = tempFrag;
					menuFragment.setArguments(getIntent().getExtras());
				}

				if (getSupportFragmentManager().findFragmentByTag(menuTag) == null) {
					getSupportFragmentManager().beginTransaction().add(android.R.id.content, menuFragment, menuTag)
							.commit();
				}
			}		
		}
		
		// everything below here only applies when not running as the launcher
		if (AppConfig.isLauncher == false) {
			
			// check for and obey any notification link on the activity
			if (getIntent() != null && getIntent().getExtras() != null) {
				
				String notificationPageId = getIntent().getExtras().getString("notificationPageId");
				AppUtils.logVerbose("ACHomeActivity.onCreate notificationPageId: " + notificationPageId);
				
				if (notificationPageId != null && !notificationPageId.equals("")) {
					String notificationLandingType = getIntent().getExtras().getString(
							"notificationLandingType", "");
					
					// empty and menu_top landing types stay on the menu
					if (!notificationLandingType.equals("") && !notificationLandingType.equals(
							"menu_top")) {
						if (notificationLandingType.equals("content_top")) {

							if (menuType.equals(ApiConstants.ScreenId.MENU_SLIDE.getCode())) {
								Bundle args = getIntent().getExtras();
								args.putString("pageId", 
										args.getString("notificationPageId", ""));
								args.putString("pageTitle", 
										args.getString("notificationPageTitle", ""));
								Intent intent = new Intent();
								intent.putExtras(args);
								intent.setClass(MenuActivity.this,  AppUtils.loadClassByName(this, "ContentActivity"));		
								startActivity(intent);			
							}
							else {
								openNotificationPage(notificationPageId);
							}
						}
						else {
							openNotificationActivity();
						}

					}
				}				
			}
		
			showNextScreen(); 
		
			// start the push registration fragment
			PushRegistrar fcmRegistrationFragment = new PushRegistrar();
			if (getSupportFragmentManager().findFragmentByTag("fcm") == null) {
				getSupportFragmentManager().beginTransaction().add(fcmRegistrationFragment, "fcm").commit();
			}
		
			// register for broadcast intents associated with the selection of favorite shops, passcode, or userelements
			registerScreenReceiver(new IntentFilter(getPackageName() + ".SHOW_USER_ELEMENTS_FINISH"));
			registerScreenReceiver(new IntentFilter(getPackageName() + ".SHOW_SELECT_FAVORITE_SHOP_FINISH"));
			registerScreenReceiver(new IntentFilter(getPackageName() + ".SHOW_PASSCODE_FINISH"));
			receiverRegistered = true;
		}
	}
	
	// registers the landing screen receiver for broadcasts sent from within this app only
	private void registerScreenReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			// before API 33 the flag is unknown: senders must hold this app's own permission
			registerReceiver(screenReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Intent newIntent; 
		// restart from the splash screen when the activity is brought back with FLAG_ACTIVITY_CLEAR_TOP
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			
			if (AppConfig.isLauncher) {
				CapsuleApplication app = (CapsuleApplication)getApplicationContext();
				ContentInfo info = app.getPushSettings();
				newIntent = new Intent();
				newIntent.setClass(MenuActivity.this,  AppUtils.loadClassByName(this, "PSplashActivity"));
				newIntent.putExtra("app_id", info.getTitle());
			}
			else {
				newIntent = new Intent();
				if (intent.getExtras() != null && intent.getExtras().getString("device_change_update_message") != null) {
					newIntent.putExtras(intent.getExtras());
				}
				newIntent.setClass(MenuActivity.this,  AppUtils.loadClassByName(this, "SplashActivity"));
			}
			
			
			startActivity(newIntent);
			finish();
		}	
	}	
	
	@Override
	public void onDestroy() {
		
		if (!AppConfig.isLauncher && receiverRegistered) {
			unregisterReceiver(screenReceiver);
		}
		
		super.onDestroy();
		
	}
	
	// The slide menu's home pages: the home bar has no back button.
	@Override
	public void onFragmentStart() {
		resetActionBar();
	}

	public void onFragmentStarted() {
		onFragmentStart();
	}

	public void selectMenuItem(int position) {
		selectItem(position);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (pendingStartCheck) {
			startBeaconWatcher(true);
		}
	}

}
