// Stand-in for the Tencent map SDK's map object. No map is rendered and camera moves are ignored; it
// keeps what the app sets (markers, info window adapter, multiple-info-window flag) and lets its
// MapView draw the markers and show their info windows.
package com.tencent.tencentmap.mapsdk.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TencentMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    /** Markers whose info window is shown, with the adapter's view (null when there is no adapter). */
    final Map<Marker, View> infoWindows = new LinkedHashMap<>();
    private InfoWindowAdapter infoWindowAdapter;
    private boolean multipleInfowindow;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void enableMultipleInfowindow(boolean enable) {
        multipleInfowindow = enable;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.requestLayout();
        mapView.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void clearAllOverlays() {
        markers.clear();
        hideInfoWindows();
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void showInfoWindow(Marker marker) {
        if (!multipleInfowindow) {
            hideInfoWindows();
        }
        View old = infoWindows.remove(marker);
        if (old != null) {
            mapView.removeView(old);
        }
        // When no adapter is set, or both adapter methods return null, no view is added, unlike
        // the SDK, which then shows its own default window with the marker's title.
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view != null) {
            mapView.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        infoWindows.put(marker, view);
    }

    private void hideInfoWindows() {
        for (View view : infoWindows.values()) {
            if (view != null) {
                mapView.removeView(view);
            }
        }
        infoWindows.clear();
    }
}
