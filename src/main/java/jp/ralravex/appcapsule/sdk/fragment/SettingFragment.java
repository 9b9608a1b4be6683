/*
 * Builds a settings screen with switches for push, location-based push and beacon, rows that open
 * other settings fragments, and one row per item of a list requested from the server. Switch
 * states are read from the app's SharedPreferences in onCreateView and held in the Boolean fields.
 * Geo push and beacon are written back as soon as they change, while push is written in onStop,
 * which then broadcasts an update intent. The server list reaches onListLoaded, which stores
 * titles and items and calls buildMenu to replace the scroll view's content. Location permission
 * is checked before geo push is turned on, and the answer to a permission request is handled in
 * onRequestPermissionsResult.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.beacon.BeaconActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.ACList;
import jp.ralravex.appcapsule.sdk.data.ACListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

public class SettingFragment extends BaseRequestFragment implements  View.OnClickListener {

    /**
     * Extra rows from the server, appended after the fixed rows. The list is null until the first
     * settings response, and onStart uses that to choose between sending a request and rebuilding
     * the menu.
     */
    private List<ACListItem> items;
    private SharedPreferences preferences;
    /**
     * Current switch states. Push is saved only in onStop, while geo push and beacon are written
     * to preferences as soon as their switch changes.
     */
    private Boolean pushEnabled;
    private Boolean geoPushEnabled;
    private Boolean beaconEnabled;
    private RelativeLayout splashLayout;
    private ScrollView scrollView;
    /**
     * Section row titles. The web-link and info rows are built only when their title is non-empty,
     * so those rows are left out until a response supplies a title.
     */
    private String userElementsTitle = "";
    private String infoTitle = "";
    private String webLinkTitle = "";
    /**
     * Kept as a field because the geo-push listener and the permission result both read it, and
     * the permission result can uncheck it.
     */
    private Switch locationSwitch;

    /**
     * Used only for the preview-mode row. It resolves the home activity class by name, and
     * CLEAR_TOP brings an existing home instance forward and finishes the activities above it.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(getActivity(), AppUtils.loadClassByName(getActivity(), "HomeActivity"));
            startActivity(intent);
        }
    };

    /**
     * Only records the new state. The preference and the update broadcast happen in onStop. In
     * preview mode the change stays in memory and is never saved.
     */
    private CompoundButton.OnCheckedChangeListener pushCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            pushEnabled = buttonView.isChecked();
            if(AppConfig.isPreview){
                Toast.makeText(getActivity(), getString(AppResources.StringRes.disable_in_preview), Toast.LENGTH_LONG).show();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener geoPushCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            geoPushEnabled = buttonView.isChecked();
            if(!AppConfig.isPreview) {
                // Turning the switch on without both location permissions starts a permission
                // request instead of saving, and the outcome is saved in
                // onRequestPermissionsResult. Turning it off, or turning it on with permission,
                // saves straight away.
                if (locationSwitch.isChecked() && !hasLocationPermission()) {
                    requestLocationPermission();
                } else {
                    preferences.edit().putBoolean("IS_GEOPUSH_ENABLE", geoPushEnabled).commit();
                }
            }else{
                Toast.makeText(getActivity(), getString(AppResources.StringRes.disable_in_preview), Toast.LENGTH_LONG).show();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener beaconCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            beaconEnabled = buttonView.isChecked();
            Log.v("mou", "isBeaconEnable1:" + String.valueOf(beaconEnabled));
            if(!AppConfig.isPreview) {
                preferences.edit().putBoolean("IS_BEACON_ENABLE", beaconEnabled).commit();
                // The switch value is saved first. When the switch is turned on, that value is
                // then replaced by the activity's permission check, so a device without location
                // permission ends up stored as disabled.
                if (beaconEnabled) {
                    beaconEnabled = ((BeaconActivity)getActivity()).hasLocationPermission();
                    Log.v("mou", "isBeaconEnable2:" + String.valueOf(beaconEnabled));
                    preferences.edit().putBoolean("IS_BEACON_ENABLE", beaconEnabled).commit();
                    // setChecked is posted instead of being called inside this callback. When it
                    // changes the state it fires this listener again, so a forced false runs the
                    // off branch and stops ranging.
                    buttonView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((Switch)buttonView).setChecked(beaconEnabled);
                        }
                    });
                    if(!beaconEnabled) {
                        // An empty stored beacon UUID picks the shop-not-supported message; any
                        // other value picks the general not-supported message.
                        if(preferences.getString("_BEACON_UUID", "").equals("")){
                            Toast.makeText(getActivity(), getString(AppResources.StringRes.shop_beancon_no_support), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getActivity(), getString(AppResources.StringRes.beacon_no_support), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    ((BeaconActivity)getActivity()).stopRanging();
                }
            }else{
                Toast.makeText(getActivity(), getString(AppResources.StringRes.disable_in_preview), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Handles taps on server rows. buildMenu stores each ACListItem as its row's tag, and the
     * item's category is passed as url_key together with its title as pageTitle.
     */
    @Override
    public void onClick(View v) {
        ACListItem item = (ACListItem)v.getTag();
        Bundle arguments = new Bundle();
        arguments.putString("pageTitle", item.getTitle());
        arguments.putString("url_key", item.getCategory());
        Intent intent = new Intent(getActivity(), AppUtils.loadClassByName(getActivity(), "WebviewActivity"));
        intent.putExtras(arguments);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();


        openPage("設定");
        setTitleBar();

        ((MainActionBarActivity)getActivity()).updateActionBar();

        // items is null only before the first response. After that, returning to this screen
        // rebuilds the menu from the cached list without a request, while a request reaches
        // buildMenu through onListLoaded.
        if (items == null) {
            requestListWithProgress(ApiConstants.ApiMethod.settings, null, splashLayout);
        } else {
            buildMenu();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        /* check changed and send message*/
        if(!AppConfig.isPreview) {
            // Compared with the stored value (default true), so the broadcast is sent only when
            // the push setting actually changed while this screen was shown. The intent action is
            // the package name plus .UPDATE_GCM.
            if (pushEnabled != preferences.getBoolean("IS_PUSH_ENABLE", true)) {
                preferences.edit().putBoolean("IS_PUSH_ENABLE", pushEnabled).commit();
                Intent intent = new Intent(getActivity().getPackageName() + ".UPDATE_GCM");
                getActivity().sendBroadcast(intent);
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All three settings default to true, so on a first run every switch state starts on.
        preferences = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        pushEnabled = preferences.getBoolean("IS_PUSH_ENABLE", true);
        geoPushEnabled = preferences.getBoolean("IS_GEOPUSH_ENABLE", true);
        beaconEnabled = preferences.getBoolean("IS_BEACON_ENABLE", true);

        // Without location permission, geo push is forced off and saved. buildMenu then leaves the
        // location switch unchecked, so setting it up does not fire its listener or request
        // permission.
        if(!hasLocationPermission()) {

            geoPushEnabled = false;
            preferences.edit().putBoolean("IS_GEOPUSH_ENABLE", geoPushEnabled).commit();

        }


        ViewGroup view = (ViewGroup)inflater.inflate(AppResources.LayoutRes.fragment_setting, container, false);
        scrollView = (ScrollView)view.findViewById(AppResources.IdRes.scrollView);

        /*set acid and version*/
        TextView textViewAcId = (TextView)view.findViewById(AppResources.IdRes.acidTV);
        textViewAcId.setText("ID: " + acId);
        textViewAcId.setTextColor(AppUtils.parseColorValue(textColor));

        String ver = AppUtils.getAppVersion(getActivity());
        TextView textViewVersion = (TextView)view.findViewById(AppResources.IdRes.versionTV);
        textViewVersion.setText("Ver: " + ver);
        textViewVersion.setTextColor(AppUtils.parseColorValue(textColor));

        /*acid view color*/
        LinearLayout acidView = (LinearLayout)view.findViewById(AppResources.IdRes.acidLL);
        // In preview mode the ID and version block is hidden instead of being coloured.
        if(!AppConfig.isPreview) {
            acidView.setBackgroundColor(AppUtils.parseColorValue(sectionBgColor));
        }else{
            acidView.setVisibility(View.GONE);
        }
        splashLayout = (RelativeLayout)view.findViewById(AppResources.IdRes.splash);

        return view;
    }


	/**
     * 設定一覧作成
     */
    @Override
    public void onListLoaded(ACList acList, ApiConstants.ApiMethod method) {
		
		// A null list or a null item list becomes an empty list so buildMenu can loop over it. A
		// missing or empty user-elements title falls back to the string resource, while missing
		// info and web-link titles keep their previous values.
		items = acList != null && acList.getItems() != null ? acList.getItems() : new ArrayList<ACListItem>();
		userElementsTitle = acList != null && acList.getUserElementsTitle() != null && !acList.getUserElementsTitle().equals("") ? acList.getUserElementsTitle() : getString(AppResources.StringRes.user_elements);
        if(acList != null && acList.getInfoTitle() != null && !acList.getInfoTitle().equals("")) {
            infoTitle = acList.getInfoTitle();
        }
        if(acList != null && acList.getWebLinkTitle() != null && !acList.getWebLinkTitle().equals("")) {
            webLinkTitle = acList.getWebLinkTitle();
    }

		buildMenu();
		
	}
	
	/**
	 * Builds a fresh vertical layout on each call, in this order: the optional preview row, the
	 * push, location and beacon switches, the user-elements row, the optional web-link and info
	 * rows, and then one row per server item.
	 */
	public void buildMenu() {
		
		LinearLayout layout = new LinearLayout(getActivity());	
		layout.setOrientation(LinearLayout.VERTICAL);		
		
		
		if (AppConfig.isPreview) {
			/* Preview Update  */
			LinearLayout elem = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
			elem.setOnClickListener(homeClickListener);
			layout.addView(elem);
			
			TextView textView = (TextView) elem.findViewById(AppResources.IdRes.text1);
			textView.setText("プレビューアプリ更新");
		}
		
		/* Push */
		LinearLayout elem1 = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
		layout.addView(elem1);
		TextView textView1 = (TextView) elem1.findViewById(AppResources.IdRes.text1);
		textView1.setText(getString(AppResources.StringRes.push));
		elem1.setClickable(false);		
		LinearLayout elemLayout1 = (LinearLayout) elem1.findViewById(AppResources.IdRes.itemLL);		
		// Each listener is attached before setChecked, so restoring a saved true state runs the
		// listener; for the beacon switch this rechecks permission and rewrites its preference. In
		// preview mode the switches are never set and stay off.
		Switch switch1 = new Switch(getActivity());
		switch1.setOnCheckedChangeListener(pushCheckListener);
		if(!AppConfig.isPreview) {
			switch1.setChecked(pushEnabled);
		}	
		elemLayout1.addView(switch1);
		
		/* Location */
		LinearLayout elem2 = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
		layout.addView(elem2);
		TextView textView2 = (TextView) elem2.findViewById(AppResources.IdRes.text1);
		textView2.setText(getString(AppResources.StringRes.location));
		elem2.setClickable(false);
		LinearLayout elemLayout2 = (LinearLayout) elem2.findViewById(AppResources.IdRes.itemLL);
		locationSwitch = new Switch(getActivity());
		locationSwitch .setOnCheckedChangeListener(geoPushCheckListener);
		if(!AppConfig.isPreview) {
			locationSwitch.setChecked(geoPushEnabled);
		}
		elemLayout2.addView(locationSwitch);
		
		/* Beacon*/
		LinearLayout elem3 = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
		layout.addView(elem3);
		TextView textView3 = (TextView) elem3.findViewById(AppResources.IdRes.text1);
		textView3.setText(getString(AppResources.StringRes.beacon_setting));	
		elem3.setClickable(false);		
		LinearLayout elemLayout3 = (LinearLayout) elem3.findViewById(AppResources.IdRes.itemLL);		
		Switch switch3 = new Switch(getActivity());
		switch3.setOnCheckedChangeListener(beaconCheckListener);
		if(!AppConfig.isPreview) {
		    switch3.setChecked(beaconEnabled);
		}	
		elemLayout3.addView(switch3);
						
		/* User settings  */
		LinearLayout elem4 = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
		View.OnClickListener list4ClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            // The fragment's own arguments bundle is changed and handed to the child, which
	            // sees isShowInLauncher as false. The web-link and info rows below do the same.
	            Bundle args = getArguments();
	            args.putBoolean("isShowInLauncher", false);
	            UserElementsFragment fragment = new UserElementsFragment();
	            fragment.setArguments(args);
	            ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "", true);
	        }
	    };		
		elem4.setOnClickListener(list4ClickListener);
		layout.addView(elem4);
		TextView textView4 = (TextView) elem4.findViewById(AppResources.IdRes.text1);
		textView4.setText(userElementsTitle);
        if(webLinkTitle != null && !webLinkTitle.equals("")) {
    	    LinearLayout elem5 = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
    	    View.OnClickListener list5ClickListener = new View.OnClickListener() {
    	        @Override
    	        public void onClick(View view) {
    	            Bundle args = getArguments();
    	            args.putBoolean("isShowInLauncher", false);
    	            DeviceChangeTopFragment fragment = new DeviceChangeTopFragment();
    	            fragment.setArguments(args);
    	            ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "",true);

    	        }
    	    };      
    	    elem5.setOnClickListener(list5ClickListener);
    	    layout.addView(elem5);
    	    TextView textView5 = (TextView) elem5.findViewById(AppResources.IdRes.text1);
    	    textView5.setText(webLinkTitle);
    	}
        if(infoTitle != null && !infoTitle.equals("")) {
            LinearLayout elem6 = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
            View.OnClickListener list6ClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = getArguments();
                    args.putBoolean("isShowInLauncher", false);
                    PassCodeFragment fragment = new PassCodeFragment();
                    fragment.setArguments(args);
                    ((NavigationFragment)getParentFragment()).showFragment(fragment, AppResources.IdRes.containerFL, "",true);

                }
            };		
            elem6.setOnClickListener(list6ClickListener);
            layout.addView(elem6);
            TextView textView6 = (TextView) elem6.findViewById(AppResources.IdRes.text1);
            textView6.setText(infoTitle);
        }

        
		for (int t = 0; t < items.size(); t++){
			ACListItem item = items.get(t);
			
			LinearLayout elem = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_list, null);
			// onClick reads this tag back to open the item's page.
			elem.setTag(item);
			elem.setOnClickListener(this);
			layout.addView(elem);
						
			TextView textView = (TextView) elem.findViewById(AppResources.IdRes.text1);
			textView.setText(item.getTitle());	
		}
		
		
		// A ScrollView holds a single child, so the previous menu is removed before the new one is
		// added.
		scrollView.removeAllViews();
		scrollView.addView(layout);
		
		/*hide splash or logo*/
		splashLayout.setVisibility(View.GONE);
				
	}

    /**
     * Both fine and coarse location must be granted; if either is missing this returns false.
     */
    private boolean hasLocationPermission() {
        Context context = this.getContext();

        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Uses the fragment's requestPermissions, so the answer comes back to this fragment's
        // onRequestPermissionsResult with this request code.
        requestPermissions(
                new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                LOCATION_REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant, geo push is saved as enabled. On denial, unchecking the switch fires the
        // geo-push listener again with false, and because the switch is now off, that listener
        // saves false.
        if (requestCode == LOCATION_REQUEST_PERMISSION_CODE) {
            if (allGranted(grantResults)) {
                geoPushEnabled = true;
                preferences.edit().putBoolean("IS_GEOPUSH_ENABLE", geoPushEnabled).commit();
            } else {
                locationSwitch.setChecked(false);
                geoPushEnabled = locationSwitch.isChecked();
            }
        }
    }
    /**
     * An empty result array counts as not granted.
     */
    private boolean allGranted(int[] grantResults) {
        // Example: {GRANTED, DENIED} returns false at the second entry; {GRANTED, GRANTED} reaches
        // the length check and returns true.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return grantResults.length > 0;
    }

    /**
     * Matched in onRequestPermissionsResult to tell this location request apart from other
     * permission results.
     */
    private static final int LOCATION_REQUEST_PERMISSION_CODE = 20031;
}
