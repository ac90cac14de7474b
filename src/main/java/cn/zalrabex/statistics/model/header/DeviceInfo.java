/*
 * Snapshots the device at construction: manufacturer and model joined by a space, system release,
 * screen size, default locale and the app's version name, all held as strings that later changes
 * do not update.
 */
package cn.zalrabex.statistics.model.header;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device part of a statistics header: model, system, screen, language and app version.
 */
public class DeviceInfo {
    private String model;
    private String os_version;
    private String resolution;
    private String language;
    private String app_version;

    public DeviceInfo(Context aContext) {
        model = Build.MANUFACTURER + " " + Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        DisplayMetrics lMetrics = aContext.getResources().getDisplayMetrics();
        // Taken from the current display metrics, so 1080 by 1920 pixels gives 1080x1920, with the
        // width being the one the screen has in its orientation at construction.
        resolution = lMetrics.widthPixels + "x" + lMetrics.heightPixels;
        language = Locale.getDefault().toString();
        try {
            app_version = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty version rather than null.
            app_version = "";
        }
    }

    public String getModel() {
        return model;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getResolution() {
        return resolution;
    }

    public String getLanguage() {
        return language;
    }

    public String getApp_version() {
        return app_version;
    }
}
