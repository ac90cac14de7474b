package cn.zalrabex;

import android.app.IntentService;
import android.content.Intent;

import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;

import java.io.File;
import java.util.List;

/**
 * Housekeeping of downloaded app files, started by the app lists when they stop: the downloaded
 * APKs of the listed apps that are now installed are deleted, since they are no longer needed.
 * Runs on the IntentService's worker thread and stops by itself.
 */
public class FileHandleService extends IntentService {
    public static final String TAG = FileHandleService.class.getName();

    public FileHandleService() {
        super(TAG);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent aIntent) {
        List<CoreDataBean.DataBean> lFileList = aIntent == null ? null : (List<CoreDataBean.DataBean>) aIntent.getSerializableExtra("file_list");
        if (lFileList == null) {
            return;
        }
        for (CoreDataBean.DataBean lData : lFileList) {
            File lSaveDir = new File(lData.getSaveDir());
            if (lSaveDir.exists() && lData.isExistDevice()) {
                LogUtil.i(TAG, "delete installed apk of " + lData.getPackageName());
                DownManagerUtil.deleteAllFile(lSaveDir);
            }
        }
    }
}
