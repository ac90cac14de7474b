package cn.zalrabex.baseframe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Process;
import android.provider.Settings;

import cn.zalrabex.baseframe.frame.FrameApp;

/**
 * Device id, manifest meta-data, app exit and audio focus.
 */
public class SystemUtil {

    private static final String TAG = "SystemUtil";

    /** Id of this device (Settings.Secure.ANDROID_ID). */
    public static String getOnlyFlag() {
        return Settings.Secure.getString(FrameApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Distribution channel name: meta-data "UMENG_CHANNEL". */
    public static String getUmengChannel() {
        return getMetaValue("UMENG_CHANNEL");
    }

    /** Distribution channel id: meta-data "UMENG_CHANNEL_ID". */
    public static String getUmengChannelID() {
        return getMetaValue("UMENG_CHANNEL_ID");
    }

    /** Value of an application meta-data entry as text, or null when absent. */
    public static String getMetaValue(String aKey) {
        FrameApp lApp = FrameApp.getInstance();
        try {
            ApplicationInfo lInfo = lApp.getPackageManager().getApplicationInfo(lApp.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object lValue = lInfo.metaData == null ? null : lInfo.metaData.get(aKey);
            return lValue == null ? null : String.valueOf(lValue);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /** Closes every screen of the app and ends its process. */
    public static void exit(Activity aActivity) {
        aActivity.finishAffinity();
        Process.killProcess(Process.myPid());
    }

    /** Takes the audio focus for this listener, so that other players stop. */
    public static void closeMusic(AudioManager.OnAudioFocusChangeListener aListener) {
        changeMusic(aListener, true);
    }

    /** true: takes the audio focus for the listener; false: gives it back. */
    @SuppressWarnings("deprecation")
    public static void changeMusic(AudioManager.OnAudioFocusChangeListener aListener, boolean aClose) {
        AudioManager lAudioManager = (AudioManager) FrameApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (aClose) {
            lAudioManager.requestAudioFocus(aListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            lAudioManager.abandonAudioFocus(aListener);
        }
    }
}
