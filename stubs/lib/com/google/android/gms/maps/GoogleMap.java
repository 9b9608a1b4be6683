// Stand-in for Play services' com.google.android.gms.maps.GoogleMap: no map is drawn. It keeps its
// circles, and shows its markers as a list of rows (the marker's title): tapping a row is a marker
// click (OnMarkerClickListener; unless that returns true, the info window from the InfoWindowAdapter
// is shown above the rows), tapping the info window calls OnInfoWindowClickListener, and the
// "現在地" button (shown with setMyLocationEnabled(true)) calls OnMyLocationButtonClickListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers, their info window and the my-location button react here; camera moves are ignored.
 */
public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final LinearLayout view;
    private final Button myLocationButton;
    private final FrameLayout infoWindow;
    private final LinearLayout markerRows;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Circle> circles = new ArrayList<Circle>();
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        myLocationButton = new Button(context);
        myLocationButton.setText("現在地");
        myLocationButton.setOnClickListener(v -> {
            if (myLocationButtonClickListener != null) {
                // The result is ignored; in Play services false also lets the map centre on the
                // user's location.
                myLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
        infoWindow = new FrameLayout(context);
        markerRows = new LinearLayout(context);
        markerRows.setOrientation(LinearLayout.VERTICAL);
        view.addView(myLocationButton);
        view.addView(infoWindow);
        view.addView(markerRows);
        updateMyLocationButton();
    }

    void updateMyLocationButton() {
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No location permission is checked here, while Play services throws SecurityException without
     * one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocationButton();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        final TextView row = new TextView(view.getContext());
        row.setText(marker.getTitle());
        row.setOnClickListener(v -> clickMarker(marker));
        markerRows.addView(row);
        return marker;
    }

    /** Without a map the camera has nowhere to go; the move finishes at once. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // Calls onFinish before animateCamera returns, where Play services calls it later when the
        // move ends; onCancel is never called.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void clear() {
        circles.clear();
        markerRows.removeAllViews();
        infoWindow.removeAllViews();
    }

    private void clickMarker(final Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter view the window shows just the title, not the snippet Play services'
        // default window adds.
        if (window == null) {
            window = new TextView(view.getContext());
            ((TextView) window).setText(marker.getTitle());
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow.removeAllViews();
        infoWindow.addView(window);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
    }
}
