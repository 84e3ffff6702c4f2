// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (not the real library). There is no native map
 * engine to start; it only keeps the application context, which the geocoder stand-in uses.
 */
public final class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        AddressLookup.appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
