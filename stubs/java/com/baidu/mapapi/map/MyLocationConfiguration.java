// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.map;

/** Stand-in for Baidu's "my location" layer settings (not the real library). */
public final class MyLocationConfiguration {

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
                                   BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    /** How the map follows the location; NORMAL leaves the map where it is. */
    public enum LocationMode {
        /**
         * Baidu's SDK also defines FOLLOWING and COMPASS.
         */
        NORMAL
    }
}
