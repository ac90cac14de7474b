package cn.zalrabex.baseframe.frame;

import android.app.Application;

import org.xutils.x;

/**
 * Base application of the framework: keeps the process-wide instance and starts xUtils.
 */
public abstract class FrameApp extends Application {

    /** The running application; set first thing in {@link #onCreate()}. */
    protected static FrameApp mApp;

    public static FrameApp getInstance() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // xUtils serves the database (DBManager), x.image() and x.http().
        x.Ext.init(this);
    }

    /**
     * Session key of the signed-in user, or null when nobody is signed in.
     */
    public abstract String getUserSessionKey();
}
