/*
 * Plays the bundled logo video once and then opens the configured main activity. The player is
 * registered with AudioManagerUtils when prepared and unregistered on completion and on destroy.
 * Unless the "ignoreVideoStatus" extra is true, pausing stores the playback position and a restart
 * seeks back to it and resumes. Back presses are ignored, and the base context is wrapped so the
 * audio service comes from the application context.
 */
package com.zalrabex.kids.mode_new.ms.set;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.widget.VideoView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.util.AudioManagerUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;

public class LogoActivity extends BaseFragmentActivity {
  private VideoView videoView;
  /** 回前台的时候需要播放的位置。 */
  private int stopPosition;
  private boolean ignoreVideoStatus;

  @Override
  protected void onCreateAfter() {
    super.onCreateAfter();
    ignoreVideoStatus = getIntent().getBooleanExtra("ignoreVideoStatus", false);
    initTitleTransparent();
    initVideoView();
  }

  @Override
  protected int getLayoutID() {
    return R.layout.activity_logo;
  }

  private void initTitleTransparent() {
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
  }

  private void initVideoView() {
    videoView = (VideoView) findViewById(R.id.videoview);
    String lPath = "android.resource://" + getPackageName() + "/" + R.raw.logodonghua;// 视频路径
    // Draws the video surface above the rest of the window.
    videoView.setZOrderOnTop(true);
    videoView.setVideoPath(lPath);

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(MediaPlayer mp) {
        // The player is registered for audio handling before it starts.
        AudioManagerUtils.getInstance().registerObservedMediaPlayer(videoView);
        mp.start();
      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        AudioManagerUtils.getInstance().unRegisterObservedMediaPlayer();
        // Completion is the only path to the main activity; this activity finishes right after
        // starting it.
        jumpMainActivity();
      }
    });
  }

  private void jumpMainActivity() {
    startActivity(new Intent(this, App.getInstance().getConfigAdapter().getMainActivity()));
    finish();
  }

  @Override
  public void onBackPressed() {}

  @Override
  protected void attachBaseContext(Context newBase) {
    ContextWrapper contextWrapper = new ContextWrapper(newBase) {
      @Override
      public Object getSystemService(String name) {
        // Requests for the "audio" service go to the application context, so the AudioManager this
        // activity obtains is not bound to the activity's own context.
        return "audio".equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
      }
    };

    super.attachBaseContext(contextWrapper);
  }

  @Override
  protected void onChildrenPause() {
    super.onChildrenPause();
    if (!ignoreVideoStatus && videoView != null) {
      // With ignoreVideoStatus true, the video is neither paused here nor resumed in onRestart.
      stopPosition = videoView.getCurrentPosition();
      videoView.pause();
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (!ignoreVideoStatus && videoView != null) {
      videoView.seekTo(stopPosition);
      // The player is registered again before playback restarts.
      AudioManagerUtils.getInstance().registerObservedMediaPlayer(videoView);
      videoView.start();
    }
  }

  @Override
  protected void onChildrenResume() {
    super.onChildrenResume();
    if (MusicUtils.getMusicUtils() != null) {
      MusicUtils.getMusicUtils().playOrPauseBgsc(false);
    }
  }

  @Override
  protected void onChildrenDestroy() {
    super.onChildrenDestroy();
    AudioManagerUtils.getInstance().unRegisterObservedMediaPlayer();
    if (videoView != null) {
      // Listeners are cleared before suspending, so a late completion cannot launch the main
      // activity after destruction.
      videoView.setOnCompletionListener(null);
      videoView.setOnPreparedListener(null);
      videoView.suspend();
      videoView = null;
    }
  }
}
