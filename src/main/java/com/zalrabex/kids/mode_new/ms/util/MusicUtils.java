/*
 * Keeps AIDL proxies to two bound services, background music and sound effects, in a lazily
 * created shared instance. The nOF methods bind or unbind these services through the application
 * context. Proxies arrive asynchronously in onServiceConnected, so a playSound made before binding
 * finishes is skipped. A playOrPauseBgsc made at that point fails silently inside its catch. The
 * audio-focus listener pauses background music when focus is lost for good, or lost with ducking
 * allowed.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.SystemUtil;

import com.zalrabex.kids.mode_new.ms.core.aidl.IMusicAidlInterface;
import com.zalrabex.kids.mode_new.ms.core.aidl.ISondAidlInterface;
import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.service.BGMusicService;
import com.zalrabex.kids.mode_new.ms.core.service.SoundService;

public class MusicUtils {
    public static final String TAG = MusicUtils.class.getName();
    private static MusicUtils mu;

    private MusicUtils() {

    }

    public static MusicUtils getMusicUtils() {
        if (mu == null) {
            mu = new MusicUtils();
        }
        return mu;
    }
    /**
     * Does nothing until the sound service has connected. A RemoteException from the service is
     * printed and not rethrown.
     */
    public void playSound(int id){
        if(ssc != null){
            try {
                ssc.playSound(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    private ISondAidlInterface ssc;

    public void setSsc(ISondAidlInterface ssc) {
        this.ssc = ssc;
    }

    /**
     * When resuming, first passes afChangeListener to SystemUtil.closeMusic, then tells the
     * service to play. Any Throwable is swallowed, including the one raised when bgsc is still
     * null.
     */
    public void playOrPauseBgsc(boolean isPlay) {
        if (isPlay) {
            SystemUtil.closeMusic(afChangeListener);
        }
        try {
            bgsc.palyOrPause(isPlay);
        } catch (Throwable e) {
        }
    }

    private IMusicAidlInterface bgsc;

    public void setBgsc(IMusicAidlInterface bgsc) {
        this.bgsc = bgsc;
    }

    private ServiceConnection connM;
    private ServiceConnection connS;


    /**
     * Passing true binds the service, creating connM on first use. Passing false unbinds and
     * clears both the proxy and connM, so the next true builds a fresh connection. Passing false
     * when nothing was bound does nothing, because of the connM guard.
     */
    public void nOFBGMusicService(boolean flage) {
        if (connM != null || flage) {
            Intent musicService = new Intent(App.getInstance(), BGMusicService.class);
            if (connM == null) {
                connM = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        setBgsc(IMusicAidlInterface.Stub.asInterface(service));
                    }
                };
            }
            if (flage) {
                App.getInstance().bindService(musicService, connM, Context.BIND_AUTO_CREATE);
            } else {
                App.getInstance().unbindService(connM);
                // Cleared right away, since onServiceDisconnected is not called for an unbind the
                // app itself makes.
                bgsc = null;
                connM = null;
            }
        }
    }

    /**
     * Same bind and unbind rules as nOFBGMusicService, applied to SoundService and connS.
     */
    public void nOFSoundService(boolean flage) {
        if (connS != null || flage) {
            Intent soundService = new Intent(App.getInstance(), SoundService.class);
            if (connS == null) {
                connS = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Runs when the service process dies, so playSound stops calling a dead
                        // binder until it reconnects.
                        setSsc(null);
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        setSsc(ISondAidlInterface.Stub.asInterface(service));
                    }
                };
            }
            if (flage) {
                App.getInstance().bindService(soundService, connS, Context.BIND_AUTO_CREATE);
            } else {
                App.getInstance().unbindService(connS);
                ssc = null;
                connS = null;
            }
        }
    }


    /**
     * A transient loss only logs. A permanent loss, or a loss with ducking allowed, pauses
     * background music instead of lowering its volume. Failures while pausing are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                LogUtil.i(TAG, "暂时失去焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                LogUtil.i(TAG, "获得了焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                LogUtil.i(TAG, "彻底失去焦点");
                if (bgsc != null) {
                    try {
                        bgsc.palyOrPause(false);
                    } catch (Exception e) {

                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                LogUtil.i(TAG, "暂时失去焦点，降低音量,,此处直接暂停");
                if (bgsc != null) {
                    try {
                        bgsc.palyOrPause(false);
                    } catch (Exception e) {

                    }
                }
            } else {
                LogUtil.i(TAG, "其它状态变化:" + focusChange);
            }
        }
    };
}
