// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.search.geocode;

/** Stand-in for Baidu's point-to-address result (not the real library). */
public final class ReverseGeoCodeResult {

    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    /** The address text of the point. */
    public String getAddress() {
        return address;
    }
}
