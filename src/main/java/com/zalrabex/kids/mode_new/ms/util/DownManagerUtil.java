/*
 * Holds download state codes and the app download folder, resets unfinished download states,
 * deletes file trees and starts package installs. A single lazily built instance, made with the
 * App context, computes the save path when it is constructed. The static helpers work without that
 * instance: deleteAllFile removes files recursively, and installApp hands a file path to
 * PackageUtils.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.content.Context;
import android.os.Environment;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownManagerUtil {
    public static final String TAG = DownManagerUtil.class.getName();
    public final String _APPS = "/zalrabex/app/";
    /**
     * The external storage root, or an empty string when storage is not mounted; in that case the
     * fallback in getSavePath becomes just "/zalrabex/app/".
     */
    public final String SD_CARD;
    public String savePath;//文件保存的路径
    public String file;
    public static final String DOWNLOAD_ACTION = "download_action_msg";
    public static final String DOWNLOAD_OBJ = "download_obj";
    /**
     * Download state codes stored on each item's download record. destroy resets any state other
     * than DOWNLOAD_FINISH to DOWNLOAD_NO.
     */
    public static final int DOWNLOAD_NO = 1;//未下载
    public static final int DOWNLOAD_ING = 2;//下载中
    public static final int DOWNLOAD_PUASE = 3;//下载暂停
    public static final int DOWNLOAD_FINISH = 4;//下载完成
    public static final int DOWNLOAD_WAIT = 5;//等待下载
    public static final int DOWNLOAD_FAIL = 6;//下载失败
    /**
     * 60 000 ms, i.e. one minute.
     */
    private static final int HTTP_TIME_OUT = 1000 * 60; //http连接超时时间
    private Context context;
    private static DownManagerUtil appManagerUtil;

    private DownManagerUtil(Context aContext) {
        context = aContext;
        SD_CARD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().toString() : "";
        getSavePath();
    }

    /**
     * Built on the first call with the application context, so the instance holds no activity.
     */
    public static DownManagerUtil getInstance() {
        if (appManagerUtil == null) {
            appManagerUtil = new DownManagerUtil(App.getInstance());
        }
        return appManagerUtil;
    }

    /**
     * Prefers the app-specific external files directory and falls back to the storage root only
     * when that is unavailable. Either way _APPS is appended, e.g. <dir> gives
     * <dir>/zalrabex/app/. savePath is recomputed and stored on each call.
     */
    public String getSavePath() {
        if (context.getExternalFilesDir("") == null) {
            savePath = SD_CARD + _APPS;
        } else {
            savePath = context.getExternalFilesDir("").getAbsolutePath() + _APPS;
        }
        return savePath;
    }

    /**
     * Walks directories recursively. Returns false only when deleting a plain file, here or below,
     * fails.
     */
    public static boolean deleteAllFile(File file) {
        // isDelete records a failure anywhere in the walk. Directories themselves are not removed,
        // only the plain files inside them, and an empty directory yields true.
        boolean isDelete = false;
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (!deleteAllFile(f)) {
                    isDelete = true;
                }
            }
        } else {
            if (!file.delete()) {
                isDelete = true;
            }
        }
        return !isDelete;
    }

    public void destroy() {
        // The thread walks a copy, since the list is cleared below at once.
        final List<CoreDataBean.DataBean> lLd = new ArrayList<>(StaticObj.ld);
        // The reset runs off the calling thread because each item is written to the database.
        ThreadFactory.startThread(new Runnable() {
            @Override
            public void run() {
                for (CoreDataBean.DataBean dataBean : lLd) {
                    try {
                        // Finished downloads keep their state; anything else is set back to not
                        // downloaded, and only the DOWN_STATE column is updated. A failure on one
                        // item is logged and the loop moves on.
                        if (dataBean.getDd().getDownState() != DownManagerUtil.DOWNLOAD_FINISH) {
                            dataBean.getDd().setDownState(DownManagerUtil.DOWNLOAD_NO);
                            DBManager.getInstance().getDB().update(dataBean.getDd(), "DOWN_STATE");
                        }
                    } catch (Exception ex) {
                        LogUtil.e(TAG, ex);
                    }
                }
            }
        });
        if (StaticObj.ld != null)
            StaticObj.ld.clear();
    }

    /**
     * Both overloads install with the application context; this one reads the path stored on the
     * item.
     */
    public static void installApp(CoreDataBean.DataBean data) {
        PackageUtils.installNormal(App.getInstance(),data.getSavePath());
    }

    public static void installApp(String aFilePath) {
        PackageUtils.installNormal(App.getInstance(),aFilePath);
    }
}
