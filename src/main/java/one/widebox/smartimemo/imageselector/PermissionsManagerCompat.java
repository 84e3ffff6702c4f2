/*
 * Checks a set of runtime permissions for one activity and asks the system only for those not yet
 * granted. The caller sets the permissions and the callback first, then calls requestPermission.
 */
package one.widebox.smartimemo.imageselector;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the permissions not yet granted with REQUEST_CODE. The activity's
 * onRequestPermissionsResult answers that code; when everything is already granted,
 * hasPermissions is called at once.
 */
public class PermissionsManagerCompat {
    public static final int REQUEST_CODE = 10001;

    public interface OnPermissionsCallback {
        void hasPermissions();

        void noPermissions();
    }

    private final Activity activity;
    /**
     * Starts empty, so requestPermission with nothing set finds nothing missing and goes straight
     * to hasPermissions.
     */
    private String[] permissions = new String[0];
    private OnPermissionsCallback callback;

    public PermissionsManagerCompat(Activity activity) {
        this.activity = activity;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Must be set before requestPermission, which calls hasPermissions on it directly when nothing
     * is missing.
     */
    public void setPermissionCallback(OnPermissionsCallback callback) {
        this.callback = callback;
    }

    public void requestPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermissions();
        } else {
            // Only the missing permissions are asked for, so the result that comes back covers
            // just those, not the full list.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
