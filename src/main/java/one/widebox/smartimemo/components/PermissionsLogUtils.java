package one.widebox.smartimemo.components;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsLogUtils {
    /**
     * True when the permission is granted to the app.
     */
    public static boolean isAppliedPermission(Context context, String permission) {
        // Only checks the permission and never asks the user for it.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
