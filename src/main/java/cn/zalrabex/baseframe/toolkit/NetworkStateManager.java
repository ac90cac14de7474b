package cn.zalrabex.baseframe.toolkit;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.frame.ObservableDefault;

/**
 * Registers one connectivity receiver on the application and spreads its states to observers.
 */
public class NetworkStateManager {

    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    private final ObservableDefault mObservable = new ObservableDefault();
    private NetworkStateReceiver mReceiver;
    /** The application the receiver is registered with. */
    private Context mContext;

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the receiver if it is not registered yet, and returns the observable that
     * reports each {@link NetworkStateReceiver.State}. The current state arrives right after
     * registering (sticky broadcast).
     */
    @SuppressWarnings("deprecation")
    public synchronized ObservableDefault checkGetRegister() {
        if (mReceiver == null) {
            mReceiver = new NetworkStateReceiver();
            mContext = FrameApp.getInstance();
            mContext.registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return mObservable;
    }

    /** Unregisters the receiver if it is registered. */
    public synchronized void checkUnregister() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
