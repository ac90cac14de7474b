/*
 * Plays one-shot sound effects by raw resource id for clients bound over an AIDL interface. Each
 * playSound call builds a new player through initMusic and attaches three listeners: one starts
 * playback on the prepared callback, and the other two release the player after completion or an
 * error. Only the most recent player is kept in the shared field, and unbinding stops that one if
 * it is still playing. Destroying the service exits the process.
 */
package com.zalrabex.kids.mode_new.ms.core.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import cn.zalrabex.baseframe.utils.InfoUtil;

import com.zalrabex.kids.mode_new.ms.core.aidl.ISondAidlInterface;

public class SoundService extends Service {


    private MediaPlayer mp;
    private MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    private MediaPlayer.OnErrorListener oel = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {

                mp.reset();
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false tells MediaPlayer the error was not handled, which lets it go on to
            // call the completion listener.
            return false;
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SoundContrl();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopMusic();
        return super.onUnbind(intent);
    }

    private void initMusic(int id) {
        try {
            // The previous player held in mp is overwritten without being released here, so only
            // its own completion or error listener frees it.
            mp = MediaPlayer.create(this, id);
            mp.setOnErrorListener(oel);
            mp.setOnCompletionListener(ocl);
            mp.setOnPreparedListener(preparedListener);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            InfoUtil.show("IllegalStateException");
        } catch (Exception e) {
            // MediaPlayer.create returns null when the resource cannot be played, so the next
            // setter throws NullPointerException, which this branch catches.
            InfoUtil.show("Exception");
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        System.exit(0);
    }

    private void stopMusic() {
        try {
            if (mp != null) {
                // A player already released by its completion listener throws when queried here,
                // and the catch absorbs that.
                if (mp.isPlaying()) {
                    mp.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public class SoundContrl extends ISondAidlInterface.Stub {
        @Override
        public void playSound(int id) {
            initMusic(id);
        }
    }

}
