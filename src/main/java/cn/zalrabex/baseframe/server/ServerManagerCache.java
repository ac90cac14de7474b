package cn.zalrabex.baseframe.server;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * {@link ServerManagerPlus} that keeps the last successful reply of each request (command,
 * parameters and session) and answers from it while the network is down.
 */
public class ServerManagerCache extends ServerManagerPlus {

    private static final String TAG = "ServerManagerCache";
    private static final String CACHE_FILE = "server_cache.json";

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    private static boolean mLoaded;

    public ServerManagerCache(ICallback aCallback) {
        super(aCallback);
    }

    /**
     * Loads the saved replies once per process; replies cached before the load are kept.
     */
    public static synchronized void initCache() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        File lFile = getCacheFile();
        if (!lFile.exists()) {
            return;
        }
        try {
            BufferedSource lSource = Okio.buffer(Okio.source(lFile));
            String lText = lSource.readUtf8();
            lSource.close();
            JSONObject lJson = JSON.parseObject(lText);
            if (lJson != null) {
                for (String lKey : lJson.keySet()) {
                    if (!CACHE.containsKey(lKey)) {
                        CACHE.put(lKey, lJson.getString(lKey));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Writes the cached replies to the app's files directory.
     */
    public static synchronized void saveCache() {
        try {
            BufferedSink lSink = Okio.buffer(Okio.sink(getCacheFile()));
            lSink.writeUtf8(JSON.toJSONString(CACHE));
            lSink.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    @Override
    protected void send(int aCommand, Map<String, String> aParams, Object[] aObjects) {
        String lReply = CACHE.get(getKey(aCommand, aParams));
        if (lReply != null && NetUtil.isNetworkNotConnected()) {
            handleReply(aCommand, aParams, lReply, aObjects);
        } else {
            super.send(aCommand, aParams, aObjects);
        }
    }

    @Override
    protected boolean handleReply(int aCommand, Map<String, String> aParams, String aReply, Object[] aObjects) {
        boolean lSuccess = super.handleReply(aCommand, aParams, aReply, aObjects);
        if (lSuccess) {
            CACHE.put(getKey(aCommand, aParams), aReply);
        }
        return lSuccess;
    }

    /** aParams is sorted and holds the session key, so the key is per request and per user. */
    private static String getKey(int aCommand, Map<String, String> aParams) {
        return aCommand + "?" + aParams;
    }

    private static File getCacheFile() {
        return new File(FrameApp.getInstance().getFilesDir(), CACHE_FILE);
    }
}
