/*
 * Callback pair for a runtime permission request: everything granted, or the list of denied
 * permissions.
 */
package one.widebox.smartimemo.imageselector;

import java.util.List;

/**
 * Result of BaseActivity.requestRunPermission.
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissionList);
}
