/*
 * Shows a picture book one page at a time from the page list in the launching intent, with the
 * book data taken from StaticObj.dataIng, and plays each page's own audio through the shared
 * PaintMediaPlayerUtils. The page index count drives everything: playbgMusic loads the image
 * through onConfigurationChanged, sets the track and refreshes the page counter. Swipes, the top
 * and bottom tap areas and the delayed handler message all go through Play_BorF. mPlayState is
 * shared by the player callbacks, the lifecycle hooks, the call listener and the audio-focus
 * listener, and it decides which pauses are undone automatically. Reading time is measured from
 * each resume and reported on pause.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalrabex.baseframe.third.photoview.OnSingleFlingListener;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.SystemUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * 有声绘本阅读页
 */
public class PaintingToolActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Matched against the last entry of the app's activity log to tell whether this screen is on
     * top when a call ends.
     */
    public static final String TAG = PaintingToolActivity2.class.getName();
    private LinearLayout playrl;  //底部排版条
    private TextView tv_datainfo;
    private PaintingPhotoView pv_img;
    private ImageView back;
    private CoreDataBean.DataBean dat;
    /**
     * True while the overlay (back button, page counter, play bar) is hidden, so the next tap on
     * the image shows it.
     */
    private boolean show = true;
    private String screen;
    /**
     * Zero-based index of the current page; the counter shows count + 1, e.g. index 2 of 10 pages
     * reads "3/10".
     */
    private int count;
    private PaintMediaPlayerUtils paintMediaPlayerUtils;
    private CheckBox cb_play;
    private ArrayList<CoreDataBean.OnlineImagePage> mOnlineImagePage;
    /**
     * Wall-clock milliseconds at the last resume, used to compute reading time on pause.
     */
    private long userTime;
    /**
     * Audio URL of the current page; when empty, the play bar stays hidden when the overlay is
     * shown.
     */
    private String curPageMusic;
    private ImageView iv_text;
    private MyHandler handler = new MyHandler(this);
    private int mPlayState = 0;   //0 播放 1 手动停止 2 被动暂停 -1 播放结束
    private MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

    @Override
    protected int getLayoutID() {
        return R.layout.activity_painting_tool;
    }

    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕常亮
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        dat = StaticObj.dataIng;
        mOnlineImagePage = getIntent().getParcelableArrayListExtra("bbean");
        // Without book data or at least one page there is nothing to show, so the screen closes
        // right away.
        if (dat == null || mOnlineImagePage == null || mOnlineImagePage.isEmpty()) {
            stopFlow();
            finish();
        } else {
            // Orientation is taken from the first page only: direction 1 means portrait, and any
            // other value means landscape.
            screen = mOnlineImagePage.get(0).getDirection() == 1 ? "portrait" : "landscape";
            init();
            tv_datainfo.setText(dat.getAppName() + " " + (count + 1) + "/" + mOnlineImagePage.size());
            TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            //注册广播监听是否来电
            IntentFilter phone = new IntentFilter();
            phone.addAction("android.intent.action.PHONE_STATE");
            registerReceiver(PhoneReceiver, phone);
            // 建立音乐管理类
            paintMediaPlayerUtils = PaintMediaPlayerUtils.getMPU();
            paintMediaPlayerUtils.setZMPULinister(new PaintMediaPlayerUtils.ZMPULinister() {
                @Override
                public void onPrepared() {
                    // A freshly prepared track always plays and resets the state to 0, so turning
                    // a page after a manual stop (state 1) starts playback again.
                    mPlayState = 0;
                    paintMediaPlayerUtils.startMP();
                }

                @Override
                public void onCompletion(long time) {
                    // At the last page no advance is scheduled; the state becomes -1, the end
                    // message shows, and the focus listener then ignores further focus loss.
                    if (count >= mOnlineImagePage.size() - 1) {
                        cb_play.setChecked(false);
                        mPlayState = -1;
                        InfoUtil.show(R.string.isend);
                    } else {
                        handler.removeMessages(1);
                        // Auto-advance is scheduled only while playing (state 0), so a manual or
                        // passive pause leaves the page as it is.
                        if (mPlayState == 0) {
                            // Each page stays up for at least five seconds of audio: time 3200
                            // gives dur 3 and a delay of (5 - 3) * 1000 = 2000 ms, while time 7000
                            // gives dur 7 and an immediate message.
                            int dur = (int) (time / 1000);
                            if (dur >= 5) {
                                handler.sendEmptyMessageDelayed(1, 0);
                            } else {
                                handler.sendEmptyMessageDelayed(1, (5 - dur) * 1000);
                            }
                        }

                    }
                }

                @Override
                public void onPlaying() {
                    cb_play.setChecked(true);
                    // Called with afChangeListener each time a page starts playing, just as before
                    // the first page.
                    SystemUtil.closeMusic(afChangeListener);
                }

                @Override
                public void onPauseOrStop() {
                    cb_play.setChecked(false);
                }
            });
            SystemUtil.closeMusic(afChangeListener);
            playbgMusic();
        }
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        // Only playing (0) or passively paused (2) playback resumes when the screen returns; a
        // manual stop (1) or finished book (-1) stays silent.
        if (mPlayState == 0 || mPlayState == 2) {
            mPlayState = 0;
            paintMediaPlayerUtils.startMP();
        }
    }

    @Override
    protected void onChildrenStop() {
        super.onChildrenStop();
        if (mPlayState == 0 || mPlayState == 2) {
            // Setting 2 rather than 1 marks the pause as passive, so onChildrenStart or a call
            // ending can resume it.
            mPlayState = 2;
            handler.removeMessages(1);
            paintMediaPlayerUtils.pauseMP();
        }
        // Drops every pending message, including a page advance scheduled while paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        userTime = new Date().getTime();//开始秒
        StaticsProxy.onScreenForGoogle("讲故事有声绘本阅读页");
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Reports the milliseconds between the last resume and now, e.g. resume at 10000 and pause
        // at 70000 reports 60000.
        HttpUtil.getUtils().statistics(dat.getAppId(), StaticObj.getCategory_id(), "2", (new Date().getTime() - userTime));
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        paintMediaPlayerUtils.destory();
        handler.removeCallbacksAndMessages(null);
        //解绑
        unregisterReceiver(PhoneReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void init() {
        findViewById(R.id.painting_tool_top).setOnClickListener(this);
        findViewById(R.id.painting_tool_bottom).setOnClickListener(this);
        cb_play = ((CheckBox) findViewById(R.id.painting_tool_play));
        cb_play.setOnClickListener(this);
        back = ((ImageView) findViewById(R.id.iv_back));
        pv_img = ((PaintingPhotoView) findViewById(R.id.iv_paintingtool_bg));
        pv_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playrl = ((LinearLayout) findViewById(R.id.painting_tool_ll));
        // The play bar starts hidden, matching show being true.
        playrl.setVisibility(View.GONE);
        iv_text = ((ImageView) findViewById(R.id.iv_text));
        tv_datainfo = ((TextView) findViewById(R.id.tv_datainfo));
        back.setOnClickListener(this);
        pv_img.setOnClickListener(this);
        pv_img.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                if (velocityX < 0) {//从右向左滑动（左滑）
                    // Only mostly horizontal flings turn the page: a leftward fling goes forward
                    // and a rightward one goes back, while vertical or zero-velocity flings do
                    // nothing.
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        Play_BorF(true);
                    }
                } else if (velocityX > 0) {//从左向右滑动（右滑）
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        Play_BorF(false);
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();

        } else if (i == R.id.painting_tool_top) {
            Play_BorF(false);

        } else if (i == R.id.painting_tool_bottom) {
            Play_BorF(true);

        } else if (i == R.id.painting_tool_play) {
            // The checkbox has already toggled when the click arrives, so unchecked means the user
            // just paused; this manual stop (1) blocks lifecycle and call-end resumes.
            if (!cb_play.isChecked()) {
                mPlayState = 1;
                handler.removeMessages(1);
                paintMediaPlayerUtils.pauseMP();
            } else {
                mPlayState = 0;
                paintMediaPlayerUtils.startMP();
            }

        } else if (i == R.id.iv_paintingtool_bg) {
            if (show) {
                // The play bar is shown only when the page has audio; the back button and counter
                // always show.
                if (!TextUtils.isEmpty(curPageMusic)) {
                    playrl.setVisibility(View.VISIBLE);
                }
                back.setVisibility(View.VISIBLE);
                tv_datainfo.setVisibility(View.VISIBLE);
                show = false;
            } else {
                playrl.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                tv_datainfo.setVisibility(View.GONE);
                show = true;
            }
            // Any overlay toggle also resets the zoom to 1.
            if (pv_img.getScale() != 1) {
                pv_img.setScale(1);
            }

        }

    }

    /**
     * 播放背景音乐
     */
    private void playbgMusic() {
        // Calling the configuration handler directly is what loads the current page image and
        // applies orientation.
        onConfigurationChanged(getResources().getConfiguration());
        curPageMusic = mOnlineImagePage.get(count).getPage_music();
        if (!TextUtils.isEmpty(curPageMusic)) {
            // Starting a new track replaces the old one, whose completion callback is how pages
            // advance.
            paintMediaPlayerUtils.setDataSorce(curPageMusic, true);
        } else {
            // A page without audio stops the previous track and sets no new one, so nothing here
            // schedules an advance.
            paintMediaPlayerUtils.stopMP();
        }
        tv_datainfo.setText(dat.getAppName() + " " + (count + 1) + "/" + mOnlineImagePage.size());
    }

    /**
     * 播放上一页或者下一页
     *
     * @param flage
     */
    private void Play_BorF(boolean flage) {
        // Going back from the first page does nothing at all, and any pending advance stays
        // queued.
        if (flage || count > 0) {
            handler.removeMessages(1);
            if (flage) {
                // Forward at the last page only shows the end message and leaves count unchanged.
                if (count >= mOnlineImagePage.size() - 1) {
                    InfoUtil.show(R.string.isend);
                } else {
                    count++;
                    playbgMusic();
                }
            } else {
                if (count > 0) {
                    count--;
                    playbgMusic();
                }
            }
        }
    }

    /**
     * 横竖屏切换
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs both for real configuration changes and for page changes, so it guards against data
        // that was never loaded.
        if (dat != null && mOnlineImagePage != null && count >= 0) {
            if (!"landscape".equals(screen)) {
                ImageUtils.showImgUrl(mOnlineImagePage.get(count).getPage_url(), pv_img);
            } else {
                // Landscape books request user landscape orientation each time a page image is
                // loaded.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                ImageUtils.showImgUrl(mOnlineImagePage.get(count).getPage_url(), pv_img);
            }
            if (tv_datainfo != null && mOnlineImagePage != null) {
                tv_datainfo.setText(dat.getAppName() + "   " + (count + 1) + "/" + mOnlineImagePage.size());
            }
        }
    }

    /**
     * 通话广播
     */
    private BroadcastReceiver PhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each phone-state broadcast registers the one listener again.
            TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    };

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 无任何状态时
                    // Resumes only after a passive pause, and only if this activity is the last
                    // entry in the activity log, that is, on top; it plays on as state 0.
                    if (mPlayState == 0 || mPlayState == 2) {
                        // 只有当前Activity处于最上层时才恢复播放
                        if (App.getInstance().getActivityLog().size() > 0 && TAG.equals(App.getInstance().getActivityLog().get(App.getInstance().getActivityLog().size() - 1))) {
                            mPlayState = 0;
                            paintMediaPlayerUtils.startMP();
                        }

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 响铃时
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接起电话时
                    // Only a running state becomes passive; a manual stop stays 1, so the call
                    // ending won't restart it.
                    if (mPlayState == 0) {
                        mPlayState = 2;
                    }
                    // Pending advances are dropped so the page cannot turn during a call.
                    handler.removeMessages(1);
                    paintMediaPlayerUtils.pauseMP();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 弱引用持有Activity，防止内存泄漏
     */
    private static class MyHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while delayed messages are still queued.
         */
        WeakReference<PaintingToolActivity2> wrpta;

        public MyHandler(PaintingToolActivity2 pta) {
            wrpta = new WeakReference<>(pta);
        }

        @Override
        public void handleMessage(Message msg) {
            PaintingToolActivity2 pta = wrpta.get();
            try {
                if (pta != null) {
                    switch (msg.what) {
                        // Message 1 is the delayed auto-advance sent from onCompletion; it moves
                        // to the next page.
                        case 1:
                            pta.Play_BorF(true);
                            break;

                        default:
                            break;

                    }
                }
            } catch (Exception e) {
            }

        }
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {// 暂时失去focus
                System.out.println("暂时失去焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {// 获得焦点
                System.out.println("获得了焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {// 彻底失去焦点
                System.out.println("彻底失去焦点");
                // Permanent focus loss pauses passively unless the book has finished (-1), and it
                // cancels any pending advance.
                if (paintMediaPlayerUtils != null && mPlayState != -1) {
                    mPlayState = 2;
                    handler.removeMessages(1);
                    paintMediaPlayerUtils.pauseMP();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {// 暂时失去焦点，但是允许持续播放音频(以很低的音量)，此处直接暂停
                System.out.println("暂时失去焦点，降低音量,,此处直接暂停");
                // Ducking is treated like a full loss: playback pauses instead of lowering the
                // volume.
                if (paintMediaPlayerUtils != null && mPlayState != -1) {
                    mPlayState = 2;
                    handler.removeMessages(1);
                    paintMediaPlayerUtils.pauseMP();
                }
            } else {
                System.out.println("其它状态变化:" + focusChange);
            }

        }
    };

}
