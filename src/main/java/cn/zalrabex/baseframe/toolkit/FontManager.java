package cn.zalrabex.baseframe.toolkit;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Keeps text at its designed size: the system font scale is not applied to the app's screens,
 * whose layouts are sized for the screen.
 */
public class FontManager {

    /** Call once from the application's onCreate. */
    public static void init() {
        Application lApp = FrameApp.getInstance();
        fixFontScale(lApp.getResources());
        lApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity aActivity, Bundle aSavedInstanceState) {
                // Runs inside Activity.onCreate, before the layout is inflated.
                fixFontScale(aActivity.getResources());
            }

            @Override
            public void onActivityStarted(Activity aActivity) {
            }

            @Override
            public void onActivityResumed(Activity aActivity) {
            }

            @Override
            public void onActivityPaused(Activity aActivity) {
            }

            @Override
            public void onActivityStopped(Activity aActivity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity aActivity, Bundle aOutState) {
            }

            @Override
            public void onActivityDestroyed(Activity aActivity) {
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void fixFontScale(Resources aResources) {
        if (aResources.getConfiguration().fontScale != 1f) {
            Configuration lConfig = new Configuration(aResources.getConfiguration());
            lConfig.fontScale = 1f;
            aResources.updateConfiguration(lConfig, aResources.getDisplayMetrics());
        }
    }
}
