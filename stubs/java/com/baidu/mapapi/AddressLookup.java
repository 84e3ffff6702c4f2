// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Part of the Baidu SDK stand-in (not in the real library): the address text for a point, shared
 * by LocationClient and GeoCoder. It asks Android's Geocoder and joins the first address's lines;
 * if there is no answer it gives the coordinates as text ("22.198745, 113.543873").
 */
public final class AddressLookup {

    /** The application context SDKInitializer received, used when no context is given. */
    static volatile Context appContext;

    private AddressLookup() {
    }

    /** Address text for a point; a null context means the one SDKInitializer received. */
    public static String find(Context context, double latitude, double longitude) {
        Context c = context != null ? context : appContext;
        if (c != null && Geocoder.isPresent()) {
            try {
                @SuppressWarnings("deprecation")
                List<Address> found = new Geocoder(c).getFromLocation(latitude, longitude, 1);
                Address address = found == null || found.isEmpty() ? null : found.get(0);
                if (address != null && address.getMaxAddressLineIndex() >= 0) {
                    StringBuilder text = new StringBuilder(address.getAddressLine(0));
                    for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                        text.append(", ").append(address.getAddressLine(i));
                    }
                    return text.toString();
                }
            } catch (IOException | IllegalArgumentException e) {
                // No geocoder answer: fall back to the coordinates.
            }
        }
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }
}
