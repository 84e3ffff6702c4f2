package one.widebox.smartimemo.components;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import one.widebox.smartimemo.internal.DeviceInfo;

/**
 * The app's Application: sets up Realm, applies the chosen language and keeps a static context.
 * Screens also create plain instances of it to hold their own dialogShow flag.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; null until the Application has been created.
     */
    private static MyApplication instance;
    /**
     * Per instance, not static, so each instance keeps its own flag.
     */
    private boolean dialogShow = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        // Applies the saved language to the application's resources at start.
        LanguageUtil.setAppLanguage(this, LanguageUtil.toLocale(DeviceInfo.getInstance(this).getLanguage()));
    }

    public static Context getAppContext() {
        return instance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public boolean getDialogShow() {
        return dialogShow;
    }

    public void setDialogShow(boolean dialogShow) {
        this.dialogShow = dialogShow;
    }
}
