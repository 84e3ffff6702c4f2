// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's map view (not the real library): a plain light area that draws no map. Its
 * {@link BaiduMap} keeps the map's state. Every touch goes to the map's touch listener, and a
 * touch up is reported to the click listener as the point under the finger, found with a Web
 * Mercator projection (256 dp tiles) around the map's centre at its zoom; a tap at the view's
 * centre gives the centre point exactly.
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap();
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE3ECDA);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing is rendered, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is nothing to pause. */
    public void onPause() {
    }

    /** Releases the map: taps are no longer reported. */
    public void onDestroy() {
        destroyed = true;
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return super.onTouchEvent(event);
        }
        boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
        map.touch(event, up ? pointAt(event.getX(), event.getY()) : null);
        if (up) {
            performClick();
        }
        return true;
    }

    /** The point shown at a position in the view. */
    private LatLng pointAt(float x, float y) {
        MapStatus status = map.getMapStatus();
        float density = getResources().getDisplayMetrics().density;
        double dx = (x - getWidth() / 2.0) / density;
        double dy = (y - getHeight() / 2.0) / density;
        double world = 256 * Math.pow(2, status.zoom);
        double longitude = status.target.longitude;
        if (dx != 0) {
            longitude += dx / world * 360;
        }
        double latitude = status.target.latitude;
        if (dy != 0) {
            double sin = Math.sin(Math.toRadians(latitude));
            double centreY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
            double pointY = centreY + dy;
            latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pointY / world))));
        }
        return new LatLng(latitude, longitude);
    }
}
