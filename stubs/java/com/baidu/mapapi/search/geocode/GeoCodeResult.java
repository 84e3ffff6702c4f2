// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for Baidu's address-to-point result (not the real library). The app only reverse
 * geocodes, so the stand-in never produces one.
 */
public final class GeoCodeResult {

    private GeoCodeResult() {
    }
}
