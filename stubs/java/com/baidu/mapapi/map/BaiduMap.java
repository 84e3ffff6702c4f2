// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's map controller (not the real library): the state of a {@link MapView}
 * (centre and zoom, the "my location" layer, gesture settings) and its listeners. A status change
 * takes effect at once (no animation) and is reported to the status listener as start, change and
 * finish; a change to the same status reports nothing. The map starts centred on Beijing at zoom
 * 12.
 */
public class BaiduMap {

    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Moves the map to the update's centre and zoom. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus status = new MapStatus(update.target, update.zoom);
        if (status.equals(mapStatus)) {
            return;
        }
        mapStatus = status;
        OnMapStatusChangeListener listener = statusListener;
        if (listener != null) {
            // These run before the call returns; Baidu's SDK animates the move and reports them as
            // it goes.
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    /** Turns the "my location" layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** Passes a touch on the map view to the listeners; a touch up is a tap at the point. */
    void touch(MotionEvent event, LatLng point) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        // Any touch up counts as a tap here, even one ending a drag, unlike Baidu's map.
        if (point != null && clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    /** Drops the listeners and the location layer once the view is destroyed. */
    void destroy() {
        touchListener = null;
        clickListener = null;
        statusListener = null;
        myLocationEnabled = false;
        locationData = null;
        locationConfiguration = null;
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        /** A tap on the map, at the point under the finger. */
        void onMapClick(LatLng point);

        /** A tap on a point of interest; the stand-in map has none. */
        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
