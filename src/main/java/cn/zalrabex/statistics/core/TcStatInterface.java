package cn.zalrabex.statistics.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.zalrabex.statistics.model.HeaderInfo;
import cn.zalrabex.statistics.model.header.DeviceInfo;
import cn.zalrabex.statistics.model.header.NetworkInfo;
import cn.zalrabex.statistics.util.StaticsConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sino statistics: records events, page parameters and page times, and hands them in batches to
 * the uploader under the upload policy.
 * <p>
 * The assets config file maps activity class names to page ids under "pages", e.g.
 * {"pages": {"cn.zalrabex.monsterclass.ui.MainActivity": "01"}}; a class not listed is recorded
 * under its simple name. A batch is {"header": HeaderInfo, "records": [...]}, each record either
 * {"type": "event", "id", "page", "params", "time"} or
 * {"type": "page", "id", "start", "duration" (ms), "params"}.
 */
public class TcStatInterface {
    private static final String TAG = TcStatInterface.class.getSimpleName();

    /** When the recorded data is sent. */
    public enum UploadPolicy {
        /** What is recorded is sent one interval after the first record not yet sent. */
        UPLOAD_POLICY_DEVELOPMENT
    }

    /** Sends one batch to the statistics server; runs off the main thread. */
    public interface IUpload {
        /**
         * @return true when the server took the batch; otherwise it is kept for the next upload
         */
        boolean upload(String aData);
    }

    private static Context mContext;
    private static IUpload mUpload;
    private static JSONObject mPageIds = new JSONObject();
    private static final List<JSONObject> mRecords = new ArrayList<>();
    private static String mPageId;
    private static long mPageStartTime;
    private static long mPageStartElapsed;
    private static HashMap<String, String> mPageParams;
    private static final int MSG_UPLOAD = 1;
    private static Handler mUploadHandler;
    private static long mIntervalMillis;

    private TcStatInterface() {
    }

    /**
     * @param aJsonFileName config file in assets (page ids by class name)
     */
    public static void initialize(Context aContext, String aJsonFileName, IUpload aUpload) {
        mContext = aContext.getApplicationContext();
        mUpload = aUpload;
        try {
            InputStream lIn = mContext.getAssets().open(aJsonFileName);
            try {
                JSONObject lConfig = JSON.parseObject(lIn, JSONObject.class);
                if (lConfig != null && lConfig.getJSONObject("pages") != null) {
                    mPageIds = lConfig.getJSONObject("pages");
                }
            } finally {
                lIn.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "config " + aJsonFileName + " not read", e);
        }
    }

    /**
     * Records are sent aIntervalSeconds after the first one not yet sent (a later call replaces
     * the interval). Until this is called nothing is sent. The delay runs on the system uptime
     * clock of a handler thread.
     */
    public static synchronized void setUploadPolicy(UploadPolicy aPolicy, int aIntervalSeconds) {
        mIntervalMillis = aIntervalSeconds * 1000L;
        if (mUploadHandler == null) {
            HandlerThread lThread = new HandlerThread("TcStatUpload");
            lThread.start();
            mUploadHandler = new Handler(lThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message aMessage) {
                    upload();
                    return true;
                }
            });
        }
        mUploadHandler.removeMessages(MSG_UPLOAD);
        scheduleUpload();
    }

    private static synchronized void scheduleUpload() {
        if (mUploadHandler != null && !mRecords.isEmpty() && !mUploadHandler.hasMessages(MSG_UPLOAD)) {
            mUploadHandler.sendEmptyMessageDelayed(MSG_UPLOAD, mIntervalMillis);
        }
    }

    public static void onEvent(String aEventId) {
        onEvent(aEventId, null);
    }

    public static synchronized void onEvent(String aEventId, HashMap<String, String> aParams) {
        JSONObject lRecord = new JSONObject();
        lRecord.put("type", "event");
        lRecord.put("id", aEventId);
        lRecord.put("page", mPageId);
        lRecord.put("params", aParams);
        lRecord.put("time", System.currentTimeMillis());
        addRecord(lRecord);
    }

    /**
     * Parameters of the current page; they are sent with it when the page ends.
     */
    public static synchronized void setPageParameter(HashMap<String, String> aParams) {
        if (aParams == null) {
            return;
        }
        if (mPageParams == null) {
            mPageParams = new HashMap<>();
        }
        mPageParams.putAll(aParams);
    }

    /** The page of aContext (an activity) is shown from now on. */
    public static synchronized void recordPageStart(Context aContext) {
        mPageId = mPageIds.getString(aContext.getClass().getName());
        if (mPageId == null) {
            mPageId = aContext.getClass().getSimpleName();
        }
        mPageStartTime = System.currentTimeMillis();
        mPageStartElapsed = SystemClock.elapsedRealtime();
    }

    /** The current page is left: records it with its time on screen and its parameters. */
    public static synchronized void recordPageEnd() {
        if (mPageId == null) {
            return;
        }
        JSONObject lRecord = new JSONObject();
        lRecord.put("type", "page");
        lRecord.put("id", mPageId);
        lRecord.put("start", mPageStartTime);
        lRecord.put("duration", SystemClock.elapsedRealtime() - mPageStartElapsed);
        lRecord.put("params", mPageParams);
        addRecord(lRecord);
        mPageId = null;
        mPageParams = null;
    }

    private static void addRecord(JSONObject aRecord) {
        mRecords.add(aRecord);
        scheduleUpload();
        if (StaticsConfig.DEBUG) {
            Log.d(TAG, aRecord.toJSONString());
        }
    }

    private static void upload() {
        List<JSONObject> lBatch;
        synchronized (TcStatInterface.class) {
            if (mRecords.isEmpty() || mUpload == null) {
                return;
            }
            lBatch = new ArrayList<>(mRecords);
            mRecords.clear();
        }
        JSONObject lData = new JSONObject();
        lData.put("header", new HeaderInfo(new DeviceInfo(mContext), new NetworkInfo(mContext)));
        lData.put("records", lBatch);
        boolean lSent = false;
        try {
            lSent = mUpload.upload(lData.toJSONString());
        } catch (RuntimeException e) {
            Log.w(TAG, "upload failed", e);
        }
        if (!lSent) {
            synchronized (TcStatInterface.class) {
                mRecords.addAll(0, lBatch);
                scheduleUpload();
            }
        }
    }
}
