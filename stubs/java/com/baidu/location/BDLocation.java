// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.location;

/**
 * Stand-in for Baidu's location report (not the real library), filled by {@link LocationClient}
 * from Android's LocationManager. Without a fix, latitude and longitude are Double.MIN_VALUE
 * (which prints as "4.9E-324") and the address is null. Coordinates are the device's own; no
 * conversion into the requested coordinate type is made.
 */
public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix: no provider has a last known location. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;
    /** Locating failed, as when the app lacks the location permission. */
    public static final int TypeServerError = 167;

    int locType;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float direction;
    String coorType;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres, 0 if unknown. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees clockwise from north, 0 if unknown. */
    public float getDirection() {
        return direction;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Address text of the point if the option asked for it and there is a fix, else null. */
    public String getAddrStr() {
        return addrStr;
    }
}
