package one.widebox.smartimemo.components;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class DrawableHelper {
    /**
     * An android.resource:// Uri for one of the app's resources, e.g. for ImageView.setImageURI.
     */
    public static Uri resourceIdToUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
