// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.search.geocode;

/** Stand-in for Baidu's geocoder listener (not the real library). */
public interface OnGetGeoCoderResultListener {

    /** Result of an address-to-point search; the stand-in geocoder never makes one. */
    void onGetGeoCodeResult(GeoCodeResult result);

    /** Result of a point-to-address search. */
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
