/*
 * Implements the statistics upload callback by posting the batch JSON with OkHttp and reporting
 * whether the server answered with a success status; on false the statistics core keeps the batch
 * for a later retry.
 */
package cn.zalrabex.statisticsproxy.sino;

import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.statistics.core.TcStatInterface;

import com.zalrabex.kids.mode_new.ms.util.API;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends Sino statistics batches as a JSON POST to the app's statistics URL.
 */
public class SinoUpload implements TcStatInterface.IUpload {
    public static final String TAG = SinoUpload.class.getName();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client is kept per uploader so its calls share the client's connection pool.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public boolean upload(String aData) {
        Request lRequest = new Request.Builder().url(API.NET_STATISTICS)
                .post(RequestBody.create(JSON_TYPE, aData)).build();
        // execute blocks the calling thread; try-with-resources closes the response, and only 2xx
        // codes count as success.
        try (Response lResponse = mClient.newCall(lRequest).execute()) {
            return lResponse.isSuccessful();
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return false;
        }
    }
}
