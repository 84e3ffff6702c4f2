/*
 * Turns a file into a Uri for sharing: a plain file Uri before Android N, otherwise a content Uri
 * from FileProvider.
 */
package one.widebox.smartimemo.components;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtils {
    public static Uri FileToUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared for the app.
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", file);
        }
        return uri;
    }

    public static Uri FileToUri(Context context, String filePath) {
        return FileToUri(context, new File(filePath));
    }

}
