/*
 * Wraps a single MediaPlayer in a lazily created singleton that toggles play, pause and stop for a
 * path. While playing, it reports elapsed time and a percentage every 500 ms to one ZMPULinister.
 * The displayed time can be scaled to an expected duration parsed from text such as "3:05".
 * setDataSource / setDataSorce are the entry points: a new path releases the old player, builds a
 * fresh one and prepares it asynchronously, and a repeated path toggles playback. startMP starts
 * the Handler ticker, pause, stop and errors cancel it, and destory releases the player and drops
 * the singleton so the next getMPU builds a new one.
 */
package com.zalrabex.kids.mode_new.ms.function.song;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zalrabex.baseframe.utils.LogUtil;

import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.AudioManagerUtils;

public class MediaPlayerUtils {

    public static final String TAG = MediaPlayerUtils.class.getName();

    private static MediaPlayerUtils mediaPlayerUtils;
    private ZMPULinister zmpuLinister;
    /**
     * This first instance has no listeners attached. The first call with a new path releases it
     * and replaces it through createPlayer.
     */
    private MediaPlayer player = new MediaPlayer();
    private String currPath;

    /**
     * State codes: -1 initial or destroyed, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
     * 5 stopped.
     */
    private int mPlayerState = -1;

    /**
     * Value in milliseconds; 0 turns off the scaling in updateShowTime.
     */
    private long mShowPlayTotalTime;//应该显示的总播放时间

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true after reset means MediaPlayer does not also call OnCompletion for
            // this error. The reset player is idle and plays nothing, so the ticker stops, the
            // listener is told, and the next call with the same path prepares again.
            mp.reset();
            mPlayerState = 0;
            currPath = null;
            seekBarHandler.removeCallbacksAndMessages(null);
            if (zmpuLinister != null) {
                zmpuLinister.onPauseOrStop();
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Only the current instance may mark itself prepared, which lets startMP begin once
            // the state leaves 1. The listener is notified in either case.
            if (mp == player) {
                mPlayerState = 2;
            }
            if (zmpuLinister != null) {
                zmpuLinister.onPrepared();
            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (zmpuLinister != null) {
                zmpuLinister.onCompletion();
            }
        }
    };

    /**
     * Each message reschedules itself after 500 ms, so the loop keeps running until
     * removeCallbacksAndMessages cancels it.
     */
    private Handler seekBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (zmpuLinister != null) {
                zmpuLinister.showPross((int) updateShowTime());
            }
            sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Returns 0 when no listener is set. Example: expected total 180000, player duration 182000
     * and position 91000 are within 5 s of each other, so the shown position becomes
     * 180000/182000*91000 = 90000. The percentage is 90000/182000*100 ≈ 49.45, which the ticker
     * casts to 49.
     */
    private double updateShowTime() {
        double lReturn = 0;
        if (zmpuLinister != null) {
            long lCurrentPosition = AppUtils.formatAudioTime(player.getCurrentPosition(), 0);
            long lTotalDuration = AppUtils.formatAudioTime(player.getDuration(), 1);
            if (lCurrentPosition > 0 && lTotalDuration > 0
                    && mShowPlayTotalTime > 0 && Math.abs(mShowPlayTotalTime - lTotalDuration) < 5 * 1000) {
                lCurrentPosition = (long) (((double) mShowPlayTotalTime / lTotalDuration) * lCurrentPosition);
            }
            zmpuLinister.showTime(AppUtils.toTime(lCurrentPosition));
            lReturn = ((double) lCurrentPosition / lTotalDuration) * 100;
        }
        return lReturn;
    }

    private void createPlayer() {
        player = new MediaPlayer();
        player.setOnErrorListener(onErrorListener);
        player.setOnPreparedListener(onPreparedListener);
        player.setOnCompletionListener(onCompletionListener);
        mPlayerState = 0;
    }

    /**
     * The lock prevents two threads from each creating an instance.
     */
    public static synchronized MediaPlayerUtils getMPU() {
        return mediaPlayerUtils == null ? (mediaPlayerUtils = new MediaPlayerUtils()) : mediaPlayerUtils;
    }

    /**
     * Accepts "m:s" or "h:m:s". "3:05" gives 5*1000 + 3*60000 = 185000 ms, and "1:02:03" gives
     * 3723000 ms. Other field counts give 0, as do a parse failure or a null argument, whose
     * exception is caught.
     */
    public void setDataSource(String path, String aDuration) {
        long lTimeTmp = 0;
        try {
            String[] lTimes = aDuration.split(":");
            if (lTimes.length == 2 || lTimes.length == 3) {
                lTimeTmp += Integer.parseInt(lTimes[lTimes.length - 1].trim()) * 1000;
                lTimeTmp += Integer.parseInt(lTimes[lTimes.length - 2].trim()) * 60 * 1000;
                if (lTimes.length == 3) {
                    lTimeTmp += Integer.parseInt(lTimes[0].trim()) * 60 * 60 * 1000;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            lTimeTmp = 0;
        }
        mShowPlayTotalTime = lTimeTmp;

        setDataSorce(path);
    }

    public void setDataSorce(String path) {
        // Clears the ticker before either branch, so the startMP that follows runs a single loop.
        seekBarHandler.removeCallbacksAndMessages(null);
        // A repeated path toggles: playing pauses, preparing stops, and anything else starts.
        if (TextUtils.equals(path, currPath)) {
            if (player.isPlaying()) {
                pauseMP();
            } else if (mPlayerState == 1) {
                stopMP();
            } else {
                startMP();
            }
        } else {
            try {
                // Stops the old player only if it is playing or still preparing, then releases it
                // before a fresh one is created.
                if (player.isPlaying() || mPlayerState == 1) {
                    player.stop();
                }
                player.release();
                currPath = null;
                createPlayer();
                if (zmpuLinister != null) {
                    zmpuLinister.showTime(AppUtils.toTime(0));
                }
                player.setDataSource(path);
                mPlayerState = 1;
                player.prepareAsync();
                // currPath names the new path only after prepareAsync succeeds. On an exception
                // after the old player's release, no path is kept.
                currPath = path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void startMP() {
        try {
            // Starts only if not already playing and not still preparing. The ticker and onPlaying
            // still run when the start is skipped.
            if (!player.isPlaying() && mPlayerState != 1) {
                AudioManagerUtils.getInstance().registerObservedMediaPlayer(player);
                player.start();
                mPlayerState = 3;
            }
            seekBarHandler.sendEmptyMessage(0);
            if (zmpuLinister != null) {
                zmpuLinister.onPlaying();
            }
        } catch (Exception e) {
        }
    }

    public boolean isPlaying() {
        // A player that is still preparing counts as playing.
        return player.isPlaying() || mPlayerState == 1;
    }

    public boolean isSamePath(String path) {
        return TextUtils.equals(path, currPath);
    }

    /**
     * True if either argument matches the current path.
     */
    public boolean isSamePath(String path, String url) {
        return TextUtils.equals(path, currPath) || TextUtils.equals(url, currPath);
    }

    /**
     * Clearing currPath means the next call with the same path releases this player and prepares
     * again instead of resuming.
     */
    public void stopMP() {
        try {
            mPlayerState = 5;
            player.stop();
            seekBarHandler.removeCallbacksAndMessages(null);
            if (zmpuLinister != null) {
                zmpuLinister.onPauseOrStop();
            }
            currPath = null;
        } catch (Exception e) {
        }
    }

    /**
     * currPath is kept, so the next call with the same path reaches startMP and resumes from state
     * 4.
     */
    public void pauseMP() {
        try {
            mPlayerState = 4;
            player.pause();
            seekBarHandler.removeCallbacksAndMessages(null);
            if (zmpuLinister != null) {
                zmpuLinister.onPauseOrStop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps 0–100 onto the duration: 25 on a 200000 ms track seeks to 50000. A failure shows 0 as
     * the time.
     */
    public void setSeeKBarVal(int progress) {
        double d = (double) progress / 100;
        try{
            player.seekTo((int) (d * player.getDuration()));
            updateShowTime();
        }catch (Exception e){
            if (zmpuLinister != null) {
                zmpuLinister.showTime(AppUtils.toTime(0));
            }
        }

    }

    public void setZMPULinister(ZMPULinister skb) {
        zmpuLinister = skb;
    }

    public interface ZMPULinister {
        void showTime(String time);

        void showPross(int pross);

        void onCompletion();

        void onPlaying();

        void onPauseOrStop();

        void onPrepared();
    }

    /**
     * Releases the player and clears the singleton, so this instance must not be reused. getMPU
     * returns a new instance afterwards.
     */
    public void destory() {
        mPlayerState = -1;
        AudioManagerUtils.getInstance().unRegisterObservedMediaPlayer();
        mediaPlayerUtils = null;
        seekBarHandler.removeCallbacksAndMessages(null);
        player.release();
    }

}
