package one.widebox.smartimemo.imageselector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import one.widebox.smartimemo.components.MyApplication;

/**
 * Picks one picture through the system picker and hands it back as a file path.
 */
public class DWImages {
    /**
     * The results of this request code are picked up by parserResult, so it must not match any
     * other request code of the same activity.
     */
    public static final int REQUEST_CODE = 2001;

    public interface GetImagesCallback {
        void onResult(List<String> result);
    }

    /**
     * Opens the system picker for one image; the result comes back to the activity's
     * onActivityResult with REQUEST_CODE. The mode and count are not used, as the picker
     * returns a single picture.
     */
    public static void getImages(Activity activity, int mode, int maxCount) {
        // With CATEGORY_OPENABLE the picker lists only items that open as streams, which
        // copyToCache needs.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Calls back with the picked picture's path. Other request codes, cancelled results (no data)
     * and unreadable pictures are ignored. A content Uri is first copied into a new .jpg file in
     * the cache directory (the picker only offers images).
     */
    public static void parserResult(int requestCode, Intent data, GetImagesCallback callback) {
        if (requestCode != REQUEST_CODE || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path;
        // A file Uri already names a readable path. Any other scheme, such as content, has to be
        // copied first.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            path = copyToCache(MyApplication.getAppContext(), uri);
        }
        if (path != null) {
            callback.onResult(Collections.singletonList(path));
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // The millisecond time keeps successive picks in separate files. Two picks within the same
        // millisecond would write to one file.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream may return null when the provider fails; that counts as an
            // unreadable picture.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // Removes a partly written copy, so a failed pick leaves no broken file behind.
            file.delete();
            return null;
        }
    }
}
