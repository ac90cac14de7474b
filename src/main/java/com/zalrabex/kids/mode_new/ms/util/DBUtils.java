/*
 * Writes data-bean lists to the shared database through DBManager. Failures are logged and never
 * passed back to the caller.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.database.sqlite.SQLiteDatabase;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;

import java.util.List;

public class DBUtils {
    public static final String TAG = DBUtils.class.getName();
    private DBUtils(){}

    /**
     * Saves or updates all beans in one call. On an exception it logs "全部失败!" and returns
     * normally, so the caller cannot tell whether the save worked.
     */
    public static void saveItem(List<CoreDataBean.DataBean> lcdb) {
        try {
            DBManager.getInstance().getDB().saveOrUpdate(lcdb);
            AppUtils.outputLog("appid", lcdb.size() + "个资源");
        } catch (Exception e) {
            AppUtils.outputLog("appid", "全部失败!");
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Rebuilds the DownData table from its own rows: it reads them all, drops the table, and saves
     * them again inside one transaction.
     */
    public static void updateDD(){
        try {
            // The transaction is opened on the underlying SQLiteDatabase, so the drop and the
            // re-save run within it.
            SQLiteDatabase lDatabase = DBManager.getInstance().getDB().getDatabase();
            lDatabase.beginTransaction();
            try {
                List<CoreDataBean.DownData> ldd = DBManager.getInstance().getDB().findAll(CoreDataBean.DownData.class);
                DBManager.getInstance().getDB().dropTable(CoreDataBean.DownData.class);
                // If this throws after the drop, the exception is only logged and the transaction
                // undoes the drop, so the rows stay as they were.
                DBManager.getInstance().getDB().saveOrUpdate(ldd);
                lDatabase.setTransactionSuccessful();
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached; otherwise
                // it rolls back.
                lDatabase.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e(TAG,e);
        }
    }
}
