/*
 * Reads connectivity and location state through system services; both methods only read the
 * current state and change nothing.
 */
package one.widebox.smartimemo.components;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RxNetUtils {
    /**
     * True when the active network is connected.
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; a network that is still
        // connecting also counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * True when the GPS location provider is enabled.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
