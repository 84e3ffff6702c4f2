package one.widebox.smartimemo.components;

import com.google.gson.Gson;

/**
 * Plain Gson: keys map to field names, and Date fields take ISO-8601 text.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        // Null or empty text gives null. Keys with no matching field are ignored, and fields
        // missing from the text stay null.
        return gson.fromJson(json, type);
    }
}
