package cn.zalrabex.baseframe.server;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.exframe.server.ServerDataBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends one server command (see {@link ServerManagerConfig}) and hands the parsed reply to its
 * callback on the main thread.
 */
public class ServerManagerPlus {

    /** Reply flag of a successful command. */
    public static final int SUCCESS_FLAG = 1;
    /** Parameter that carries the signed-in user's session. */
    public static final String SESSION_KEY = "session_key";

    private static final String TAG = "ServerManagerPlus";
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static OkHttpClient mClient;

    private final ICallback mCallback;
    private Class<? extends IServerDataBean> mResultClass = ServerDataBean.class;

    public ServerManagerPlus(ICallback aCallback) {
        mCallback = aCallback;
    }

    /**
     * Parses the reply's "data" into aClass instead of {@link ServerDataBean}.
     */
    public ServerManagerPlus changeResultClass(Class<? extends IServerDataBean> aClass) {
        mResultClass = aClass;
        return this;
    }

    /**
     * Sends command aCommand with aParams (may be null) and the current session key. aObjects come
     * back unchanged in the callback. The callback never runs before this method returns.
     */
    public void request(int aCommand, Map<String, String> aParams, Object... aObjects) {
        // Sorted, so that equal requests give equal cache keys.
        Map<String, String> lParams = new TreeMap<>();
        if (aParams != null) {
            for (Map.Entry<String, String> lEntry : aParams.entrySet()) {
                lParams.put(lEntry.getKey(), lEntry.getValue() == null ? "" : lEntry.getValue());
            }
        }
        // Read now: a sign-out may clear the user right after this call.
        String lSessionKey = FrameApp.getInstance().getUserSessionKey();
        if (!TextUtils.isEmpty(lSessionKey)) {
            lParams.put(SESSION_KEY, lSessionKey);
        }
        send(aCommand, lParams, aObjects);
    }

    /**
     * Posts the form to the command's URL; the reply goes to {@link #handleReply}.
     */
    protected void send(final int aCommand, final Map<String, String> aParams, final Object[] aObjects) {
        String lUrl = ServerManagerConfig.getUrl(aCommand);
        // Without a network the request fails, as it does on a device.
        if (lUrl == null || NetUtil.isNetworkNotConnected()) {
            LogUtil.i(TAG, "command " + aCommand + " not sent: no path or no network");
            postFail(aCommand, null, aObjects);
            return;
        }
        FormBody.Builder lBody = new FormBody.Builder();
        for (Map.Entry<String, String> lEntry : aParams.entrySet()) {
            lBody.add(lEntry.getKey(), lEntry.getValue());
        }
        Request lRequest = new Request.Builder().url(lUrl).post(lBody.build()).build();
        getClient().newCall(lRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call aCall, IOException aException) {
                LogUtil.e(TAG, aException);
                postFail(aCommand, null, aObjects);
            }

            @Override
            public void onResponse(Call aCall, Response aResponse) throws IOException {
                ResponseBody lBody = aResponse.body();
                String lReply = aResponse.isSuccessful() && lBody != null ? lBody.string() : null;
                aResponse.close();
                handleReply(aCommand, aParams, lReply, aObjects);
            }
        });
    }

    /**
     * Parses a reply text and posts onSuccess or onFail. Returns true for a success reply.
     */
    protected boolean handleReply(int aCommand, Map<String, String> aParams, String aReply, Object[] aObjects) {
        ServerResultBean lResult = null;
        IServerDataBean lData = null;
        try {
            JSONObject lJson = JSON.parseObject(aReply);
            if (lJson != null) {
                lResult = new ServerResultBean();
                lResult.setFlag(lJson.getIntValue("flag"));
                JSONObject lDataJson = lJson.getJSONObject("data");
                if (lResult.getFlag() == SUCCESS_FLAG && lDataJson != null) {
                    lData = lDataJson.toJavaObject(mResultClass);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            lResult = null;
        }
        if (lResult == null || lResult.getFlag() != SUCCESS_FLAG) {
            LogUtil.i(TAG, "command " + aCommand + " failed: " + aReply);
            postFail(aCommand, lResult, aObjects);
            return false;
        }
        postSuccess(aCommand, lResult, lData, aObjects);
        return true;
    }

    private void postSuccess(final int aCommand, final ServerResultBean aResult, final IServerDataBean aData,
                             final Object[] aObjects) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(String.valueOf(aCommand), aResult, aData, aObjects);
            }
        });
    }

    private void postFail(final int aCommand, final ServerResultBean aResult, final Object[] aObjects) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFail(String.valueOf(aCommand), aResult, aObjects);
            }
        });
    }

    static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    /**
     * Result of a command, delivered on the main thread. aTag is the command number as text.
     */
    public interface ICallback {

        void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects);

        /**
         * aServerResultBean is null when no reply came (network) or the reply was not readable.
         */
        void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects);
    }

    /**
     * Callback for commands whose result nobody waits for.
     */
    public static class DefaultCallback implements ICallback {

        @Override
        public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
        }

        @Override
        public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
        }
    }
}
