/*
 * Wraps one MediaPlayer behind a lazily created shared instance that plays audio from a path and
 * reports prepare, play, pause or stop, and completion events to one optional listener.
 * setDataSorce must come first: it discards any old player, loads the path, and prepares it either
 * synchronously or asynchronously. startMP then plays only once preparation is known to be done.
 * The listener callbacks keep the isPrepared flag in step with the player. startMP registers the
 * player with AudioManagerUtils, and destory unregisters it before clearing the shared instance.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import android.media.MediaPlayer;

import com.zalrabex.kids.mode_new.ms.util.AudioManagerUtils;

public class PaintMediaPlayerUtils {
    private static PaintMediaPlayerUtils mediaPlayerUtils;
    private ZMPULinister zmpuLinister;
    private MediaPlayer player;
    private boolean isPrepared = false;
    private boolean needAsync;

    /**
     * Releases any current player and leaves a fresh, unprepared one in its place.
     */
    public void newPlayer() {
        ReleasePlayer();
        player = new MediaPlayer();
        isPrepared = false;
    }


    /**
     * The method is synchronized, so concurrent first calls create only one instance; destory
     * nulls the instance, so the next call builds a new one.
     */
    public static synchronized PaintMediaPlayerUtils getMPU() {
        if (mediaPlayerUtils == null) {
            mediaPlayerUtils = new PaintMediaPlayerUtils();
        }
        return mediaPlayerUtils;
    }

    public void setDataSorce(String path, boolean needAsync) {

        try {
            newPlayer();
            player.setDataSource(path);
            if (needAsync) {
                player.prepareAsync();
            } else {
                // The synchronous prepare finishes before the prepared listener is attached below,
                // so isPrepared stays false; startMP lets this case through with its needAsync
                // check instead.
                player.prepare();
            }
            player.setOnPreparedListener(onPreparedListener);
            player.setOnErrorListener(onErrorListener);
            player.setOnCompletionListener(onCompletionListener);
            // This is reached only if no exception was thrown, so after a failed load needAsync
            // keeps its previous value.
            this.needAsync = needAsync;
        } catch (Exception e) {
        }
    }

    public void startMP() {
        try {
            if (player != null) {
                // For example, with needAsync false playback starts at once; with needAsync true
                // it starts only after onPrepared has set isPrepared, and otherwise the call does
                // nothing.
                if (!needAsync || isPrepared) {
                    AudioManagerUtils.getInstance().registerObservedMediaPlayer(player);
                    player.start();
                    if (zmpuLinister != null) {
                        zmpuLinister.onPlaying();
                    }
                }
            }
        } catch (IllegalStateException e) {
        }
    }


    public void stopMP() {
        try {
            if (player != null) {
                player.stop();
            }
            // The listener is told about the stop even when there is no player.
            if (zmpuLinister != null) {
                zmpuLinister.onPauseOrStop();
            }
        } catch (IllegalStateException e) {
        }
    }

    public void pauseMP() {
        try {
            if (player != null) {
                player.pause();
            }
            if (zmpuLinister != null) {
                zmpuLinister.onPauseOrStop();
            }
        } catch (IllegalStateException e) {
        }
    }

    public void setZMPULinister(ZMPULinister skb) {
        zmpuLinister = skb;
    }

    public void destory() {
        AudioManagerUtils.getInstance().unRegisterObservedMediaPlayer();
        // The shared instance is cleared before the release, so later getMPU calls get a new
        // object while this one's player is freed.
        mediaPlayerUtils = null;
        ReleasePlayer();
    }

    private void ReleasePlayer() {
        if (player != null) {
            // A player still preparing, or reset after an error, cannot stop; it is reset anyway.
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.reset();
            player.release();
            player = null;
        }
    }


    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.reset();
            isPrepared = false;
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            isPrepared = true;
            if (zmpuLinister != null) {
                zmpuLinister.onPrepared();
            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (zmpuLinister != null) {
                zmpuLinister.onCompletion(mp.getDuration());
            }
            // After completion an async source will not play again through startMP until
            // setDataSorce prepares it anew.
            isPrepared = false;
        }
    };

    public interface ZMPULinister {
        void onPrepared();

        void onPlaying();

        void onPauseOrStop();

        void onCompletion(long duration);
    }

}
