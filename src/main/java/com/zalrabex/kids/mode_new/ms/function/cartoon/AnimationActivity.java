/*
 * Plays one video file full screen on a SurfaceView through the shared VedioMediaPlayerUtils
 * instance, with a play checkbox, seek bar, time labels and a back button. initEvent installs the
 * call-state and audio-focus listeners and the player callback. initChildrenView takes the bean
 * from StaticObj.dataIng and, once the surface exists, gives the player the path from the
 * "video_path" extra or the bean's save path; the player's onPrepared callback then starts
 * playback. The static formUserPlay flag is written by the lifecycle methods, the click handler,
 * the focus listener and the phone listener, and decides whether resume and prepare restart
 * playback. onChildrenPause uploads the time watched since onChildrenResume, and onChildrenDestroy
 * releases the player, listeners and receiver.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalrabex.baseframe.utils.SystemUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.Date;

public class AnimationActivity extends BaseFragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = AnimationActivity.class.getName();
    /**
     * Static so the static MyPhoneStateListener can write it; 0 blocks every automatic restart,
     * while 2 is set only by onChildrenPause and turns back into 1 on resume.
     */
    private static int formUserPlay = 1;//播放标志(0停止，1播放，2界面暂停)
    private CheckBox cb_play;
    private RelativeLayout relativeLayout;
    private SurfaceView surfaceView;
    private SeekBar seekbar;
    private ImageView amback;
    private String mAppId;
    private CoreDataBean.DataBean dat;
    protected TextView time_left;
    protected TextView time_right;

    /**
     * 进入界面的时间戳，用于统计观看时长
     */
    private long userTime;

    /**
     * Static for the same reason as formUserPlay; it is null after onChildrenDestroy, which is why
     * the callbacks check it first.
     */
    private static VedioMediaPlayerUtils vedioMediaPlayerUtils;
    private static MyPhoneStateListener mPhoneStateListener;
    /**
     * Last position in ms reported by the player's 500 ms tick, kept so that a later preparation
     * of the same source can seek back to it.
     */
    private int msec;

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_animotion;
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        //监听来电
        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // One listener is reused across instances. onChildrenDestroy unregisters and drops it.
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new MyPhoneStateListener();
        }
        tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        //注册广播
        IntentFilter phone = new IntentFilter();
        phone.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(Receiver, phone);

        // The static flag outlives the previous instance, whose onChildrenDestroy left it at 0, so
        // each new screen starts in playing mode.
        formUserPlay = 1;
        vedioMediaPlayerUtils = VedioMediaPlayerUtils.getMPU();
        // Replaces any earlier callback on the shared player, so only this activity's views
        // receive position and state updates.
        vedioMediaPlayerUtils.setZMPULinister(new VedioMediaPlayerUtils.ZMPULinister() {
            @Override
            public void showTime(String currentPosition) {
                time_left.setText(currentPosition);
            }

            @Override
            public void showPross(int currPos) {
                seekbar.setProgress(currPos);
                msec = currPos;
            }

            @Override
            public void onPrepared(String formatCurrTime, int per_duration) {
                seekbar.setMax(per_duration);
                if (vedioMediaPlayerUtils != null) {
                    // Seeks only when the saved position is inside the clip: with msec 30000 and a
                    // duration of 120000 playback resumes at 30 s; the first preparation has msec
                    // 0 and starts from the beginning.
                    if(msec > 0 && msec < per_duration){
                        vedioMediaPlayerUtils.setSeeKBarVal(msec);
                    }
                    // A player prepared while the user had paused (0) or while the screen was left
                    // (2) stays paused until play is pressed or the screen resumes.
                    if (formUserPlay == 1) {
                        vedioMediaPlayerUtils.startMP();
                    }
                }
                time_right.setText(formatCurrTime);
            }

            @Override
            public void onPlaying() {
                cb_play.setChecked(true);
                if (vedioMediaPlayerUtils != null) {
                    SystemUtil.closeMusic(afChangeListener);
                }
            }

            @Override
            public void onPauseOrStop() {
                cb_play.setChecked(false);
            }

            @Override
            public void onCompletion() {
                // Closing the screen at the end of the clip leads to onChildrenDestroy, which
                // releases the player.
                finish();
            }
        });

        SystemUtil.closeMusic(afChangeListener);

    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        // Restarts after the screen comes back unless playback was stopped on purpose (flag 0 from
        // the user, focus loss or a call); a 2 set in onChildrenPause becomes 1 again.
        if (formUserPlay != 0 && vedioMediaPlayerUtils != null) {
            vedioMediaPlayerUtils.startMP();
            formUserPlay = 1;
        }
        // Start of the viewing interval that onChildrenPause measures.
        userTime = new Date().getTime();
        //界面统计
        StaticsProxy.onScreenForGoogle("下载动画界面");
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        if (vedioMediaPlayerUtils != null) {
            vedioMediaPlayerUtils.pauseMP();
        }

        // Only a playing state is marked as paused by leaving, so a pause chosen by the user stays
        // 0 and resume does not override it.
        if (formUserPlay == 1) {
            formUserPlay = 2;
        }
        //统计时间上传
        if (!TextUtils.isEmpty(mAppId)) {
            // Sends the milliseconds since the last resume, e.g. resumed at 1,000,000 and paused
            // at 1,060,000 gives 60000; mAppId is read only in surfaceCreated, so nothing is sent
            // before the surface has appeared.
            HttpUtil.getUtils().statistics(mAppId, StaticObj.getCategory_id(), "2", new Date().getTime() - userTime);
        }
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();

        // Runs while afChangeListener is still set, because the field is cleared a few lines
        // below.
        SystemUtil.changeMusic(afChangeListener, false);

        // destory also clears the singleton, so the next screen's getMPU builds a new MediaPlayer.
        vedioMediaPlayerUtils.destory();
        vedioMediaPlayerUtils = null;
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mPhoneStateListener = null;
        afChangeListener = null;
        dat = null;

        surfaceView.getHolder().getSurface().release();
        surfaceView = null;

        formUserPlay = 0;
        unregisterReceiver(Receiver);
        Receiver = null;

        MusicUtils.getMusicUtils().nOFSoundService(true);
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        // The bean comes from static state; when none is set the flow is stopped and the screen
        // closes without binding any view.
        this.dat = StaticObj.dataIng;
        if (dat == null) {
            stopFlow();
            finish();
        } else {
            this.surfaceView = (SurfaceView) this.findViewById(R.id.animation_surfaceView);
            this.seekbar = (SeekBar) this.findViewById(R.id.animation_seekbar);
            this.amback = (ImageView) this.findViewById(R.id.animation_back);
            this.relativeLayout = (RelativeLayout) this.findViewById(R.id.animation_relativeLayout);
            this.cb_play = (CheckBox) this.findViewById(R.id.animation_button);
            this.time_left = (TextView) this.findViewById(R.id.vedio_time_curr);
            this.time_right = (TextView) this.findViewById(R.id.vedio_time_sum);

            cb_play.setOnClickListener(this);
            amback.setOnClickListener(this);
            seekbar.setOnSeekBarChangeListener(this);
            surfaceView.setOnClickListener(this);

            surfaceView.getHolder().setKeepScreenOn(true);
            // The player needs a surface, so the data source is handed over only once the surface
            // exists, and the control overlay is hidden at that moment.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override public void surfaceDestroyed(SurfaceHolder holder) {
                    AppUtils.outputLog("surfaceDestroyed");
                }
                @Override public void surfaceCreated(SurfaceHolder holder) {
                    relativeLayout.setVisibility(View.GONE);
                    String video_path = getIntent().getStringExtra("video_path");
                    mAppId = getIntent().getStringExtra("mAppId");
                    if (TextUtils.isEmpty(video_path) && dat != null) {
                        video_path = dat.getSavePath();
                    }
                    // When the surface is created again after returning, the holder and path are
                    // the same, so a player that is still playing only gets the display
                    // reattached; otherwise it is reset and prepared again, and onPrepared seeks
                    // back to msec.
                    if (vedioMediaPlayerUtils != null) {
                        vedioMediaPlayerUtils.setDataSorce(video_path, holder);  //根据路径播放视频文件
                    }
                    AppUtils.outputLog("surfaceCreated");
                }
                @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    AppUtils.outputLog("surfaceChanged");
                }
            });
        }

    }

    /**
     * Registered in initEvent for phone-state broadcasts, but its single case does nothing;
     * pausing on calls is done by MyPhoneStateListener.
     */
    private BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:

                    break;
            }
        }
    };

    /**
     * AudioManager.OnAudioFocusChangeListener
     * <p/>
     * 音频焦点的监听
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            // A transient loss is only logged, while a permanent loss or a duck request pauses and
            // sets the flag to 0, so neither resume nor onPrepared restarts playback.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                System.out.println("暂时失去焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                System.out.println("获得了焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                System.out.println("彻底失去焦点");
                if (vedioMediaPlayerUtils != null) {
                    cb_play.setChecked(false);
                    vedioMediaPlayerUtils.pauseMP();
                    formUserPlay = 0;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                System.out.println("暂时失去焦点，降低音量,,此处直接暂停");
                if (vedioMediaPlayerUtils != null) {
                    cb_play.setChecked(false);
                    vedioMediaPlayerUtils.pauseMP();
                    formUserPlay = 0;
                }
            } else {
                System.out.println("其它状态变化:" + focusChange);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.animation_button) {

            if (vedioMediaPlayerUtils != null) {
                // The checkbox has already toggled when the click arrives, so unchecked means the
                // user just paused and checked means the user just pressed play.
                if (!cb_play.isChecked()) {
                    vedioMediaPlayerUtils.pauseMP();
                    formUserPlay = 0;
                } else {
                    vedioMediaPlayerUtils.startMP();
                    formUserPlay = 1;
                }

            }
        } else if (id == R.id.animation_surfaceView) {
            // Tapping the video toggles the control overlay that surfaceCreated hid.
            if (relativeLayout.getVisibility() == View.VISIBLE) {
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.animation_back) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            this.finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the tick's own setProgress calls also arrive here with
        // fromUser false, and seeking on those would jump to the current position every 500 ms.
        if (fromUser && vedioMediaPlayerUtils != null) {
            vedioMediaPlayerUtils.setSeeKBarVal(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 监听来电状态
     */
    static class MyPhoneStateListener extends PhoneStateListener {

        public MyPhoneStateListener() {
        }

        /**
         * 手机状态改变监听
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing or an active call pauses and sets the flag to 0; a return to idle only logs,
            // so playback stays paused until play is pressed.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 空闲
                    Log.i("phone", "电话空闲");
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 铃响,有来电
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接起电话|拨打电话
                    Log.i("phone", "有来电|通话中");
                    if (vedioMediaPlayerUtils != null) {
                        vedioMediaPlayerUtils.pauseMP();
                    }
                    formUserPlay = 0;
                    break;
            }
        }
    }
}
