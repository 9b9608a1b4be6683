/*
 * Shows shops near the device's position as markers on an embedded Google Map, with a circle for
 * the search radius. onCreateView adds a child SupportMapFragment only when the app's map key is
 * non-empty, onStart checks the key, location providers and permissions, and onResume asks for the
 * map asynchronously and connects a GoogleApiClient. onConnected and onLocationChanged store
 * latitude and longitude, which loadNearbyShops sends with the shop list request; onShopListLoaded
 * stores shopList and redraws markers, circle and camera. Each marker carries its list index as
 * its title, and selectedIndex keeps the tapped index until onShopDetailLoaded opens the detail
 * screen.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.MenuActivity;
import jp.ralravex.appcapsule.sdk.R;
import jp.ralravex.appcapsule.sdk.data.ShopDetail;
import jp.ralravex.appcapsule.sdk.data.ShopList;
import jp.ralravex.appcapsule.sdk.data.ShopListItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ScreenId;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

/**
 * The fragment registers itself as the client, location, map-ready and marker listener, so the
 * casts in connectApiClient and onMapReady all pass this same instance.
 */
public class ShopMapFragment extends BaseRequestFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback, OnInfoWindowClickListener, OnMarkerClickListener {

    /** Location **/
    private static final LocationRequest LOCATION_REQUEST;

    static {
        // Shared by all instances and used by onConnected and the my-location button: updates
        // every 5000 ms at high accuracy, accepting them as often as every 16 ms, though
        // onLocationChanged stops updates after handling a fix.
        LOCATION_REQUEST = LocationRequest.create()
                .setInterval(5 * 1000L)
                .setFastestInterval(16L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Both coordinates stay null until the first fix; loadNearbyShops then sends empty strings and
     * moveCamera falls back to a fixed point.
     */
    private Double latitude;

    private Double longitude;

    /** google map, fragment wrapper of google map **/
    private GoogleMap map;

    /**
     * Stays null when the map key is empty; onResume returns before resetMapFragment in that case,
     * so getMapAsync is never reached on a null fragment.
     */
    private SupportMapFragment mapFragment;

    /**
     * Assigned in initMap before its permission check, so onMapReady can configure it right after.
     */
    private UiSettings uiSettings;

    /** Searched shop list **/
    private ShopList shopList;

    /** Clicked Item index **/
    private int selectedIndex;

    /** Map move mode */
    private Boolean initialCameraPending = true;

    /** Set Radius **/
    private Circle circle;

    /**
     * Zero means the radius has not been read yet; drawRadiusCircle fills it from the shop list,
     * and getZoomForRadius maps 0 to the default zoom 11.
     */
    private double radiusMeters = 0;

    /** Options **/
    private Boolean awaitingLocation = false; // When checked location mode

    /**
     * Built at most once in onStart when the map key is empty, shown on each such onStart, and
     * dismissed in onPause.
     */
    Dialog errorDialog;

    /** Location services client **/
    private GoogleApiClient apiClient;

    /**
     * Returns no view when there is no container, so none of the map setup runs in that case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // "container" has not been created yet.
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_shop_map, container, false);

        /** Create Map Fragment **/
        if (getChildFragmentManager().findFragmentByTag("map") == null) {
            // With an empty map key no map fragment is added and the layout stays without a map,
            // leaving onStart to show the error dialog.
            if (!(this.getAppInfo().getMapKey().equals(""))) {
                mapFragment = SupportMapFragment.newInstance();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fl, mapFragment, "map");
                fragmentTransaction.commit();

            }
        } else {
            // After recreation the child fragment manager restores the map fragment by its "map"
            // tag, and reusing it keeps a second map from being added.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        }

        // Needs non-null arguments carrying the page title.
        openPage(getArguments().getString("pageTitle"));
        setTitleBar();

        return rootView;
    }

    /**
     * Matches only these exact radii in metres; for example 2500 gives zoom 13 and 1500 gives
     * 13.5, while any other value, such as 0 or 1000, falls through to 11.
     */
    private float getZoomForRadius(double radius) {
        if (radius == 500) {
            return 15;
        } else if (radius == 1500) {
            return 13.5f;
        } else if (radius == 2500) {
            return 13f;
        } else if (radius == 5 * 1000) {
            return 12f;
        } else if (radius == 10 * 1000) {
            return 11f;
        } else if (radius == 25 * 1000) {
            return 9.5f;
        }
        return 11;
    }

    /**
     * An empty array counts as not granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        // Stops at the first denial, so {GRANTED, DENIED} returns false on the second entry.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /** Location setting checking **/
    private boolean hasLocationPermission() {
        // Both fine and coarse access must be granted; it uses getContext, so the fragment has to
        // be attached.
        Context ctx = getContext();
        return ActivityCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ctx,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Request code 20021 is what onRequestPermissionsResult matches to continue or leave the
        // screen.
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, 20021);
    }

    /**
     * Removing the circle makes the next drawRadiusCircle add a new one; while map is null,
     * getMapAsync calls onMapReady later, which sets map.
     */
    private void resetMapFragment() {
        if (circle != null) {
            circle.remove();
            circle = null;
        }

        // Request the map again while it is not ready yet
        if (map == null) {
            mapFragment.getMapAsync(this);
        }
    }

    private void connectApiClient() {
        // Build the location services client, or redraw the radius if it already exists.
        if (apiClient == null) {
            // The client is built once per fragment and connected by onResume right after; with an
            // existing client and a known position, only the radius circle is redrawn.
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        } else if (latitude != null && longitude != null) {
            drawRadiusCircle(new LatLng(latitude, longitude));
        }
    }

    private void initMap() {
        // onMapReady has already checked permission; the check here keeps setMyLocationEnabled and
        // the info window adapter from running without it.
        uiSettings = map.getUiSettings();
        if (!hasLocationPermission()) {
            return;
        }
        map.setMyLocationEnabled(true);
        map.setInfoWindowAdapter(new MarkerInfoAdapter());
    }

    private void checkLocationSettings() {
        // A separate balanced-power request used only for the settings check; apiClient must
        // exist, which checkLocationEnabled ensures by calling connectApiClient first.
        LocationRequest locationRequest = new LocationRequest()
                .setInterval(1000L)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS shows a short toast, RESOLUTION_REQUIRED opens the system dialog whose
                // outcome comes back to onActivityResult under request code 20022, and any other
                // status code does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Toast.makeText(getActivity(), "現在地を検出中...", Toast.LENGTH_SHORT).show();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(getActivity(), 20022);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Leaves the map when location is refused, following the home page's menu type: "slide"
     * selects menu item 0, "tab" pops one back stack entry and switches the bottom tab to home,
     * and anything else finishes the activity.
     */
    private void handleLocationDenied() {
        // Go Home
        String menuType =
                ((CapsuleApplication) getActivity().getApplication()).getPage("0").getValues().get(
                        AppUtils.joinParams("0", ApiConstants.ContentParam.menu_type));
        if (menuType.equals("slide")) {
            if (getActivity() instanceof MenuActivity) {
                ((MenuActivity) getActivity()).selectMenuItem(0);
            }
        } else if (menuType.equals("tab")) {
            if (getFragmentManager().getBackStackEntryCount() != 0) {
                getFragmentManager().popBackStack();
            }

            if (getActivity().getSupportFragmentManager().findFragmentByTag("MENU") instanceof BottomTabFragment) {
                ((BottomTabFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("MENU")).onTabChanged(ScreenId.MENU_TAB_HOME.getCode());
            }

        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        // Disconnecting stops location updates while paused; onResume connects the same client
        // again.
        if (apiClient != null) {
            apiClient.disconnect();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no map key or no permission nothing connects; after a grant,
        // onRequestPermissionsResult calls onResume again so this path runs.
        if (this.getAppInfo().getMapKey().equals("")) {
            return;
        }

        if (!hasLocationPermission()) {
            return;
        }
        // Order matters: the map is requested and the client built before connect is called on it.
        resetMapFragment();
        connectApiClient();
        apiClient.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar is updated only when the fragment is not shown inside a tab.
        Boolean isTab = arguments.getBoolean("TAB");
        if (isTab == null || isTab.booleanValue() == false) {
            ((MainActionBarActivity) getActivity()).updateActionBar();
        }

        // Check Map API
        if (this.getAppInfo().getMapKey().equals("")) {
            if (errorDialog == null) {
                android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                adb.setMessage(getString(R.string.no_found_mapkey));
                adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog = adb.create();
            }
            errorDialog.show();
            return;
        }

        // A non-empty list already loaded is redrawn; otherwise shops are fetched if a position is
        // known.
        if (shopList != null && shopList.getShops() != null && shopList.getShops().size() != 0) {
            refreshMarkers();
        } else if (latitude != null && longitude != null) {
            loadNearbyShops();
        }

        // When both providers are off a dialog is shown and the permission request is skipped
        // until a later onStart.
        if (!checkLocationEnabled()) {
            return;
        }

        if (!hasLocationPermission()) {
            // The outcome arrives in onRequestPermissionsResult.
            requestLocationPermission();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 20022 is the settings resolution from checkLocationSettings: OK shows the toast,
        // while cancel sends the user home; for every request code onStart then runs again to
        // repeat the checks.
        switch (requestCode) {
            case 20022:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getActivity(), "現在地を検出中...", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        // If user click no button
                        handleLocationDenied();
                        break;
                }
            default:
                break;
        }
        onStart();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only code 20021 is handled; a full grant reruns onStart and onResume so the map and
        // client are set up, and anything else leaves the screen.
        if (requestCode == 20021) {
            if (allPermissionsGranted(grantResults)) {
                onStart();
                onResume();
            } else {
                handleLocationDenied();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // play services can't be used
    }

    @Override
    public void onConnectionSuspended(int i) {
        // nothing to do
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The fused location calls below need the permission checked first.
        if (!hasLocationPermission()) {
            return;
        }

        // Request location updates
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, LOCATION_REQUEST,
                this);
        // The last known location can be null when no fix exists yet; then, if no shops are
        // loaded, awaitingLocation makes the first onLocationChanged load them.
        final Location location = LocationServices.FusedLocationApi.getLastLocation(
                apiClient);
        if (apiClient != null && location != null) {
            // set lat.lng
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // move map
            if (initialCameraPending) {
                moveCamera(latitude, longitude);
                initialCameraPending = false;
            }
            // Search nearby shops
            if (shopList == null) {
                loadNearbyShops();
            }
        } else {
            if (shopList == null || shopList.getShops() == null || shopList.getShops().size() == 0) {
                awaitingLocation = true;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // After the position is stored and the circle redrawn, updates are removed, so updates
        // stop after the first fix handled here.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        drawRadiusCircle(new LatLng(latitude, longitude));
        if (awaitingLocation) {
            loadNearbyShops();
            awaitingLocation = false;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(
                apiClient, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without permission map stays null, and resetMapFragment asks for it again on the next
        // onResume.
        if (!hasLocationPermission()) {
            return;
        }
        map = googleMap;
        initMap();
        // set ui format
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(true);
        map.setMyLocationEnabled(true);
        map.setOnMarkerClickListener((OnMarkerClickListener) this);
        map.setOnInfoWindowClickListener((OnInfoWindowClickListener) this);
        // The button marks awaitingLocation so the next fix reloads shops, and asks for updates
        // only when connected and permitted; returning false keeps the map's own camera move to
        // the current position.
        map.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                checkLocationEnabled();
                awaitingLocation = true;
                if (apiClient != null && apiClient.isConnected() && hasLocationPermission()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                            LOCATION_REQUEST, ShopMapFragment.this);
                }
                return false;
            }
        });
        // Covers shops that arrived before the map was ready.
        if (shopList != null && shopList.getShops() != null) {
            refreshMarkers();
        }

    }

    public void drawRadiusCircle(LatLng latLng) {
        // Needs a loaded list for the radius, and map must be non-null when a circle is drawn.
        if (shopList == null) {
            return;
        }

        // Search Radius
        if (radiusMeters == 0) {
            // Read once, from getRadius as it stands. "1500" gives 1500.0, which moveCamera turns
            // into zoom 13.5. An empty string keeps 0 and is read again on the next call, and a
            // non-numeric string throws NumberFormatException.
            radiusMeters =
                    !shopList.getRadius().equals("") ? Double.parseDouble(shopList.getRadius()) : 0;
        }

        // Set Radius
        if (circle != null) {
            // Replaces the existing circle by adding one at the new centre, removing the old one
            // and keeping the new one in circle.
            Circle updateCircle = map.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radiusMeters)
                    .strokeWidth(1.0f)
                    .strokeColor(getResources().getColor(R.color.blue_color_trans40))
                    .fillColor(getResources().getColor(R.color.blue_color_trans40)));
            circle.remove();
            circle = updateCircle;
        } else {
            circle = map.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radiusMeters)
                    .strokeWidth(1.0f)
                    .strokeColor(getResources().getColor(R.color.blue_color_trans40))
                    .fillColor(getResources().getColor(R.color.blue_color_trans40)));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The title is the list index set by refreshMarkers, so a title of "3" picks the shop at
        // index 3; selectedIndex keeps it for onShopDetailLoaded.
        selectedIndex = Integer.valueOf(marker.getTitle());
        ShopListItem item = shopList.getShops().get(selectedIndex);

        // Request shop detail
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestParam.shop_id.toString(), item.getShopId());
        requestShopDetailWithProgress(ApiMethod.shop__get_detail, params, null);
    }

    /**
     * Returning false leaves the map's default handling, which centres the marker and opens its
     * info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Keep the default marker behaviour
        return false;
    }

    /** GoogleMap **/
    // location is changed and need to load nearby shops.
    public void loadNearbyShops() {
        // Null coordinates go out as empty strings, otherwise as their decimal text, such as 12.5
        // giving "12.5"; the result arrives in onShopListLoaded.
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestParam.lat.toString(), (latitude == null) ? "" : latitude + "");
        params.put(RequestParam.lon.toString(), (longitude == null) ? "" : longitude + "");
        requestShopList(ApiMethod.shop__get_nearly_shop, params, null);
    }

    public void moveCamera(Double lat, Double lng) {
        // Does nothing without a map; missing coordinates are replaced by a fixed point, and the
        // zoom follows radiusMeters, so it is 11 before the radius is read.
        if (map == null) {
            return;
        }
        if (lat == null || lng == null) {
            lat = 35.681382;
            lng = 139.766084;
        }
        CameraPosition position = new CameraPosition
                .Builder()
                .target(new LatLng(lat, lng))
                .zoom(getZoomForRadius(radiusMeters))
                .tilt(0)
                .bearing(0)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
    }


    /** UTIL **/
    public boolean checkLocationEnabled() {
        // With both network and GPS providers off, the dialog offers the system location settings
        // or a shop load with whatever position is stored, and the method returns false.
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isNetworkEnabled && !isGPSEnabled) {

            // notify user
            DialogHelper.showCustomTwoButtonDialog(getActivity(),
                    "位置情報サービスが無効です",
                    "位置情報へのアクセスをオンにしてください。",
                    "設定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    },
                    "無視", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadNearbyShops();
                        }
                    }
            );
            return false;
        }

        // Current Location is not changed. so need to check now location on async method.
        if (hasLocationPermission()) {
            // Builds the client if needed before the asynchronous settings check; true is returned
            // even when permission is missing.
            connectApiClient();
            checkLocationSettings();
        }

        return true;
    }


    public void refreshMarkers() {
        if (map == null) {
            return;
        }
        // clear also removes the radius circle, which is why it is redrawn at the end.
        map.clear(); // clear the map
        // Titles use the list index i, not a marker count, so they still match the list when items
        // are skipped.
        for (int i = 0; i < shopList.getShops().size(); i++) {
            ShopListItem item = shopList.getShops().get(i);
            // Empty coordinates are skipped here, and text that does not parse throws and is
            // skipped by the catch below.
            if (item.getLatitude().equals("") || item.getLongitude().equals("")) {
                continue;
            }
            try {
                map.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(item.getLatitude()),
                                        Double.parseDouble(item.getLongitude())))
                                .title(String.valueOf(i)));
            } catch (Exception e) {
                // Skip items with invalid coordinates
            }
        }
        if (latitude != null && longitude != null) {
            drawRadiusCircle(new LatLng(latitude, longitude));
        }
    }

    // Callback Method
    @Override
    public void onShopListLoaded(ShopList shoplist) {
        // A null result keeps the previous list and markers.
        if (shoplist == null) {
            return;
        }
        shopList = shoplist;
        refreshMarkers();
        moveCamera(latitude, longitude);
    }

    @Override
    public void onShopDetailLoaded(ShopDetail item) {
        if (item == null) {
            return;
        }
        ShopListItem shopListItem = shopList.getShops().get(selectedIndex);
        // order to content activity
        Bundle bundle = new Bundle();
        bundle.putString("pageTitle", shopListItem.getName());
        bundle.putParcelable("item", item);
        bundle.putString("shopId", shopListItem.getShopId());
        bundle.putString("pageId", ScreenId.SHOP_DETAIL.getCode());

        Intent nextIntent = new Intent();
        nextIntent.putExtras(bundle);
        nextIntent.setClass(getActivity(),
                AppUtils.loadClassByName(getActivity(), "ContentActivity"));
        startActivity(nextIntent);

    }


    /** InfoWindow Adapter **/
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * A single view inflated once and refilled for each marker shown.
         */
        private final View infoView;

        public MarkerInfoAdapter() {
            infoView = activity.getLayoutInflater().inflate(
                    R.layout.item_map_custom_info_window, null);
        }

        /**
         * No view supplied here
         */
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default frame, filled by getInfoContents.
            return null;
        }

        /**
         * Fills and returns the custom info view
         */
        @Override
        public View getInfoContents(Marker marker) {
            fillInfoWindow(marker, infoView); // Fill the contents of the infoView
            return infoView;
        }

        // Find text views and fill them appropriately based on the property of the marker item
        private void fillInfoWindow(Marker marker, View view) {
            // The title is the marker's list index; null name, distance or address show as empty
            // text.
            int index = Integer.valueOf(marker.getTitle());
            ShopListItem item = shopList.getShops().get(index);
            ((TextView) view.findViewById(R.id.title))
                    .setText(item.getName() != null ? item.getName() : "");
            ((TextView) view.findViewById(R.id.distance))
                    .setText(item.getDistance() != null ? item.getDistance() : "");
            ((TextView) view.findViewById(R.id.address))
                    .setText(item.getAddress() != null ? item.getAddress() : "");

        }
    }

}
