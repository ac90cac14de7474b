/*
 * Shows a picture book one page at a time, pairing each page's background image with an audio
 * track and a text image that appears after a per-page delay. The field count indexes the current
 * page in lbb. Play_BorF moves count, and playbgMusic then redraws the image through
 * onConfigurationChanged, loads that page's audio and schedules the text image. Audio completion
 * queues handler message 1 to turn the page, so the book advances by itself. The shared mPlayState
 * decides, for the play button, the lifecycle, call state and audio focus, whether paused audio
 * may resume. A portrait book viewed in landscape shows two pages side by side.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.zalrabex.kids.mode_new.ms.function.book.bean.BookBean;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class PaintingToolActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = PaintingToolActivity.class.getName();
    private Button up;
    private Button down;
    private CheckBox cb_play;
    private PaintingPhotoView pv_img;
    private ImageView iv_text;
    private List<BookBean.DataBean> lbb;
    private CoreDataBean.DataBean dat;
    private ImageView back;
    private int count;
    private boolean show = true;

    private MyHandler handler = new MyHandler(this);
    private TextView tv_datainfo;
    private String screen;
    private LinearLayout playrl;
    private long userTime;

    private PaintMediaPlayerUtils paintMediaPlayerUtils;

    /**
     * Only states 0 and 2 are resumed automatically, by onChildrenStart and when a call ends.
     * State 1 stays paused until the user presses play, and state -1 marks the last page as
     * finished.
     */
    private int mPlayState = 0;//0 自动播放  1 手动暂停  2 内部调用消息暂停 -1彻底播完
    private MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

    /**
     * Holds the activity weakly, so delayed messages still queued do not keep a closed activity
     * reachable. Message 0 shows the text image of the current page, and message 1 turns one page
     * forward.
     */
    private static class MyHandler extends Handler {

        WeakReference<PaintingToolActivity> wrpta;

        public MyHandler(PaintingToolActivity pta) {
            wrpta = new WeakReference<PaintingToolActivity>(pta);
        }

        @Override
        public void handleMessage(Message msg) {
            PaintingToolActivity pta = wrpta.get();
            try {
                if (pta != null) {
                    switch (msg.what) {
                        case 0:
                            // Reads count when the message is delivered, not when it was queued,
                            // so it shows the text image of whatever page is current at that
                            // moment.
                            ImageUtils.showImgFile(pta.dat.getUnZipPath() + pta.lbb.get(pta.count).getSubTitle2(), pta.iv_text);
                            break;
                        case 1:
                            pta.Play_BorF(true);
                            break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_painting_tool;
    }


    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        // Keeps the display on while the book is open, since reading and listening involve no
        // touches.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        dat = StaticObj.dataIng;
        // The book content comes from the "bbean" intent extra and the package data from the
        // shared StaticObj.dataIng. The activity closes if either is missing, and the return is
        // needed because everything below dereferences dat.
        BookBean bb = (BookBean) getIntent().getSerializableExtra("bbean");
        if (dat != null && bb != null) {
            lbb = bb.getData();
        } else {
            stopFlow();
            finish();
            return;
        }
        // A sourceId of "1" marks a portrait book. Any other value, null included, is treated as
        // landscape, which locks the screen to landscape in onConfigurationChanged.
        screen = "1".equals(dat.getSourceId()) ? "portrait" : "landscape";
        if (lbb == null) {
            stopFlow();
            finish();
        } else {
            init();

            // Here count is still 0, so the counter reads, for a six-page book, "name 1/6".
            tv_datainfo.setText(dat.getAppName() + " " + (count + 1) + "/" + lbb.size());
            TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            //注册
            tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // 监听电话状态广播
            IntentFilter phone = new IntentFilter();
            phone.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // The receiver re-registers the same call-state listener on every phone-state
            // broadcast, so it is undone twice in onChildrenDestroy.
            registerReceiver(PhoneReceiver, phone);

            paintMediaPlayerUtils = PaintMediaPlayerUtils.getMPU();
            paintMediaPlayerUtils.setZMPULinister(new PaintMediaPlayerUtils.ZMPULinister() {
                @Override
                public void onPrepared() {
                    // Each newly loaded track starts as auto-play. Turning a page therefore clears
                    // a manual pause (state 1) and plays the new page's audio.
                    mPlayState = 0;
                    paintMediaPlayerUtils.startMP();
                }

                @Override
                public void onCompletion(long duraTime) {
                    // After the last page's audio ends, the play box is unchecked and the state
                    // becomes -1. This stops audio-focus loss from marking it as an internal
                    // pause.
                    if (count >= lbb.size() - 1) {
                        cb_play.setChecked(false);
                        mPlayState = -1;
                        InfoUtil.show(R.string.isend);
                    } else {
                        // Drops any queued page turn first, so that a second completion cannot
                        // turn two pages.
                        handler.removeMessages(1);
                        if (mPlayState == 0) {
                            // Each page stays up for at least five seconds before turning by
                            // itself. For example, 3200 ms of audio gives sec 3 and a 2000 ms
                            // delay, while 7000 ms gives sec 7 and an immediate turn. No turn is
                            // queued in states 1 or 2.
                            int sec = (int) (duraTime / 1000);
                            if (sec >= 5) {
                                handler.sendEmptyMessageDelayed(1, 0);
                            } else {
                                handler.sendEmptyMessageDelayed(1, (5 - sec) * 1000);
                            }
                        }
                    }
                }

                @Override
                public void onPlaying() {
                    cb_play.setChecked(true);
                    SystemUtil.closeMusic(afChangeListener);
                }

                @Override
                public void onPauseOrStop() {
                    cb_play.setChecked(false);
                }
            });

            SystemUtil.closeMusic(afChangeListener);
            // Loads page 0, since count starts at 0.
            playbgMusic();
        }
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        // Resumes on return only if playback was auto-playing or paused by the activity itself,
        // and does so as auto-play. A manual pause or a finished book is left as it is.
        if (mPlayState == 0 || mPlayState == 2) {
            mPlayState = 0;
            paintMediaPlayerUtils.startMP();
        }
    }

    @Override
    protected void onChildrenStop() {
        super.onChildrenStop();
        if (mPlayState == 0 || mPlayState == 2) {
            // Marks the auto-play as an internal pause, so that onChildrenStart picks it up again.
            // Clearing all messages afterwards also drops a pending text image and page turn.
            mPlayState = 2;
            handler.removeMessages(1);
            paintMediaPlayerUtils.pauseMP();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        // The start of the viewing span. onChildrenPause reports the elapsed milliseconds, for
        // example 60000 when resumed at 10000 and paused at 70000.
        userTime = new Date().getTime();
        StaticsProxy.onScreenForGoogle("讲故事有声绘本阅读页");
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        HttpUtil.getUtils().statistics(dat.getAppId(), StaticObj.getCategory_id(), "2", new Date().getTime() - userTime);
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // Releases the player and undoes both call-state registrations made in initChildrenView.
        paintMediaPlayerUtils.destory();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(PhoneReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Binds the views and sends every tap to onClick. The control bar starts hidden, which matches
     * show being true.
     */
    private void init() {
        up = (Button) findViewById(R.id.painting_tool_top);
        down = (Button) findViewById(R.id.painting_tool_bottom);
        cb_play = (CheckBox) findViewById(R.id.painting_tool_play);
        pv_img = (PaintingPhotoView) findViewById(R.id.iv_paintingtool_bg);
        back = (ImageView) findViewById(R.id.iv_back);
        playrl = (LinearLayout) findViewById(R.id.painting_tool_ll);
        iv_text = (ImageView) findViewById(R.id.iv_text);
        tv_datainfo = (TextView) findViewById(R.id.tv_datainfo);

        back.setOnClickListener(this);
        down.setOnClickListener(this);
        cb_play.setOnClickListener(this);
        up.setOnClickListener(this);
        pv_img.setOnClickListener(this);

        playrl.setVisibility(View.GONE);

        /**
         * 切换图片的逻辑
         */
        pv_img.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative horizontal velocity is a swipe to the left and turns forward. A
                // positive one turns back. Either counts only when the horizontal speed outweighs
                // the vertical.
                if (velocityX < 0) {
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        // If this is a portrait book shown two pages at a time and count is
                        // even, it first moves onto the right-hand page. That way the next page
                        // opens a fresh pair.
                        if (!"landscape".equals(screen) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // For example, with six pages and count 0, count goes to 1, and
                            // Play_BorF then moves to 2. The redraw pairs pages 2 and 3 and sets
                            // count to 3.
                            if (count + 2 <= (lbb.size() - 1)) {
                                if (count % 2 == 0) {
                                    count++;
                                }
                            }
                        }
                        Play_BorF(true);
                    }
                } else if (velocityX > 0) {
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        if (!"landscape".equals(screen) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In two-page mode count sits on the right-hand (odd) page. Stepping
                            // back by two, then one more in Play_BorF, lands on the previous
                            // pair's left page, which redraw then pairs. Example: 3 goes to 1,
                            // then 0, and redraw shows pages 0 and 1. On the first pair (1) only
                            // Play_BorF steps, and redraw shows that pair again.
                            if (count > 1 && (count % 2) == 1) {
                                count = count - 2;
                            } else if (count > 1) {
                                // An even count greater than 1, such as a lone last page, steps
                                // back one here. Play_BorF steps back one more, and the redraw
                                // then pairs that page with the next. For example, 4 goes to 3,
                                // then 2, and pages 2 and 3 are shown.
                                count--;
                            }
                        }
                        Play_BorF(false);
                    }
                }

                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The top button turns back and the bottom button turns forward. Each applies the same
        // two-page adjustments as the matching swipe.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.painting_tool_top) {
            if (!"landscape".equals(screen) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (count > 1 && count % 2 == 1) {
                    count = count - 2;
                } else if (count > 1) {
                    count--;
                }
            }
            Play_BorF(false);
        } else if (id == R.id.painting_tool_bottom) {
            if (!"landscape".equals(screen) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (count + 2 <= (lbb.size() - 1)) {
                    if (count % 2 == 0) {
                        count++;
                    }
                }
            }
            Play_BorF(true);
        } else if (id == R.id.painting_tool_play) {
            // The check box has already toggled when the click arrives, so unchecked means the
            // user paused. That sets state 1, which blocks auto-resume and cancels the queued page
            // turn.
            if (!cb_play.isChecked()) { //手动暂停
                mPlayState = 1;
                handler.removeMessages(1);
                paintMediaPlayerUtils.pauseMP();
            } else {
                mPlayState = 0;
                paintMediaPlayerUtils.startMP();
            }
        } else if (id == R.id.iv_paintingtool_bg) {
            // A tap on the page toggles the back button, counter and controls together. Here show
            // being true means they are hidden.
            if (show) {
                playrl.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                tv_datainfo.setVisibility(View.VISIBLE);
                show = false;
            } else {
                playrl.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                tv_datainfo.setVisibility(View.GONE);
                show = true;
            }
            // Resets any pinch zoom, so the page is back at full view whenever the controls are
            // toggled.
            if(pv_img.getScale() != 1.0f){
                pv_img.setScale(1.0f);
            }
        }
    }

    private void playbgMusic() {
        // Redraws first, because in two-page mode it may move count from an even page to the odd
        // right-hand page. The audio, text delay and counter below then all use that page.
        onConfigurationChanged(getResources().getConfiguration());

        paintMediaPlayerUtils.setDataSorce(dat.getUnZipPath() + lbb.get(count).getMp3File(),false);

        // The page's second value is parsed as a long and used directly as the delay in
        // milliseconds before the text image appears. A non-numeric value throws
        // NumberFormatException.
        long time = Long.parseLong(lbb.get(count).getSecond());
        handler.sendEmptyMessageDelayed(0, time);
        tv_datainfo.setText(dat.getAppName() + " " + (count + 1) + "/" + lbb.size());
    }

    /**
     * Passing true turns forward, and false turns back. On the last page, forward only shows the
     * end message. On the first page, back does nothing. Both cancel a queued page turn before
     * moving.
     */
    private void Play_BorF(boolean flage) {
        if (flage) {
            handler.removeMessages(1);
            if (count < lbb.size() - 1) {
                count++;
                playbgMusic();
            } else {
                InfoUtil.show(R.string.isend);
            }
        } else if (count > 0) {
            handler.removeMessages(1);
            count--;
            playbgMusic();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes can arrive before initChildrenView has set the book, or after it
        // closed the activity, so nothing is drawn then.
        if (dat == null || lbb == null || count < 0) {
            return;
        }
        if (!"landscape".equals(screen)) {
            // A portrait book in portrait orientation shows one page.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ImageUtils.showImgFile(dat.getUnZipPath() + lbb.get(count).getBackground(), pv_img, true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Bitmap bitmap;
                /*
                 *切换竖屏到横屏的时候
                 */
                if (count % 2 == 0) { //count是从0开始的  则:偶数面即奇数页
                    if (count < lbb.size() - 1) {
                        bitmap = new ImageUtils().toConformBitmap(dat.getUnZipPath() + (lbb.get(count).getBackground()), dat.getUnZipPath() + (lbb.get(count + 1).getBackground()));
                        count += 1;
                    } else {
                        bitmap = new ImageUtils().toConformBitmap(dat.getUnZipPath() + (lbb.get(count).getBackground()));
                    }
                } else {  // 奇数面 即偶数页
                    if (count < lbb.size()) {
                        // An odd count is already the right-hand page, so it is drawn with the
                        // page before it. For example, 3 draws pages 2 and 3.
                        bitmap = new ImageUtils().toConformBitmap(dat.getUnZipPath() + (lbb.get(count-1).getBackground()), (dat.getUnZipPath() + (lbb.get(count).getBackground())));
                    } else {
                        bitmap = new ImageUtils().toConformBitmap(dat.getUnZipPath() + (lbb.get(count).getBackground()));
                    }
                }
                pv_img.setImageBitmap(bitmap);
            }

            if (getResources().getConfiguration().orientation != newConfig.orientation) {
                // Stores the new orientation in the shared resource configuration. The swipe and
                // button handlers, which read that orientation to choose two-page stepping, then
                // see the current one.
                getResources().getConfiguration().orientation = newConfig.orientation;
            }
        } else {
            // A landscape book is locked to landscape, and one page is shown whatever the device
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            ImageUtils.showImgFile(dat.getUnZipPath() + lbb.get(count).getBackground(), pv_img, false);
        }
        if (tv_datainfo != null && lbb != null)
            tv_datainfo.setText(dat.getAppName() + "   " + (count + 1) + "/" + lbb.size());
    }


    /**
     * 电话状态的监听。
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing or an active call turns auto-play into an internal pause and leaves a manual
            // pause as it was. Either way, audio stops and the queued page turn is dropped.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 挂断
                    // Playback resumes after a call only when the last paused state was auto or
                    // internal, and then as auto-play. It also requires this activity to be the
                    // last entry in the activity log.
                    if ((mPlayState == 0 || mPlayState == 2) && App.getInstance().getActivityLog().size() > 0 && TAG.equals(App.getInstance().getActivityLog().get(App.getInstance().getActivityLog().size() - 1))) {
                        mPlayState = 0;
                        paintMediaPlayerUtils.startMP();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                    if (mPlayState == 0) {
                        mPlayState = 2;
                    }
                    handler.removeMessages(1);
                    paintMediaPlayerUtils.pauseMP();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 电话状态广播接收
     */
    private BroadcastReceiver PhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            //注册
            tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };


    // 监听焦点的改变
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Losing focus for good, or being asked to duck, pauses playback as an internal pause
        // (state 2), which a later start or the end of a call may resume. A finished book (-1)
        // keeps its state. A brief loss is only logged.
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                System.out.println("暂时失去焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                System.out.println("获得了焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                System.out.println("彻底失去焦点");
                if (paintMediaPlayerUtils != null && mPlayState != -1) {
                    mPlayState = 2;
                    handler.removeMessages(1);
                    paintMediaPlayerUtils.pauseMP();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                System.out.println("暂时失去焦点，降低音量,,此处直接暂停");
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
