/*
 * Lets the user pick favorite shops from a list that can be narrowed by keyword, by the device's
 * location, or by both, and then sends the chosen adds and deletes to the server. onStart calls
 * requestShopList, which either reuses the launch list cached on the application or fetches a list
 * through requestFavoriteShopList; fetched lists come back through onFavoriteShopListLoaded into
 * updateView. Each shop's selection lives in the adapter's favoriteStates map, keyed by shop id;
 * onItemClick toggles it and buildSelectionParams turns it into request parameters. The location
 * switch runs a chain of steps: provider check, runtime permission, Google API client connection,
 * then settings check. Their callbacks fill latitude and longitude for later searches.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.AnimIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.data.FavoriteShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.BitmapCache;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;
import jp.ralravex.appcapsule.sdk.view.FavoriteShopAdapter;

/**
 * The class is the list's item-click listener and also the API client's connection and location
 * listener, so all of these callbacks run on this one instance and share its fields.
 */
@SuppressWarnings("deprecation")
public class FavoriteShopSelectFragment extends BaseRequestFragment implements OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The search button picks a value from whether the keyword is empty and from aroundEnabled;
     * requestShopList maps each value to an API method and its parameters.
     */
    private enum SearchMode {
        ALL_SHOP,
        KEYWORD_SHOP,
        AROUND_SHOP,
        AROUND_AND_KEYWORD_SHOP,
    }

    private RelativeLayout  splashView;
    private ListView        listView;
    private TextView        descriptionView;
    private Switch          aroundShopSwitch;
    private EditText        keywordEditText;

    private String          listTitle;
    private FavoriteShopAdapter	shopAdapter;
    /**
     * Holds the most recently loaded list. onItemClick indexes into it, so it must stay in step
     * with the rows the adapter shows.
     */
    private FavoriteShopList    shopList;

    /**
     * Follows the switch, but the code sets it to true only after the location checks pass.
     */
    private Boolean aroundEnabled = false;
    private String keyword = "";
    private SearchMode searchMode;

    private GoogleApiClient googleApiClient;
    /**
     * Shared by every connection for fused updates, with a 5-second interval. onLocationChanged
     * removes updates after the first fix, so in practice each connection yields one fix.
     */
    private final static LocationRequest locationRequest = LocationRequest.create()
            .setInterval(5 * 1000)
            .setFastestInterval(16)
            .setPriority(100);
    /**
     * Both stay null until a fix arrives. requestShopList then sends empty strings for lat and
     * lon.
     */
    private Double latitude;
    private Double longitude;
    /**
     * When set and showing, it is cancelled as soon as a location fix arrives, from either
     * onConnected or onLocationChanged.
     */
    ProgressDialog progressDialog2;

    /**
     * An empty results array returns false.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false;
        }
        // The loop returns false at the first entry that is not granted, so {GRANTED, DENIED}
        // fails at the second entry. An empty array skips the loop and fails here; Android
        // delivers an empty array when the prompt is interrupted.
        return grantResults.length > 0;
    }

    /**
     * Loads the first list without looking at searchMode. Once a list holds shops, it picks the
     * API method and parameters from searchMode.
     */
    private void requestShopList() {
        Map<String, String> params = new HashMap<String, String>();
        ApiMethod method = null;
        // A list with zero shops, including an empty search result, also takes this branch, so the
        // next call reloads the base list instead of searching.
        if ((shopList == null) || (shopList.getShops().size() == 0)) {
            shopList = ((CapsuleApplication) getActivity().getApplication()).getLaunchList().getFavoriteShopList();
            if ((shopList == null) || (shopList.getShops().size() == 0)) {
                method = ApiMethod.favorite_shop__get_list;
                // The splash view is passed only on this first-load path; updateView hides it once
                // rows are set.
                requestFavoriteShopList(method, null, splashView);
            } else {
                // The cached launch list needs no request, so the view updates right away.
                updateView();
            }

        } else {
            // Both location modes call the same nearby-shop method; only the combined mode also
            // adds the keyword.
            if (searchMode == SearchMode.AROUND_AND_KEYWORD_SHOP) {
                // With no fix yet, the request goes out as lat="" and lon="".
                String lat = (latitude == null ? "" : String.valueOf(latitude));
                String lon = (longitude == null ? "" : String.valueOf(longitude));
                params.put(RequestParam.lat.toString(), lat);
                params.put(RequestParam.lon.toString(), lon);
                params.put("search_word", keyword);
                method = ApiMethod.favorite_shop__search_nearly_shop;
            } else if (searchMode == SearchMode.AROUND_SHOP) {
                String lat = (latitude == null ? "" : String.valueOf(latitude));
                String lon = (longitude == null ? "" : String.valueOf(longitude));
                params.put(RequestParam.lat.toString(), lat);
                params.put(RequestParam.lon.toString(), lon);
                method = ApiMethod.favorite_shop__search_nearly_shop;
            } else if (searchMode == SearchMode.KEYWORD_SHOP) {
                params.put("search_word", keyword);
                method = ApiMethod.shop__search;
            } else {
                // ALL_SHOP refetches the full list with no parameters. The early return skips the
                // shared call below, which needs a non-null method.
                requestFavoriteShopList(ApiMethod.favorite_shop__get_list, null, null);
                return;
            }
            requestFavoriteShopList(method, params, null);
        }
    }

    /**
     * Brings the switch and the rows back in line with the state kept here, after a return from
     * the settings screen or a permission prompt.
     */
    private void refreshView() {
        // setChecked fires the switch listener only when the state actually changes. Checking it
        // here therefore runs ensureLocationEnabled again.
        aroundShopSwitch.setChecked(aroundEnabled);
        // Rows are refreshed only when the adapter already has data and a selection map to draw
        // from.
        if (shopList != null && shopList.getShops() != null && shopAdapter.favoriteStates != null) {
            shopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires a non-null shopList with shops. It is reached from the launch-list path and from
     * onFavoriteShopListLoaded.
     */
    private void updateView() {
        // The map is created once and then kept. Selections made during earlier searches therefore
        // survive every later reload.
        if (shopAdapter.favoriteStates == null) {
            shopAdapter.favoriteStates = new HashMap<String, String>();
        }

        // The list title, page and description are taken only in ALL_SHOP mode, so search results do
        // not replace them.
        if (shopList.getTitle() != null && searchMode == SearchMode.ALL_SHOP) {
            listTitle = shopList.getTitle();
            openPage(listTitle);
        }

        if (descriptionView != null && shopList.getDescription() != null && searchMode == SearchMode.ALL_SHOP) {
            descriptionView.setText(shopList.getDescription());
        }

        // Must run before the adapter gets the list, so that every shown row has a state;
        // onItemClick reads that state directly.
        syncSelectionMap();
        shopAdapter.setShopList(shopList);
        shopAdapter.notifyDataSetChanged();
        listView.invalidate();
        splashView.setVisibility(View.GONE);
    }

    /**
     * Adds the loaded shops that are not yet in the adapter's selection map
     */
    private void syncSelectionMap() {
        List<ShopListItem> shopListItems = shopList.getShops();
        for(int i = 0; i < shopListItems.size(); i++) {
            ShopListItem item = shopListItems.get(i);
            // Existing entries are never overwritten, so a user's toggle beats the server flag on
            // reload. If "A" was toggled to "1" and a search returns A with flag "0", the map
            // keeps "1".
            if (!shopAdapter.favoriteStates.containsKey(item.getShopId())) {
                shopAdapter.favoriteStates.put(item.getShopId(), item.getFavoriteFlag());
            }
        }
    }

    /**
     * Every shop that has ever been shown lands in either add or delete, untouched ones included.
     * For example, {A:"1", B:"0", C:"1"} yields add "A,C" (HashMap order is not fixed) and delete
     * "B".
     */
    private Map<String, String> buildSelectionParams() {
        ArrayList<String> addShops    = new ArrayList<String>();   // id list of shops to add
        ArrayList<String> deleteShops = new ArrayList<String>();   // id list of shops to delete

        for(String shopId : shopAdapter.favoriteStates.keySet()) {
            // Only the exact value "1" counts as an add; any other value, "0" included, goes to
            // delete.
            if (shopAdapter.favoriteStates.get(shopId).equals("1")) {
                addShops.add(shopId);
            } else {
                deleteShops.add(shopId);
            }
        }

        // Ids are joined with commas and no trailing comma. An empty list gives an empty string,
        // and the key is still sent.
        StringBuilder sb = new StringBuilder();
        for(String addShop : addShops) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(addShop);
        }
        StringBuilder sb2 = new StringBuilder();
        for(String deleteShop : deleteShops) {
            if (sb2.length() > 0) {
                sb2.append(",");
            }
            sb2.append(deleteShop);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("add", sb.toString());
        params.put("delete", sb2.toString());

        return params;
    }

    /**
     * Location counts as permitted only when both the fine and the coarse permission are granted.
     */
    private boolean hasLocationPermission() {
        Context context = getContext();
        // Both are required permissions for location capabilities
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets onRequestPermissionsResult recognise the answer to this prompt.
     */
    private final static int kRequestCodeLocationPermissions = 20011;
    private void requestLocationPermission() {
        // The fragment's own requestPermissions is used so that the answer comes back to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION },
                kRequestCodeLocationPermissions);
    }

    /**
     * Builds the client once and reuses it after that. Connecting happens separately, in onResume
     * and in onRequestPermissionsResult.
     */
    private void buildApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        }
    }

    /**
     * Checks the device settings with a balanced-power request. Only RESOLUTION_REQUIRED is acted
     * on, by showing the system dialog with kRequestLocationAccess. A failed launch is swallowed
     * and leaves state unchanged.
     */
    private void requestLocationSettings() {
        LocationRequest deviceLocationRequest = new LocationRequest()
                .setInterval(1000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder deviceLocationSettingsRequestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(deviceLocationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, deviceLocationSettingsRequestBuilder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                int statusCode = status.getStatusCode();
                if (statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(getActivity(), kRequestLocationAccess);
                    } catch (IntentSender.SendIntentException ignore) {

                    }
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the first fix and stops updates, so later searches reuse these coordinates until
        // the next connection.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        if (progressDialog2!=null) {
            if (progressDialog2.isShowing()) {
                progressDialog2.cancel();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without permission, no location is requested. onRequestPermissionsResult calls this
        // again directly, with a null bundle, once access is granted on a client that is already
        // connected.
        if (!hasLocationPermission()) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        // The last known location gives a value right away. When it is null, the coordinates wait
        // for onLocationChanged.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (googleApiClient != null && lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            if (progressDialog2!=null) {
                if (progressDialog2.isShowing()) {
                    progressDialog2.cancel();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onFavoriteShopListLoaded(ApiMethod method, FavoriteShopList shopList) {
        // A non-null response to the set_list submission ends the screen. The broadcast action is
        // the package name plus a fixed suffix.
        if (method == ApiMethod.favorite_shop__set_list && shopList != null) {
            Intent intent = new Intent(getActivity().getPackageName() + ".SHOW_SELECT_FAVORITE_SHOP_FINISH");
        	getActivity().sendBroadcast(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(AnimIds.none, AnimIds.push_up_out);
			return;
        }
		// Any other load replaces the list only when it carries a shop list. A null response keeps
		// the previous rows.
		if (shopList != null && shopList.getShops() != null) {
            this.shopList = shopList;
            updateView();
        }
    }

    @Override
    public void onDataReady() {
    	// Ends the screen with the same broadcast, finish and exit animation as a successful
    	// submission.
    	Intent intent = new Intent(getActivity().getPackageName() + ".SHOW_SELECT_FAVORITE_SHOP_FINISH");
        getActivity().sendBroadcast(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(AnimIds.none, AnimIds.push_up_out);
    }

    /**
     * Returns false only when the network and GPS providers are both off, after resetting the
     * switch and offering the system location settings. Otherwise it returns true, and it starts
     * the client and the settings check only if permission is already held.
     */
    public boolean ensureLocationEnabled() {
        Activity activity = getActivity();

        // Check if Location service is enabled
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        final boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // If all location service is disabled, then ask users to turn on some of them.
        if (!networkEnabled && !gpsEnabled) {
            aroundEnabled = false;
            // Called from inside the switch's own listener, so this uncheck re-enters the
            // listener, which also sets aroundEnabled to false.
            aroundShopSwitch.setChecked(aroundEnabled);
            DialogHelper.showCustomTwoButtonDialog(
                    getActivity(),
                    "位置情報サービスが無効です",
                    "位置情報へのアクセスをオンにしてください。",
                    "設定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // On return, onResume calls refreshView to bring the switch back in
                            // line with aroundEnabled.
                            startActivity(intent);
                        }
                    },
                    "キャンセル",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
            return false;
        }

        // Request location settings to the user to ensure required location settings are enabled
        if (hasLocationPermission()) {
            buildApiClient();
            requestLocationSettings();
        }

        return true;
    }

    /**
     * Sends every shop's state. The reply arrives at onFavoriteShopListLoaded as set_list and
     * closes the screen.
     */
    public void submitSelection() {
        Map<String, String> params = buildSelectionParams();
        requestFavoriteShopList(ApiMethod.favorite_shop__set_list, params, null);
    }

    public void skipSelection() {
        // Goes through the base class with the set_list method; onDataReady then closes the
        // screen.
        requestSkipAction(ApiMethod.favorite_shop__set_list,true);
    }

    private final static int kRequestLocationAccess = 20012;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK turns location mode on and hides the keyboard. RESULT_CANCELED unchecks the
        // switch, so a later search does not use location.
        if (requestCode == kRequestLocationAccess) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keywordEditText.getWindowToken(),0);
                    aroundEnabled = true;
                    break;
                case Activity.RESULT_CANCELED:
                    aroundShopSwitch.setChecked(false);
                    aroundEnabled = false;
                    break;
            }
        }
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is created.
        if (container == null) return null;
        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_shop_favorite_select, container, false);

        // Search state is reset each time the view is created, so every new view starts in
        // ALL_SHOP mode with the switch off.
        aroundEnabled = false;
        keyword = "";
        searchMode = SearchMode.ALL_SHOP;

		// The header is added to the list as its first row, so it scrolls with the shops and
		// shifts every shop's position by one.
		View rank_header_view = inflater.inflate(LayoutRes.list_header_favorite_shop,null);
        descriptionView  = (TextView) rank_header_view.findViewById(IdRes.descriptionTV);

        aroundShopSwitch = (Switch)rank_header_view.findViewById(IdRes.around_shop_switch);
        aroundShopSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking skips the provider check because of the short-circuit. When both
                // providers are off, ensureLocationEnabled returns false and the else branch runs.
                if (compoundButton.isChecked() && ensureLocationEnabled()) {
                    if (!hasLocationPermission()) {
                        requestLocationPermission();
                    } else {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(keywordEditText.getWindowToken(),0);
                    }
                    // Set to true even while a permission prompt is pending; a denial in
                    // onRequestPermissionsResult sets it back to false.
                    aroundEnabled = compoundButton.isChecked();
                } else {
                    aroundEnabled = false;
                }
            }
        });
        aroundShopSwitch.setChecked(aroundEnabled);
        SharedPreferences prefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
        // The stored flag defaults to true when absent. A stored false hides the location search
        // row.
        boolean geoPushEnable = prefs.getBoolean("IS_GEOPUSH_ENABLE", true);
        if(!Boolean.valueOf(geoPushEnable)) {
            rank_header_view.findViewById(IdRes.locationSearchRL).setVisibility(View.GONE);
        }

        keywordEditText = (EditText) rank_header_view.findViewById(IdRes.keywordET);
        keywordEditText.setText(keyword);
        Button searchButton = (Button) rank_header_view.findViewById(IdRes.search_btn);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keywordEditText.getWindowToken(), 0);
                // Trimmed, so a keyword of only spaces counts as empty.
                keyword = keywordEditText.getText().toString().trim();
                // For example, the input "  cafe " with the switch off becomes "cafe" and selects
                // KEYWORD_SHOP. An empty keyword with the switch on selects AROUND_SHOP.
                if (keyword.length() != 0 && aroundEnabled) {
                    aroundEnabled = true;
                    searchMode = SearchMode.AROUND_AND_KEYWORD_SHOP;
                } else if (keyword.length() == 0 && aroundEnabled) {
                    aroundEnabled = true;
                    searchMode = SearchMode.AROUND_SHOP;
                } else if (keyword.length() != 0 && !aroundEnabled) {
                    searchMode = SearchMode.KEYWORD_SHOP;
                } else {
                    searchMode = SearchMode.ALL_SHOP;
                }
                requestShopList();
            }
        });


        listView = (ListView) rootView.findViewById(IdRes.listview);
		listView.setBackgroundColor(Color.WHITE);
		
        listView.addHeaderView(rank_header_view);
        // shopList may still be null here; the adapter gets the real list later in updateView.
        shopAdapter = new FavoriteShopAdapter(context, shopList, new ImageLoader(getRequestQueue(), BitmapCache.getInstance()));
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));

        Button submitButton = (Button) rootView.findViewById(IdRes.submit_button);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In preview mode a dialog replaces the submission, and its button closes the
                // activity.
                if (AppConfig.isPreview) {
                    // Submitting is disabled in preview mode
                    DialogHelper.showTextDialog(
                            getActivity(),
                            null,
                            getString(StringRes.disable_in_preview),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                    return;
                }
                submitSelection();
            }
        });

        Button skipButton = (Button) rootView.findViewById(IdRes.skip_button);
        skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skipSelection();
			}
		});

        splashView = (RelativeLayout) rootView.findViewById(IdRes.splash);
        // Shows the default title until updateView, in ALL_SHOP mode, replaces it with the list's
        // own title.
        openPage(getString(StringRes.favorite_shop_title));

        setTitleBar();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header takes position 0, so one is subtracted; the first shop, at position 1, maps
        // to index 0.
        ShopListItem item = shopList.getShops().get(position - 1);

        final String currentState = shopAdapter.favoriteStates.get(item.getShopId());
        String nextState = "0";
        // "0" becomes "1", and any other value, "1" included, becomes "0".
        if (currentState.equals("0")) {
            nextState = "1";
        }

        shopAdapter.favoriteStates.put(item.getShopId(), nextState);
        shopAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // The client is disconnected on every pause; onResume reconnects it when the app's
        // location setting is non-empty.
        if(googleApiClient != null) googleApiClient.disconnect();
        super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode == kRequestCodeLocationPermissions) {
            if(allGranted(grantResults)) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keywordEditText.getWindowToken(),0);
                aroundEnabled = true;
                buildApiClient();
                // An already connected client will not call onConnected again, so it is called
                // directly. Otherwise the client connects only when the app's location setting is
                // non-empty.
                if (googleApiClient.isConnected()) {
                    onConnected(null);
                } else if (!getAppInfo().getLocationSetting().equals("")) {
                    googleApiClient.connect();
                }
                // The settings check runs whether or not the client was already connected.
                requestLocationSettings();
            } else {
                // On denial the switch and the flag are both turned off.
                aroundShopSwitch.setChecked(false);
                aroundEnabled = false;
            }
        }
		super.onStart();
	}

	@Override
    public void onResume() {
        super.onResume();
        // Runs first, so a return from the settings screen or from a prompt brings the switch back
        // in line before the client reconnects.
        refreshView();

        if (!getAppInfo().getLocationSetting().equals("")) {
            buildApiClient();
            googleApiClient.connect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. Once a list is loaded, this repeats the current search mode.
        requestShopList();
    }
}
