/*
 * Drives the downloaded-cartoon player under Robolectric. CartoonActivityTest's helpers open a
 * card and download its episodes. Tapping the first tile leaves that episode in StaticObj.dataIng,
 * and its save path and app id go into the intent that starts the player. The shadowed MediaPlayer
 * reports a fixed duration and hands each new player to mPlayer, so playback state can be checked
 * directly. Robolectric never creates a real surface, so the surface callbacks are fired by hand
 * before any playback check.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.ChildMode;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The full-screen player of a downloaded cartoon (AnimationActivity), a manifest entry that no
 * screen starts: it is started here as the manifest allows, with the episode last tapped in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationActivityTest {

    /**
     * Set by the create listener to the last MediaPlayer the app built; it stays null until one is
     * created, so every check on it comes after the surface callbacks.
     */
    private MediaPlayer mPlayer;

    @Test
    public void theDownloadedEpisodePlaysFullScreenWithItsControls() throws Exception {
        // This test has no @Before of its own and runs the list flow itself, so it resets the
        // shared environment here.
        ChildMode.reset();
        // Every source reports 310000 ms with no preparation delay. 310000 ms is 310 s, or 5 min
        // 10 s, which is why the seek bar maximum is 310000 and the total time reads 05:10.
        ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(310000, 0));
        ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> mPlayer = aPlayer);
        CartoonActivity lList = new CartoonActivityTest().openCard(0);
        CartoonActivityTest.downloadAll(lList);
        // After this tap, StaticObj.dataIng holds the downloaded episode that the intent below
        // reads.
        CartoonActivityTest.tile(lList, 0).performClick();

        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), AnimationActivity.class)
                .putExtra("video_path", StaticObj.dataIng.getSavePath()).putExtra("mAppId", StaticObj.dataIng.getAppId());
        AnimationActivity lPlayer = ChildMode.start(AnimationActivity.class, lIntent);
        SurfaceView lVideo = (SurfaceView) lPlayer.findViewById(R.id.animation_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder lHolder = shadowOf(lVideo).getFakeSurfaceHolder();
        // The fake holder keeps the callbacks the activity registered but never calls them, so
        // each is told the surface exists. mPlayer is only read after this.
        for (SurfaceHolder.Callback lCallback : lHolder.getCallbacks()) {
            lCallback.surfaceCreated(lHolder);
        }
        // Runs pending work so the prepared player has started before isPlaying is read.
        ChildMode.settle();
        assertTrue(mPlayer.isPlaying());
        assertEquals(310000, ((SeekBar) lPlayer.findViewById(R.id.animation_seekbar)).getMax());
        assertEquals("05:10", ((TextView) lPlayer.findViewById(R.id.vedio_time_sum)).getText().toString());

        View lControls = lPlayer.findViewById(R.id.animation_relativeLayout);
        // The controls begin hidden and a tap on the video shows them. The play CheckBox then
        // alternates pause and resume on the same player.
        assertEquals(View.GONE, lControls.getVisibility());
        lVideo.performClick();
        assertEquals(View.VISIBLE, lControls.getVisibility());
        CheckBox lPlay = (CheckBox) lPlayer.findViewById(R.id.animation_button);
        lPlay.performClick();
        assertFalse(mPlayer.isPlaying());
        lPlay.performClick();
        assertTrue(mPlayer.isPlaying());
        // Stopped, the player prepares its episode again to play, each time; a start while
        // stopped is an error, as on a device.
        shadowOf(mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Two rounds show the stop-then-start cycle repeats, not just that it works once. Idling
        // the main looper runs queued work before isPlaying is checked.
        for (int i = 0; i < 2; i++) {
            VedioMediaPlayerUtils.getMPU().stopMP();
            VedioMediaPlayerUtils.getMPU().startMP();
            ShadowLooper.idleMainLooper();
            assertTrue(mPlayer.isPlaying());
        }

        // Firing completion, as at the end of the episode, must finish the player screen.
        shadowOf(mPlayer).invokeCompletionListener();
        assertTrue(lPlayer.isFinishing());
    }
}
