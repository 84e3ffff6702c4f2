// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.AddressLookup;
import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's geocoder (not the real library). A reverse search looks the address up at
 * once (Android's Geocoder with the context SDKInitializer got, else the coordinates as text) and
 * delivers the result to the listener on the caller's Looper (the main Looper if the caller has
 * none).
 */
public final class GeoCoder {

    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the geocoder: a result not yet delivered is dropped. */
    public void destroy() {
        listener = null;
    }

    /** Starts a point-to-address search; returns false if the option has no point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        LatLng point = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
                AddressLookup.find(null, point.latitude, point.longitude));
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            OnGetGeoCoderResultListener target = listener;
            if (target != null) {
                target.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
