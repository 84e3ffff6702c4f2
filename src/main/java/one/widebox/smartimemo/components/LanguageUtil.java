package one.widebox.smartimemo.components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import one.widebox.smartimemo.internal.DeviceInfo;

/**
 * Applies the language chosen in DeviceInfo ("ZH", "EN" or "PT") to resources.
 */
public class LanguageUtil {

    /**
     * The context with the chosen language as its locale, for attachBaseContext.
     */
    public static Context getAttachBaseContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(toLocale(DeviceInfo.getInstance(context).getLanguage()));
        // A new context is returned; the context passed in keeps its own locale.
        return context.createConfigurationContext(config);
    }

    /**
     * Sets the locale of the application's resources.
     */
    public static void setAppLanguage(Context context, Locale locale) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes the application's Resources in place, so later lookups through them use the new
        // locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    static Locale toLocale(String language) {
        // A null language throws in the switch. Any other value, "EN" included, gives English.
        switch (language) {
            case "ZH":
                return Locale.CHINESE;
            case "PT":
                return new Locale("pt", "PT");
            default:
                return Locale.ENGLISH;
        }
    }
}
