package cn.zalrabex.baseframe.server.download;

import cn.zalrabex.baseframe.utils.MD5Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One resumable download of a URL into a folder (xUtils). Several listeners may follow it, each
 * with its own tag; {@link GetDownloadManager} queues and runs it.
 */
public class GetDownloadCommand {

    /** File name type: the MD5 key plus the URL's extension. */
    private static final int NAME_MD5 = 1;

    private final String mUrl;
    private final String mKeyMD5;
    private final File mSaveFile;
    private final Object mTag;
    /** Listeners and their tags, the latest added last. */
    private final LinkedHashMap<ICallback, Object> mCallbacks = new LinkedHashMap<>();
    private boolean mDispatching;
    private Object mDispatchTag;
    private int mProgress;
    private Callback.Cancelable mCancelable;

    public GetDownloadCommand(String aUrl, File aSaveDir, ICallback aCallback) {
        this(aUrl, aSaveDir, aCallback, null);
    }

    public GetDownloadCommand(String aUrl, File aSaveDir, ICallback aCallback, Object aTag) {
        this(aUrl, aSaveDir, 0, aCallback, aTag);
    }

    /**
     * aNameType {@link #NAME_MD5} names the file after the URL's MD5 (for media, whose URLs may
     * share a file name); otherwise the file keeps the name in the URL (an APK stays "x.apk").
     * Building a command starts nothing.
     */
    public GetDownloadCommand(String aUrl, File aSaveDir, int aNameType, ICallback aCallback, Object aTag) {
        mUrl = aUrl == null ? "" : aUrl;
        mKeyMD5 = MD5Util.getStringMD5(mUrl);
        String lPath = mUrl;
        int lEnd = lPath.indexOf('?');
        if (lEnd >= 0) {
            lPath = lPath.substring(0, lEnd);
        }
        String lName = lPath.substring(lPath.lastIndexOf('/') + 1);
        if (aNameType == NAME_MD5 || lName.isEmpty()) {
            int lDot = lName.lastIndexOf('.');
            lName = mKeyMD5 + (lDot >= 0 ? lName.substring(lDot) : "");
        }
        mSaveFile = new File(aSaveDir, lName);
        mTag = aTag;
        if (aCallback != null) {
            mCallbacks.put(aCallback, aTag);
        }
    }

    public String getKeyMD5() {
        return mKeyMD5;
    }

    public File getSaveFile() {
        return mSaveFile;
    }

    /** True once the whole file is on disk (xUtils writes to a ".tmp" file until the end). */
    public boolean isDownloaded() {
        return mSaveFile.exists();
    }

    /** Percent 0-100 of the running or last download. */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Inside a callback, the tag its listener was added with; elsewhere the tag of the latest
     * listener still attached, or the one given at construction.
     */
    public Object getTag() {
        if (mDispatching) {
            return mDispatchTag;
        }
        Object lTag = mTag;
        for (Object lCallbackTag : mCallbacks.values()) {
            lTag = lCallbackTag;
        }
        return lTag;
    }

    /** Attaches aCallback (again, as the latest) with its own tag. */
    public void addCallback(ICallback aCallback, Object aTag) {
        mCallbacks.remove(aCallback);
        mCallbacks.put(aCallback, aTag);
    }

    public void removeCallback(ICallback aCallback) {
        mCallbacks.remove(aCallback);
    }

    /** Queues the download with {@link GetDownloadManager}. */
    public void start() {
        GetDownloadManager.getInstance().start(this);
    }

    /** Cancels the download, drops every listener and lets the manager forget it. */
    public void exit() {
        mCallbacks.clear();
        GetDownloadManager.getInstance().remove(this);
    }

    /** Starts the transfer; called by the manager. */
    void execute() {
        RequestParams lParams = new RequestParams(mUrl);
        lParams.setSaveFilePath(mSaveFile.getPath());
        lParams.setAutoResume(true);
        lParams.setCancelFast(true);
        mCancelable = x.http().get(lParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                // The manager's own queue already reported onWaiting.
            }

            @Override
            public void onStarted() {
                dispatch(new IEvent() {
                    @Override
                    public void fire(ICallback aCallback) {
                        aCallback.onStarted(GetDownloadCommand.this);
                    }
                });
            }

            @Override
            public void onLoading(final long aTotal, final long aCurrent, final boolean aIsDownloading) {
                if (aTotal > 0) {
                    mProgress = (int) (aCurrent * 100 / aTotal);
                }
                dispatch(new IEvent() {
                    @Override
                    public void fire(ICallback aCallback) {
                        aCallback.onLoading(GetDownloadCommand.this, aTotal, aCurrent, mProgress, aIsDownloading);
                    }
                });
            }

            @Override
            public void onSuccess(final File aResult) {
                mProgress = 100;
                dispatch(new IEvent() {
                    @Override
                    public void fire(ICallback aCallback) {
                        aCallback.onSuccess(GetDownloadCommand.this, aResult);
                    }
                });
            }

            @Override
            public void onError(final Throwable aEx, final boolean aIsOnCallback) {
                dispatch(new IEvent() {
                    @Override
                    public void fire(ICallback aCallback) {
                        aCallback.onError(GetDownloadCommand.this, aEx, aIsOnCallback);
                    }
                });
            }

            @Override
            public void onCancelled(CancelledException aEx) {
                notifyCancelled(aEx);
            }

            @Override
            public void onFinished() {
                mCancelable = null;
                GetDownloadManager.getInstance().onFinished(GetDownloadCommand.this);
                notifyFinished();
            }
        });
    }

    /** Stops a running transfer; xUtils then reports onCancelled and onFinished. */
    void cancel() {
        if (mCancelable != null) {
            mCancelable.cancel();
        }
    }

    void notifyWaiting() {
        dispatch(new IEvent() {
            @Override
            public void fire(ICallback aCallback) {
                aCallback.onWaiting(GetDownloadCommand.this);
            }
        });
    }

    void notifyCancelled(final Callback.CancelledException aEx) {
        dispatch(new IEvent() {
            @Override
            public void fire(ICallback aCallback) {
                aCallback.onCancelled(GetDownloadCommand.this, aEx);
            }
        });
    }

    void notifyFinished() {
        dispatch(new IEvent() {
            @Override
            public void fire(ICallback aCallback) {
                aCallback.onFinished(GetDownloadCommand.this);
            }
        });
    }

    /**
     * Fires aEvent on every listener, each seeing its own tag in {@link #getTag()}. Listeners may
     * detach themselves meanwhile.
     */
    private void dispatch(IEvent aEvent) {
        List<Map.Entry<ICallback, Object>> lEntries = new ArrayList<>(mCallbacks.entrySet());
        for (Map.Entry<ICallback, Object> lEntry : lEntries) {
            if (!mCallbacks.containsKey(lEntry.getKey())) {
                continue;
            }
            mDispatching = true;
            mDispatchTag = lEntry.getValue();
            try {
                aEvent.fire(lEntry.getKey());
            } finally {
                mDispatching = false;
                mDispatchTag = null;
            }
        }
    }

    /** One callback call, fired on each listener. */
    private interface IEvent {
        void fire(ICallback aCallback);
    }

    /**
     * Progress of a download, delivered on the main thread.
     */
    public interface ICallback {

        void onWaiting(GetDownloadCommand aCommand);

        void onStarted(GetDownloadCommand aCommand);

        void onLoading(GetDownloadCommand aCommand, long aTotal, long aCurrent, int aProgress, boolean aIsDownloading);

        void onSuccess(GetDownloadCommand aCommand, File aResult);

        void onError(GetDownloadCommand aCommand, Throwable aEx, boolean aIsOnCallback);

        void onCancelled(GetDownloadCommand aCommand, Callback.CancelledException aEx);

        void onFinished(GetDownloadCommand aCommand);
    }
}
