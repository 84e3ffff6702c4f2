package one.widebox.smartimemo.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * The device id and the user's language choice, kept in the "deviceInfo" preferences.
 */
public class DeviceInfo {
    private static final String PREFS = "deviceInfo";
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * One instance per application context.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keeps the application context, never the caller's activity, so the shared instance holds
        // no activity. A different application context replaces the instance.
        if (instance == null || instance.context != appContext) {
            instance = new DeviceInfo(appContext);
        }
        return instance;
    }

    /**
     * "ZH", "EN" or "PT": the stored choice, or else the system language (Chinese gives "ZH",
     * Portuguese "PT", anything else "EN"). Never null.
     */
    public String getLanguage() {
        // A stored choice is returned as is, even outside ZH, EN and PT, so setUserLanguage should
        // be given only those values.
        String language = prefs(context).getString("language", null);
        if (language != null) {
            return language;
        }
        // Locale language codes are lower case. For example, a zh_TW device gives "zh" and so
        // "ZH".
        String system = Locale.getDefault().getLanguage();
        if ("zh".equals(system)) {
            return ApplicationConstants.LANGUAGE_ZH;
        }
        if ("pt".equals(system)) {
            return ApplicationConstants.LANGUAGE_PT;
        }
        return ApplicationConstants.LANGUAGE_EN;
    }

    public void setUserLanguage(String language) {
        prefs(context).edit().putString("language", language).apply();
    }

    /**
     * ANDROID_ID when the system has one, otherwise a random UUID stored on first use. Never null.
     */
    public static String getDeviceID(Context context) {
        // ANDROID_ID comes first, so the stored UUID is used only on devices without one.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = prefs(context);
        id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but later reads in this process see the new
            // value at once.
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
