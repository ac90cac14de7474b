/*
 * Maps each connectivity broadcast to one of three states and passes it to the observers held by
 * NetworkStateManager.
 */
package cn.zalrabex.baseframe.toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.zalrabex.baseframe.utils.NetUtil;

/**
 * Connectivity receiver: reports the current {@link State} to the observers of
 * {@link NetworkStateManager}.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /** Network state passed to the observers. */
    public enum State {
        DETAIL_WIFI_AVAILABLE,
        DETAIL_MOBILE_AVAILABLE,
        UNAVAILABLE
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context aContext, Intent aIntent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(aIntent.getAction())) {
            // No connection gives UNAVAILABLE; otherwise a non-Wi-Fi connection is mobile and
            // everything else counts as Wi-Fi.
            State lState = NetUtil.isNetworkNotConnected() ? State.UNAVAILABLE
                    : NetUtil.isConnectedNotWifi() ? State.DETAIL_MOBILE_AVAILABLE : State.DETAIL_WIFI_AVAILABLE;
            // checkGetRegister returns the shared observable, registering a receiver first only if
            // none is registered.
            NetworkStateManager.getInstance().checkGetRegister().updateObserver(lState);
        }
    }
}
