package com.zalrabex.kids.mode_new.ms.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Installed-app helpers: own version code, APK install, whether a package is installed.
 */
public class PackageUtils {
    public static final String TAG = PackageUtils.class.getName();
    /** Authority (after the package name) of the manifest's FileProvider for APK files. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private PackageUtils() {
    }

    /** versionCode of this app, 0 when it cannot be read. */
    public static int getAppVersionCode(Context aContext) {
        try {
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens the system installer for the APK file (through the FileProvider from Android 7 on).
     */
    public static void installNormal(Context aContext, String aApkPath) {
        File lFile = new File(aApkPath);
        Intent lIntent = new Intent(Intent.ACTION_VIEW);
        lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri lUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lUri = FileProvider.getUriForFile(aContext, aContext.getPackageName() + FILE_PROVIDER_SUFFIX, lFile);
            lIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            lUri = Uri.fromFile(lFile);
        }
        lIntent.setDataAndType(lUri, "application/vnd.android.package-archive");
        aContext.startActivity(lIntent);
    }

    /** Whether the package is installed on the device. */
    public static boolean isInstalled(Context aContext, String aPackageName) {
        if (TextUtils.isEmpty(aPackageName)) {
            return false;
        }
        try {
            aContext.getPackageManager().getPackageInfo(aPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
