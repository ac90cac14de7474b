package cn.zalrabex.baseframe.data;

import cn.zalrabex.baseframe.frame.FrameApp;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Holds the app's xUtils database (default xUtils file, version 1).
 */
public class DBManager {

    private static final String DB_NAME = "xUtils.db";

    private static DBManager mInstance;

    private final DbManager mDB;

    private DBManager() {
        // The directory is given because xUtils keeps the first application it was given.
        mDB = x.getDb(new DbManager.DaoConfig().setDbName(DB_NAME)
                .setDbDir(FrameApp.getInstance().getDatabasePath(DB_NAME).getParentFile()).setAllowTransaction(true));
    }

    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
        }
        return mInstance;
    }

    public DbManager getDB() {
        return mDB;
    }
}
