package one.widebox.smartimemo.components;

import android.content.Context;

import one.widebox.smartimemo.R;

/**
 * Text for result codes that BaseActivity does not map itself.
 */
public class MessageUtil {
    /**
     * An HTTP 5xx status gives the server-error text; any other code a generic failure text with
     * the code.
     */
    public static String get(Context context, Integer code) {
        // A null code skips this check.
        if (code != null && code >= 500 && code < 600) {
            return context.getString(R.string.message_server_error);
        }
        // A null code appears as "null" in the text.
        return context.getString(R.string.message_request_failed, String.valueOf(code));
    }
}
