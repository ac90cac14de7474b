/*
 * Pauses or resumes one registered media object as audio focus changes. A single instance holds a
 * focus listener and the object being watched. registerObservedMediaPlayer stores the object and
 * passes the listener to SystemUtil.closeMusic. The listener then calls the private play or pause
 * helpers, which act only on a MediaPlayer or a MediaController.MediaPlayerControl.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.MediaController;

import cn.zalrabex.baseframe.utils.SystemUtil;

/**
 * 音频管理工具类
 */

public class AudioManagerUtils {
    private static AudioManagerUtils mAudioManagerUtils = null;

    private AudioManagerUtils() {

    }

    public static AudioManagerUtils getInstance() {
        // Locks on the class so that concurrent first calls cannot create two instances.
        synchronized (AudioManagerUtils.class) {
            if (null == mAudioManagerUtils)
                mAudioManagerUtils = new AudioManagerUtils();
        }
        return mAudioManagerUtils;
    }

    /**
     * Gaining focus resumes playback. A full loss, or a transient loss that allows ducking, pauses
     * playback. A plain transient loss is only logged, so playback continues.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { // 短暂失去焦点
                System.out.println("暂时失去焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) { // 获得焦点
                System.out.println("获得了焦点");
                ObservedPlay();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) { // 彻底失去焦点
                System.out.println("彻底失去焦点");
                ObservedPause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) { // 暂时失去焦点，
                System.out.println("暂时失去焦点，降低音量,,此处直接暂停");
                ObservedPause();
            } else {
                System.out.println("其它状态变化:" + focusChange);
            }
        }
    };

    /**
     * Holds only the most recently registered object, so a new registration replaces the old one.
     */
    private Object ObservedObject;

    /**
     * 注册需要被监听的MediaPlayer
     *
     * @param ObservedMediaPlayer
     */
    public void registerObservedMediaPlayer(Object ObservedMediaPlayer) {
        // The object is stored before the listener is handed on, so a focus change delivered to
        // the listener acts on this object.
        ObservedObject = ObservedMediaPlayer;
        SystemUtil.closeMusic(afChangeListener);
    }

    /**
     * 取消对于MediaPlayer的监听
     */
    public void unRegisterObservedMediaPlayer() {
        ObservedObject = null;
    }

    /** 播放 */
    private void ObservedPlay() {
        if (ObservedObject == null)
            return;
        // MediaPlayer is checked first. Objects of any other type, and a null reference after
        // unregistering, are ignored.
        if (ObservedObject instanceof MediaPlayer) {
            MediaPlayer mp = (MediaPlayer) ObservedObject;
            // Starts playback only when it is not already playing, so repeated focus gains have no
            // extra effect.
            if (!mp.isPlaying()) {
                mp.start();
            }
        } else if (ObservedObject instanceof MediaController.MediaPlayerControl) {
            MediaController.MediaPlayerControl mMediaPlayerControl = (MediaController.MediaPlayerControl) ObservedObject;
            if (!mMediaPlayerControl.isPlaying()) {
                mMediaPlayerControl.start();
            }
        }
    }

    /** 暂停 */
    private void ObservedPause() {
        if (ObservedObject == null)
            return;
        if (ObservedObject instanceof MediaPlayer) {
            MediaPlayer mp = (MediaPlayer) ObservedObject;
            // Pauses only when playback is active, which avoids calling pause on an object that is
            // not playing.
            if (mp.isPlaying()) {
                mp.pause();
            }
        } else if (ObservedObject instanceof MediaController.MediaPlayerControl) {
            MediaController.MediaPlayerControl mMediaPlayerControl = (MediaController.MediaPlayerControl) ObservedObject;
            if (mMediaPlayerControl.isPlaying()) {
                mMediaPlayerControl.pause();
            }
        }
    }
}
