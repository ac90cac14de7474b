/*
 * Plays a looping background track while a client is bound, and lets that client start or pause it
 * through an AIDL binder. Binding creates and starts the player, and unbinding stops and releases
 * it. The binder acts on the same player field, so its calls only affect a live player between
 * bind and unbind. Destroying the service ends the whole process.
 */
package com.zalrabex.kids.mode_new.ms.core.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.aidl.IMusicAidlInterface;

public class BGMusicService extends Service {

    private MediaPlayer mp;

    @Override
    public IBinder onBind(Intent intent) {
        initMusic();
        // Each bind returns a fresh binder, but every binder drives the single shared player
        // created just above.
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopMusic();
        return super.onUnbind(intent);
    }

    private void initMusic() {
        try {
            mp = MediaPlayer.create(this, R.raw.ambient_birds);
            mp.setLooping(true);
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        System.exit(0);
    }

    private void stopMusic() {
        if (mp != null) {
            mp.stop();
            mp.release();
        }
    }

    public class MyBinder extends IMusicAidlInterface.Stub {
        @Override
        public void palyOrPause(boolean flage) {
            // Any exception, such as one thrown by a player that has already been released, is
            // ignored, and the call then has no effect.
            try {
                if (flage) {
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                } else {
                    if (mp.isPlaying()) {
                        mp.pause();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
