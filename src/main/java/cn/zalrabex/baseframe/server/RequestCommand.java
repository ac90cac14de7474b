package cn.zalrabex.baseframe.server;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One plain HTTP request to a full URL whose reply text goes to the callback on the main thread.
 */
public class RequestCommand {

    /** HTTP method of a request. */
    public enum RequestType {
        GET, POST
    }

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private final String mTag;
    private final String mUrl;
    private final IRequestCallback mCallback;
    private final String mBody;
    private RequestType mRequestType = RequestType.POST;

    /**
     * aBody is the POST body (form-encoded text); a GET ignores it.
     */
    public RequestCommand(String aTag, String aUrl, IRequestCallback aCallback, String aBody) {
        mTag = aTag;
        mUrl = aUrl;
        mCallback = aCallback;
        mBody = aBody == null ? "" : aBody;
    }

    public void changeRequestType(RequestType aRequestType) {
        mRequestType = aRequestType;
    }

    /**
     * Sends the request; a non-2xx status counts as a failure.
     */
    public void execute() {
        Request.Builder lBuilder = new Request.Builder().url(mUrl);
        if (mRequestType == RequestType.POST) {
            lBuilder.post(RequestBody.create(FORM, mBody));
        }
        ServerManagerPlus.getClient().newCall(lBuilder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call aCall, IOException aException) {
                postFail(aException);
            }

            @Override
            public void onResponse(Call aCall, Response aResponse) throws IOException {
                ResponseBody lBody = aResponse.body();
                if (!aResponse.isSuccessful() || lBody == null) {
                    aResponse.close();
                    postFail(new IOException(mTag + ": HTTP " + aResponse.code() + " from " + mUrl));
                    return;
                }
                final String lResult = lBody.string();
                aResponse.close();
                ServerManagerPlus.MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(RequestCommand.this, lResult);
                    }
                });
            }
        });
    }

    private void postFail(final Throwable aException) {
        ServerManagerPlus.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFail(RequestCommand.this, aException);
            }
        });
    }

    /**
     * Result of a {@link RequestCommand}, delivered on the main thread.
     */
    public interface IRequestCallback {

        void onSuccess(RequestCommand aCommand, String aResult);

        void onFail(RequestCommand aCommand, Throwable aException);
    }
}
