package cn.zalrabex.baseframe.data;

import android.content.Context;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.utils.LogUtil;

import org.xutils.DbManager;
import org.xutils.x;

import java.io.IOException;

/**
 * Holds the app's xUtils database (default xUtils file, version 1).
 */
public class DBManager {

    private static final String DB_NAME = "xUtils.db";

    private static DBManager sInstance;

    private final DbManager mDB;
    /** The application the database was opened for. */
    private final Context mApp = FrameApp.getInstance();

    private DBManager() {
        // The directory is given because xUtils keeps the first application it was given.
        mDB = x.getDb(new DbManager.DaoConfig().setDbName(DB_NAME)
                .setDbDir(mApp.getDatabasePath(DB_NAME).getParentFile()).setAllowTransaction(true));
    }

    /** A new application instance closes the database of the old one and opens its own. */
    public static synchronized DBManager getInstance() {
        if (sInstance != null && sInstance.mApp != FrameApp.getInstance()) {
            try {
                sInstance.mDB.close();
            } catch (IOException e) {
                LogUtil.e(DBManager.class.getName(), e);
            }
            sInstance = null;
        }
        if (sInstance == null) {
            sInstance = new DBManager();
        }
        return sInstance;
    }

    public DbManager getDB() {
        return mDB;
    }
}
