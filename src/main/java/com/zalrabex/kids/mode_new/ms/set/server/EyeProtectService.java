/*
 * Runs a bound service that alternates a child between use periods and rest periods, showing
 * LockScreenActivity during rest. A one-second timer compares elapsed wall-clock time with the
 * configured use and rest lengths, measured in seconds, and flips mStartType between 0 (use) and 1
 * (rest). Clients configure and drive it through the EyeProCtrl binder: setData sets the durations
 * and restores saved state, startOrPsueES turns ticking on or off, clear restarts a use period,
 * and stopES cancels the timer. State is mirrored into SPManager keys so a new process can resume
 * where the old one stopped.
 */
package com.zalrabex.kids.mode_new.ms.set.server;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import cn.zalrabex.baseframe.data.SPManager;
import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface;
import com.zalrabex.kids.mode_new.ms.set.LockScreenActivity;

import java.util.Timer;
import java.util.TimerTask;

public class EyeProtectService extends Service {
    public static final String TAG = EyeProtectService.class.getName();
    private Timer timer;
    /**
     * Both durations are in seconds; while either is 0 the timer tick does nothing.
     */
    private int mTotalUseTime;//每次使用护眼时间
    private int mTotalWaitTime;//每次休息护眼时间
    private long mStartUseTime;//记录开始使用护眼时间
    private long mPauseUseTime;//记录暂停使用护眼时间
    /**
     * Only 0 (use) and 1 (rest) are ever assigned here; any value other than 0 is handled as rest.
     */
    private int mStartType = 0;// 记录护眼当前状态（护眼使用中和护眼休息中）0表示使用中；1表示休息中
    private long mStartWaitTime;// 休息（锁屏）护眼的开始时间

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The timer is created on each bind and starts ticking at once, but it stays idle until
        // isStart is true and both durations are positive.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {//每一秒执行一次
            @Override
            public void run() {
                if (isStart && mTotalUseTime > 0 && mTotalWaitTime > 0) {
                    long lCurTime = System.currentTimeMillis();
                    if (mStartType == 0) { // 表示当前用户使用护眼模式
                        // Example: with mTotalUseTime = 1200, the rest starts on the first tick at
                        // which at least 1200 whole seconds have passed since mStartUseTime.
                        if ((lCurTime - mStartUseTime) / 1000 >= mTotalUseTime) {// 如果使用护眼时间超过单次最大护眼时间，则开启锁屏功能
                            mStartWaitTime = lCurTime;// 记录锁屏（护眼休息）时间
                            mStartType = 1;// 切换护眼状态
                            if (null == mSPManager) {
                                mSPManager = new SPManager();
                            }
                            mSPManager.applyInt("eye_protect_start_type", mStartType);//保存当前护眼时间的类型
                            mSPManager.applyLong("eye_protect_start_wait_time", mStartWaitTime);

                            Intent intent = new Intent(EyeProtectService.this, LockScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A fresh rest passes the full rest length as the TIME extra.
                            intent.putExtra("TIME", (long) mTotalWaitTime);
                            EyeProtectService.this.startActivity(intent);
                            LogUtil.i(TAG, "-------------->>>> 启动页面解锁页面 start");
                        }
                    } else { //用户休息护眼
                        // The rest ends once elapsed seconds reach mTotalWaitTime, and a new use
                        // period starts from this tick.
                        if ((lCurTime - mStartWaitTime) / 1000 >= mTotalWaitTime) {// 如果休息时长达到休息时间，则本地结束锁屏
                            mStartUseTime = lCurTime; //记录护眼使用时间
                            mStartType = 0;
                            if (null == mSPManager) {
                                mSPManager = new SPManager();
                            }
                            mSPManager.applyInt("eye_protect_start_type", mStartType);// 更新护眼状态
                            mSPManager.applyLong("eye_protect_start_use_time", mStartUseTime);
                        }
                        // During rest the lock screen is launched again on every tick. TIME
                        // carries the seconds left: with a 300 s rest and 120 s elapsed it is 180.
                        // On the tick that ends the rest, mStartWaitTime is unchanged, so TIME is
                        // zero or negative.
                        Intent intent = new Intent(EyeProtectService.this, LockScreenActivity.class);//启动页面然后解锁页面
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("TIME", mTotalWaitTime - (lCurTime - mStartWaitTime) / 1000);
                        startActivity(intent);
                        LogUtil.i(TAG, "-------------->>>> 启动页面解锁页面 ing");
                    }
                    if (mStartType == 0)
                        LogUtil.i(TAG, "-------------->>>> 每次使用=" + mTotalUseTime + ",每次休息=" + mTotalWaitTime + ",当前已使用=" + (lCurTime - mStartUseTime) / 1000);
                    else
                        LogUtil.i(TAG, "-------------->>>> 每次使用=" + mTotalUseTime + ",每次休息=" + mTotalWaitTime + ",当前已休息=" + (lCurTime - mStartWaitTime) / 1000);
                }
            }
        }, 0, 1000); //计时器
        return new EyeProCtrl();
    }

    /**
     * Starts false, so nothing is timed until startOrPsueES(true) is called.
     */
    private boolean isStart;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "-------------->>>> onDestroy");
        if (null == mSPManager) {
            mSPManager = new SPManager();
        }
        // Saves the full state in one batch so the next setData can restore it. A pause time is
        // stored only during use, so the time spent away is not counted later.
        SharedPreferences.Editor lEditor = mSPManager.edit();
        lEditor.putInt("eye_protect_start_type", mStartType);
        lEditor.putLong("eye_protect_start_use_time", mStartUseTime);
        lEditor.putLong("eye_protect_start_wait_time", mStartWaitTime);
        if (mStartType == 0) {
            mPauseUseTime = System.currentTimeMillis();
            lEditor.putLong("eye_protect_pause_use_time", mPauseUseTime);
        }
        lEditor.apply();
        mSPManager.destroy();
        mSPManager = null;
        System.exit(0);
    }

    /**
     * Created lazily on each path that needs it, and set back to null in onDestroy.
     */
    private SPManager mSPManager;

    public class EyeProCtrl extends IEyeProAidlInterface.Stub {

        @Override
        public void setData(int count, int once, int wait) throws RemoteException {//设置护眼使用时间
            LogUtil.i(TAG, "-------------->>>> setData count =" + count + ", once = " + once + ", wait = " + wait);
            // The count argument only appears in the log.
            mTotalUseTime = once;
            mTotalWaitTime = wait;
            // Saved state is restored only while no use start is known (mStartUseTime == 0) and a
            // use length is configured.
            if (mStartUseTime == 0 && once != 0) {// 尚未开始计时，从本地存储恢复护眼状态
                if (null == mSPManager) {
                    mSPManager = new SPManager();
                }
                mStartType = mSPManager.getInt("eye_protect_start_type");
                mStartWaitTime = mSPManager.getLong("eye_protect_start_wait_time");
                mStartUseTime = mSPManager.getLong("eye_protect_start_use_time");
                mPauseUseTime = mSPManager.getLong("eye_protect_pause_use_time");
            }
            // Starts the clock for the current phase only when no start time was restored.
            if (mStartType == 0) {// 如果当前不处于休息护眼状态，则重新计时
                if (mStartUseTime == 0) {
                    mStartUseTime = System.currentTimeMillis();
                }
            } else {// 如果当前处于休息护眼状态，则锁屏剩余护眼时间（重新计时）
                if (mStartWaitTime == 0) {
                    mStartWaitTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void stopES() throws RemoteException {// 结束计时器
            LogUtil.i(TAG, "-------------->>>> stopES");
            timer.cancel();
        }

        @Override
        public void startOrPsueES(boolean flage) throws RemoteException {//暂停与开始计时器
            LogUtil.i(TAG, "-------------->>>> startOrPsueES flage =" + flage);
            isStart = flage;
            if (isStart) {
                // On resume, shifts the use start forward by the paused span. Example: paused at T
                // and resumed at T+60 s, so mStartUseTime moves 60 s later and the paused minute
                // does not count.
                if (mStartType == 0 && mPauseUseTime != 0 && mStartUseTime != 0) {// 开启护眼计时
                    long lCurTime = System.currentTimeMillis();
                    long lAddTime = lCurTime - mPauseUseTime;
                    mPauseUseTime = 0;
                    mStartUseTime += lAddTime;
                    // Keeps the start from landing in the future when the saved pause time is
                    // older than the saved start time.
                    if (mStartUseTime > lCurTime) {// 防止护眼重启时差出现问题
                        mStartUseTime = lCurTime;
                    }
                }
            } else {
                // Only the use phase records a pause, so rest keeps counting while ticking is off.
                if (mStartType == 0) {// 暂停护眼计时
                    mPauseUseTime = System.currentTimeMillis();
                    if (null == mSPManager) {
                        mSPManager = new SPManager();
                    }
                    mSPManager.applyLong("eye_protect_pause_use_time", mPauseUseTime);
                }
            }
        }

        @Override
        public long getWaitEing() throws RemoteException {// 剩余休息秒数
            // Computes the seconds left in the rest from mStartWaitTime. The result can be
            // negative once the rest is over, or meaningless when no rest has started.
            return mTotalWaitTime - (System.currentTimeMillis() - mStartWaitTime) / 1000;
        }

        @Override
        public void clear() throws RemoteException {
            LogUtil.i(TAG, "-------------->>>> clear");
            // Forces a new use period from now and persists it, whatever phase was active.
            mStartUseTime = System.currentTimeMillis();
            mStartType = 0;
            if (null == mSPManager) {
                mSPManager = new SPManager();
            }
            mSPManager.applyInt("eye_protect_start_type", mStartType);// 更新护眼状态
            mSPManager.applyLong("eye_protect_start_use_time", mStartUseTime);
        }
    }
}
