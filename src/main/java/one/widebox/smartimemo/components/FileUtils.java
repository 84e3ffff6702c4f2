package one.widebox.smartimemo.components;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /**
     * A file of this name in the app's external cache directory (the internal cache when there is
     * no external storage). The file itself is not created.
     */
    public static File newFileOnExternalCacheDir(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            // getExternalCacheDir gives null when shared storage is not available.
            dir = context.getCacheDir();
        }
        return new File(dir, fileName);
    }

    /**
     * A time-stamped name with the given extension, e.g. "IMG_1583395200000.jpg".
     */
    public static String newFileName(String extension) {
        // Two calls in the same millisecond give the same name.
        return "IMG_" + System.currentTimeMillis() + "." + extension;
    }
}
