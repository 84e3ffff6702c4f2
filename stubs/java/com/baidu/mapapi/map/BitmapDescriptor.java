// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map icon (not the real library): the type of the custom marker passed to
 * MyLocationConfiguration. The stand-in map draws no icons, so nothing creates one.
 */
public final class BitmapDescriptor {

    private BitmapDescriptor() {
    }
}
