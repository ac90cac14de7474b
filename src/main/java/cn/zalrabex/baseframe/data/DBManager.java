package cn.zalrabex.baseframe.data;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Holds the app's xUtils database (default xUtils file, version 1).
 */
public class DBManager {

    private static DBManager sInstance;

    private final DbManager mDB;

    private DBManager() {
        mDB = x.getDb(new DbManager.DaoConfig().setAllowTransaction(true));
    }

    public static synchronized DBManager getInstance() {
        if (sInstance == null) {
            sInstance = new DBManager();
        }
        return sInstance;
    }

    public DbManager getDB() {
        return mDB;
    }
}
