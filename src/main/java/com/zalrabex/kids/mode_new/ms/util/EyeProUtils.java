/*
 * Keeps the eye-protection timer settings in one process-wide object and forwards them over AIDL
 * to EyeProtectService. initEyeUtils must run before getEpu returns anything. nOFEeyService binds
 * or unbinds the service. setData and startOrPsueES store their values first, so calls made while
 * unbound take effect once the connection arrives.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface;
import com.zalrabex.kids.mode_new.ms.set.server.EyeProtectService;

/**
 * Singleton wrapper around the bound EyeProtectService. The values last set are cached and pushed
 * each time the service connects.
 */
public class EyeProUtils {
    /**
     * count, once and wait hold seconds; setData converts hours for count and minutes for the
     * other two.
     */
    private int count;
    private int once;
    private int wait;
    private boolean eyeflage;
    private IEyeProAidlInterface ssc;
    private Context mContext;
    private ServiceConnection connS;
    /**
     * When true, nOFEeyService never binds and unbinds any current connection.
     */
    private boolean forceIgnore;
    private static EyeProUtils epu;

    private EyeProUtils(Context mContext) {
        this.mContext = mContext;
    }

    public static void initEyeUtils(Context mContext) {
        initEyeUtils(mContext, false);
    }

    /**
     * Only the first call creates the instance and keeps its context; later calls change only
     * forceIgnore.
     */
    public static void initEyeUtils(Context mContext, boolean forceIgnore) {
        if (epu == null) {
            epu = new EyeProUtils(mContext);
        }
        epu.forceIgnore = forceIgnore;
    }

    public static EyeProUtils getEpu() {
        return epu;
    }

    /**
     * Turning on while already bound does nothing, since connS is non-null. Turning off unbinds
     * only if a connection exists, then drops both references.
     */
    public void nOFEeyService(boolean flage) {
        if (!flage || forceIgnore) {
            if (connS != null)
                mContext.unbindService(connS);
            ssc = null;
            connS = null;
        } else if (connS == null) {
            connS = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // connS is kept, so a later call with true does not bind a second time.
                    ssc = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Pushes the config and run state last stored (in seconds) by setData and
                    // startOrPsueES, also when the service is started again.
                    ssc = IEyeProAidlInterface.Stub.asInterface(service);
                    try {
                        ssc.setData(count, once, wait);
                        ssc.startOrPsueES(eyeflage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            Intent eyeService = new Intent(mContext, EyeProtectService.class);
            mContext.bindService(eyeService, connS, mContext.BIND_AUTO_CREATE);
        }
    }

    /**
     * Example: setData(2, 20, 5) stores 7200, 1200 and 300 seconds and sends them at once if
     * bound.
     */
    public void setData(int count, int once, int wait) {
        try {
            this.count = count * 60 * 60;//全局控制单位秒
            this.once = once * 60;
            this.wait = wait * 60;
            if (ssc != null) {
                ssc.setData(this.count, this.once, this.wait);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is stored for onServiceConnected, and goes straight to the service when bound.
     */
    public void startOrPsueES(boolean flage) {
        try {
            eyeflage = flage;
            if (ssc != null) {
                ssc.startOrPsueES(flage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no service bound, ssc is null; the resulting exception is caught and 0 is returned, as
     * on a remote failure.
     */
    public long getWaitEing() {
        try {
            return ssc.getWaitEing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Likewise has no effect while unbound, beyond printing the caught exception.
     */
    public void clear() {
        try {
            ssc.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
