package cn.zalrabex.baseframe.server.download;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Queue of {@link GetDownloadCommand}s: runs a few at a time, keeps the others waiting, and
 * remembers every command started in this process by its key. Used from the main thread.
 */
public class GetDownloadManager {

    private static final int MAX_DOWNLOADING = 3;
    private static GetDownloadManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, GetDownloadCommand> mDownloading = new HashMap<>();
    private final LinkedList<GetDownloadCommand> mWaiting = new LinkedList<>();
    private final Map<String, GetDownloadCommand> mHistory = new HashMap<>();

    public static synchronized GetDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new GetDownloadManager();
        }
        return mInstance;
    }

    /** The command known under aKeyMD5 (running, waiting or started before), or null. */
    public GetDownloadCommand find(String aKeyMD5) {
        GetDownloadCommand lCommand = mDownloading.get(aKeyMD5);
        return lCommand != null ? lCommand : mHistory.get(aKeyMD5);
    }

    /** The running command of aKeyMD5, or null. */
    public GetDownloadCommand findDownloading(String aKeyMD5) {
        return mDownloading.get(aKeyMD5);
    }

    public boolean findWaiting(GetDownloadCommand aCommand) {
        return mWaiting.contains(aCommand);
    }

    /** The command of aKeyMD5 started earlier in this process (maybe stopped or failed), or null. */
    public GetDownloadCommand findHistory(String aKeyMD5) {
        return mHistory.get(aKeyMD5);
    }

    /**
     * Runs aCommand now, or queues it (onWaiting) when enough are running. Nothing happens if its
     * key is already running or waiting.
     */
    public void start(final GetDownloadCommand aCommand) {
        String lKey = aCommand.getKeyMD5();
        if (mDownloading.containsKey(lKey) || isWaiting(lKey)) {
            return;
        }
        mHistory.put(lKey, aCommand);
        if (mDownloading.size() < MAX_DOWNLOADING) {
            mDownloading.put(lKey, aCommand);
            aCommand.execute();
        } else {
            mWaiting.add(aCommand);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    aCommand.notifyWaiting();
                }
            });
        }
    }

    /**
     * Stops aCommand; its listeners get onCancelled and onFinished. aDetach, if not null, is
     * removed from the command first and hears nothing.
     */
    public void stop(final GetDownloadCommand aCommand, GetDownloadCommand.ICallback aDetach) {
        if (aDetach != null) {
            aCommand.removeCallback(aDetach);
        }
        if (mWaiting.remove(aCommand)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    aCommand.notifyCancelled(new Callback.CancelledException("stopped while waiting"));
                    aCommand.notifyFinished();
                }
            });
        } else if (mDownloading.get(aCommand.getKeyMD5()) == aCommand) {
            aCommand.cancel();
        }
    }

    /** A running command ended (success, error or cancel): start the next waiting ones. */
    void onFinished(GetDownloadCommand aCommand) {
        if (mDownloading.get(aCommand.getKeyMD5()) == aCommand) {
            mDownloading.remove(aCommand.getKeyMD5());
        }
        while (mDownloading.size() < MAX_DOWNLOADING && !mWaiting.isEmpty()) {
            GetDownloadCommand lNext = mWaiting.poll();
            mDownloading.put(lNext.getKeyMD5(), lNext);
            lNext.execute();
        }
    }

    /** Forgets aCommand, cancelling it if it runs. */
    void remove(GetDownloadCommand aCommand) {
        mWaiting.remove(aCommand);
        if (mHistory.get(aCommand.getKeyMD5()) == aCommand) {
            mHistory.remove(aCommand.getKeyMD5());
        }
        if (mDownloading.get(aCommand.getKeyMD5()) == aCommand) {
            aCommand.cancel();
        }
    }

    private boolean isWaiting(String aKeyMD5) {
        for (GetDownloadCommand lCommand : mWaiting) {
            if (lCommand.getKeyMD5().equals(aKeyMD5)) {
                return true;
            }
        }
        return false;
    }
}
