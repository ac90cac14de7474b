/*
 * Base Application that keeps a list of started activities and uses it to pause or resume
 * background music, and that downloads and installs an update package while showing a progress
 * notification. onCreate must run first because it creates the activity list that the lifecycle
 * callbacks use, and those callbacks fire only after initConfig has registered them. Media,
 * drawing and web screens pause music at once, while other screens resume it after a 700 ms delay.
 * checkVersion, the download callback and onFinished share the command, builder and notification
 * manager fields, and onFinished resets them so another download can start. Subclasses supply the
 * IConfigAdapter that provides the notification icon and title.
 */
package com.zalrabex.kids.mode_new.ms.core.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.frame.SingleManager;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.toolkit.FontManager;
import cn.zalrabex.basemonsterclass.IConfigAdapter;
import cn.zalrabex.mosterclass.ui.AbsCoursesDetailsActivity;
import cn.zalrabex.mosterclass.ui.MonsterVideoActivity;
import cn.zalrabex.statisticsproxy.StaticsProxy;
import cn.zalrabex.statisticsproxy.StaticsType;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;
import com.zalrabex.kids.mode_new.ms.core.ResponseActivityBase;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingToolActivity;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingToolActivity2;
import com.zalrabex.kids.mode_new.ms.function.cartoon.AnimationActivity;
import com.zalrabex.kids.mode_new.ms.function.cartoon.WEBViewActivity;
import com.zalrabex.kids.mode_new.ms.function.cartoon.YKViewActivity;
import com.zalrabex.kids.mode_new.ms.function.song.SongActivity;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public abstract class App extends FrameApp {

    /**
     * Static, so the statistics setup in initConfig runs once per process: 0 means not yet done
     * and 1 means done.
     */
    private static int mInitConfigState = 0;

    /**
     * Holds the class names of activities that have started and not yet stopped, in start order;
     * an empty list means no activity is visible.
     */
    private List<String> mActivityLog;

    /**
     * Posted 700 ms after a non-media activity starts, and cancelled whenever a media activity
     * starts or the list becomes empty.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            MusicUtils.getMusicUtils().playOrPauseBgsc(true);
        }
    };


    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            String lActivityName = activity.getClass().getName();
            // Starting one of these screens discards the names already in the list, so only
            // entries from that point on are tracked.
            if (activity instanceof ResponseActivityBase || activity instanceof BaseMainActivity) {
                mActivityLog.clear();
            }
            mActivityLog.add(lActivityName);
            // These screens play their own content, so background music is paused at once and any
            // pending resume is cancelled. For example, going back from SongActivity to another
            // screen starts that screen, which posts the resume, and music returns 700 ms later.
            if (activity instanceof AnimationActivity
                    || activity instanceof MonsterVideoActivity
                    || activity instanceof YKViewActivity
                    || activity instanceof SongActivity
                    || activity instanceof PaintingToolActivity
                    || activity instanceof PaintingToolActivity2
                    || activity instanceof WEBViewActivity
                    || activity instanceof ResponseActivityBase
                    || activity instanceof AbsCoursesDetailsActivity) {
                SingleManager.POST_DELAYED_HANDLER.removeCallbacks(mPlayRunnable);
                MusicUtils.getMusicUtils().playOrPauseBgsc(false);
            } else {
                SingleManager.POST_DELAYED_HANDLER.postDelayed(mPlayRunnable, 700);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            String lActivityName = activity.getClass().getName();
            // lastIndexOf removes only the most recent entry for this class, so two instances of
            // one activity class each hold their own entry; a name already cleared by a reset is
            // not found and nothing is removed.
            int lIndex = mActivityLog.lastIndexOf(lActivityName);
            if (lIndex >= 0) {
                mActivityLog.remove(lIndex);
            }

            // An empty list means no activity of the app is started any more, so music is paused
            // and no delayed resume may fire.
            if (mActivityLog.size() == 0) {
                SingleManager.POST_DELAYED_HANDLER.removeCallbacks(mPlayRunnable);
                MusicUtils.getMusicUtils().playOrPauseBgsc(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mActivityLog = new ArrayList<String>();
        FontManager.init();
        EyeProUtils.initEyeUtils(this);
    }

    public List<String> getActivityLog() {
        return mActivityLog;
    }

    @Override
    public String getUserSessionKey() {
        // Returns null when UserManager has no user info.
        return UserManager.getInstance().getUserInfo() != null ?
                UserManager.getInstance().getUserInfo().getSession_key() : null;
    }

    public void initConfig() {
        // Registers the lifecycle callbacks on every call, while statistics start only on the
        // first call.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        if (mInitConfigState == 0) {
            mInitConfigState = 1;
            initStatics();
        }
    }

    protected void initStatics() {
        StaticsProxy.setSinoConfig("stat_id_class.json");
        StaticsProxy.putStaticsConfig(StaticsType.UMENG);
        StaticsProxy.init();
    }

    public void removeActivityListener() {
        unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }


    public static App getInstance() {
        return (App) mApp;
    }

    public abstract IConfigAdapter getConfigAdapter();

    private GetDownloadCommand mCheckVersionCommand;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * One fixed notification id is used for every progress update and for the cancel, so a single
     * notification is updated in place.
     */
    private int mCheckVersionTag = 666;

    public void checkVersion(String aUrl) {
        // Only one download runs at a time: a call made while a command is set, or with an empty
        // URL, does nothing.
        if (mCheckVersionCommand == null && !TextUtils.isEmpty(aUrl)) {
            GetDownloadCommand.ICallback lCallback = new GetDownloadCommand.ICallback() {
                @Override
                public void onWaiting(GetDownloadCommand aCommand) {

                }

                @Override
                public void onStarted(GetDownloadCommand aCommand) {

                }

                @Override
                public void onLoading(GetDownloadCommand aCommand, long aTotal, long aCurrent, int aProgress, boolean aIsDownloading) {
                    // The builder is created on the first progress callback with a maximum of 100,
                    // because aProgress is treated as a percentage.
                    if (mBuilder == null) {
                        mBuilder = new NotificationCompat.Builder(App.this);
                        mBuilder.setSmallIcon(getConfigAdapter().getAppIconRes());
                        mBuilder.setContentTitle(getString(getConfigAdapter().getAppNameRes()));
                        mBuilder.setProgress(100, 0, false);
                    }

                    // The first notify posts the notification, and later notifies with the same id
                    // update it; for example, aProgress 42 shows the bar at 42 and the text "42%".
                    if (mNotificationManager == null) {
                        mNotificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotificationManager.notify(mCheckVersionTag, mBuilder.build());
                    }

                    mBuilder.setProgress(100, aProgress, false);
                    mBuilder.setContentText("" + aProgress + "%");
                    mNotificationManager.notify(mCheckVersionTag, mBuilder.build());
                }

                @Override
                public void onSuccess(GetDownloadCommand aCommand, File aResult) {
                    // Installs only when the saved file actually exists.
                    if (aCommand.getSaveFile().exists()) {
                        DownManagerUtil.installApp(aCommand.getSaveFile().getPath());
                    }
                }

                @Override
                public void onError(GetDownloadCommand aCommand, Throwable aEx, boolean aIsOnCallback) {

                }

                @Override
                public void onCancelled(GetDownloadCommand aCommand, Callback.CancelledException aEx) {

                }

                @Override
                public void onFinished(GetDownloadCommand aCommand) {
                    // Clearing the command lets checkVersion start a new download, and cancelling
                    // the id removes the progress notification.
                    if (mCheckVersionCommand != null) {
                        mCheckVersionCommand.exit();
                        mCheckVersionCommand = null;
                    }

                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(mCheckVersionTag);
                        mNotificationManager = null;
                    }

                    mBuilder = null;
                }
            };
            // The directory name is formed by appending "Download" directly to getSavePath(), with
            // no separator added here.
            File lSaveDir = new File(DownManagerUtil.getInstance().getSavePath() + "Download");
            mCheckVersionCommand = new GetDownloadCommand(aUrl, lSaveDir, lCallback);
            // A file that is already downloaded is installed at once and the command is released
            // without starting, so no progress notification appears.
            if (mCheckVersionCommand.isDownloaded()) {
                DownManagerUtil.installApp(mCheckVersionCommand.getSaveFile().getPath());
                mCheckVersionCommand.exit();
                mCheckVersionCommand = null;
            } else {
                mCheckVersionCommand.start();
            }
        }
    }
}
