/*
 * Answers network questions from the active NetworkInfo of the system connectivity service, looked
 * up again on every call. No network counts as not connected.
 */
package cn.zalrabex.baseframe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Current network state.
 */
public class NetUtil {

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveInfo() {
        return ((ConnectivityManager) FrameApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    public static boolean isNetworkNotConnected() {
        NetworkInfo lInfo = getActiveInfo();
        // getActiveNetworkInfo returns null when there is no default network, so null counts as
        // not connected.
        return lInfo == null || !lInfo.isConnected();
    }

    /** Connected, but not over Wi-Fi (e.g. mobile data). */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedNotWifi() {
        NetworkInfo lInfo = getActiveInfo();
        // A null info or a network that is not connected gives false here, so this is not simply
        // the negation of a Wi-Fi check.
        return lInfo != null && lInfo.isConnected() && lInfo.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
