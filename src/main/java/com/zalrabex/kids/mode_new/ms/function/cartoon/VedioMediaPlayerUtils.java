/*
 * Wraps one MediaPlayer in a process-wide singleton that synchronously prepares a file path onto a
 * SurfaceHolder, starts, pauses, stops and seeks it, and reports each change to one ZMPULinister.
 * While it plays, a handler message re-posts itself every 500 ms to report the current position as
 * text and in ms; pause, stop, reset and destory cancel it. On a player error the player is reset
 * and the last saved path and holder are tried once more. destory releases the player and clears
 * the singleton, so the next getMPU builds a fresh one.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.AudioManagerUtils;

public class VedioMediaPlayerUtils {

    public static final String TAG = VedioMediaPlayerUtils.class.getName();
    private static VedioMediaPlayerUtils mediaPlayerUtils;

    private String pathPrevious;
    private SurfaceHolder holderPrevious;
    private MediaPlayer player;
    private boolean isStopped;
    private ZMPULinister zmpuLinister;
    /**
     * Removing message 0 before re-posting keeps a single pending tick, even when startMP sends an
     * extra immediate message while a delayed one is waiting.
     */
    private Handler seekBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String currTime = AppUtils.toTime(player.getCurrentPosition());
            if(zmpuLinister != null){
                zmpuLinister.showTime(currTime);
                zmpuLinister.showPross(player.getCurrentPosition());
            }
            removeMessages(0);
            sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * 重试
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        // The retry passes aSaveHistory false, which clears the saved path and holder; a second
        // error then calls setDataSource with null and returns early, so each saved source gets
        // one retry. Returning true marks the error as handled, so the completion listener is not
        // called for it.
        @Override public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.reset();
            setDataSource(pathPrevious, holderPrevious, false);
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override public void onPrepared(MediaPlayer mp) {
            if(zmpuLinister != null){
                // The duration in ms is passed both formatted for the label and raw for the seek
                // bar maximum.
                zmpuLinister.onPrepared(AppUtils.toTime(player.getDuration()), player.getDuration());
            }
        }
    };
    /**
     * 播放完毕后的监听事件
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
            if(zmpuLinister != null){
                zmpuLinister.onCompletion();
            }
        }
    };

    public VedioMediaPlayerUtils() {
        player = new MediaPlayer();

        player.setOnErrorListener(onErrorListener);
        player.setOnPreparedListener(onPreparedListener);
        player.setOnCompletionListener(onCompletionListener);
    }

    public synchronized static VedioMediaPlayerUtils getMPU() {
        if (mediaPlayerUtils == null) {
            mediaPlayerUtils = new VedioMediaPlayerUtils();
        }
        return mediaPlayerUtils;
    }

    public void setDataSorce(String path, SurfaceHolder holder) {
        setDataSource(path, holder, true);
    }

    public void setDataSource(String path, SurfaceHolder holder, boolean aSaveHistory) {
        try {
            // Same path, same holder and already playing means only the display is reattached; any
            // other case, and every call with aSaveHistory false, resets and reloads.
            boolean lReturn = TextUtils.isEmpty(path) || holder == null;
            if(!lReturn){
                lReturn = aSaveHistory ? (path.equals(pathPrevious) && holder == holderPrevious) && isPlaying() : false;
            }
            pathPrevious = aSaveHistory ? path : null;
            holderPrevious = aSaveHistory ? holder : null;
            if(lReturn){
                if (holder != null) {
                    player.setDisplay(holder);
                }
            } else {
                // The tick is cancelled before reset because it reads getCurrentPosition; prepare
                // is synchronous and triggers onPrepared when it finishes, and a failure here is
                // only logged.
                seekBarHandler.removeCallbacksAndMessages(null);
                player.reset();
                isStopped = false;
                player.setDataSource(path);
                player.setDisplay(holder);
                player.prepare();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void startMP() {
        try {
            // start runs only when paused or stopped, but the tick and onPlaying fire on every
            // call. A stopped player is prepared again first.
            if (isStopped) {
                isStopped = false;
                // After stop the MediaPlayer must be prepared again before start.
                player.prepare();
            }
            if(!player.isPlaying()) {
                AudioManagerUtils.getInstance().registerObservedMediaPlayer(player);
                player.start();
            }
            seekBarHandler.sendEmptyMessage(0);
            if(zmpuLinister != null){
                zmpuLinister.onPlaying();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void stopMP() {
        try {
            player.stop();
            // Marks the player so that the next startMP prepares it before starting.
            isStopped = true;
            seekBarHandler.removeCallbacksAndMessages(null);
            if(zmpuLinister != null){
                zmpuLinister.onPauseOrStop();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void setSeeKBarVal(int progress) {
        try {
            // Position in ms, the same unit as the seek bar maximum set in onPrepared.
            player.seekTo(progress);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void pauseMP() {
        try {
            player.pause();
            seekBarHandler.removeCallbacksAndMessages(null);
            if(zmpuLinister != null){
                zmpuLinister.onPauseOrStop();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public interface ZMPULinister {
        void showTime(String currentPosition);
        void showPross(int currPos);
        void onPrepared(String formatCurrTime, int per_duration);
        void onPlaying();
        void onPauseOrStop();
        void onCompletion();
    }

    public void setZMPULinister(ZMPULinister skb) {
        this.zmpuLinister = skb;
    }

    public void destory() {
        // The tick is removed before release so it cannot read a released player; the listener
        // fields are cleared afterwards, but zmpuLinister is kept.
        AudioManagerUtils.getInstance().unRegisterObservedMediaPlayer();
        mediaPlayerUtils = null;
        seekBarHandler.removeCallbacksAndMessages(null);
        player.release();
        holderPrevious = null;
        pathPrevious = null;
        onPreparedListener = null;
        onErrorListener = null;
    }
}
