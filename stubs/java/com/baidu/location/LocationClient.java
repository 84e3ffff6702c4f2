// Stand-in for the Baidu map and location SDK (com.baidu.*), not the real library.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.AddressLookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Baidu's location client (not the real library). Once started it reports the
 * device's location, read from Android's LocationManager (the newest last known location of the
 * GPS provider, if the option opens GPS, and the network provider), to its listeners on the main
 * thread: right away, then every scan span (at least 1000 ms) until stopped. No last known
 * location gives a report of type 62 with no fix; without a location permission (neither fine nor
 * coarse granted, or a SecurityException) the report has type 167 and no fix.
 */
public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable report = this::report;
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    /** Starts reporting; does nothing if already started. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    /** Stops reporting; a report not yet delivered is dropped. */
    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private void report() {
        if (!started) {
            return;
        }
        LocationClientOption current = option;
        BDLocation location = locate(current);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
        if (started && current.scanSpan >= 1000 && !listeners.isEmpty()) {
            handler.postDelayed(report, current.scanSpan);
        }
    }

    private BDLocation locate(LocationClientOption current) {
        BDLocation result = new BDLocation();
        result.coorType = current.coorType;
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            result.locType = BDLocation.TypeServerError;
            return result;
        }
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = current.openGps
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
        Location best = null;
        for (String provider : providers) {
            Location known;
            try {
                known = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                result.locType = BDLocation.TypeServerError;
                return result;
            } catch (IllegalArgumentException e) {
                known = null; // no such provider on this device
            }
            if (known != null && (best == null || known.getTime() > best.getTime())) {
                best = known;
            }
        }
        if (best == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        result.radius = best.hasAccuracy() ? best.getAccuracy() : 0;
        result.direction = best.hasBearing() ? best.getBearing() : 0;
        if (current.isNeedAddress) {
            result.addrStr = AddressLookup.find(context, result.latitude, result.longitude);
        }
        return result;
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
