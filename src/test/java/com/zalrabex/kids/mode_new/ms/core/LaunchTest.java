/*
 * Tests the first screens of a launch. OK on ResponseActivity finishes it and starts LogoActivity,
 * and the end of the logo video starts MainActivity. The checkbox_hint choice decides whether a
 * later ResponseActivity moves on to the logo by itself. Each screen is built by hand from the
 * intent the one before started, read off the application's queue of started activities.
 */
package com.zalrabex.kids.mode_new.ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.VideoView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.set.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: consent screen, logo video, main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Each call takes one intent off the queue and returns null once the queue is empty, and the
     * assertNull checks rely on that.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void okLeadsThroughTheLogoVideoToTheMainScreen() {
        ResponseActivity lResponse = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        lResponse.findViewById(R.id.tv_ok).performClick();
        Intent lLogoIntent = nextStarted();
        assertEquals(LogoActivity.class.getName(), lLogoIntent.getComponent().getClassName());
        assertTrue(lResponse.isFinishing());

        LogoActivity lLogo = Robolectric.buildActivity(LogoActivity.class, lLogoIntent).setup().get();
        VideoView lVideo = (VideoView) lLogo.findViewById(R.id.videoview);
        // Robolectric plays no video, so the completion listener is called by hand; passing null
        // works only while the listener does not use its argument.
        shadowOf(lVideo).getOnCompletionListener().onCompletion(null);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lLogo.isFinishing());
    }

    @Test
    public void nextTimeCheckedSkipsTheConsentScreenOnTheNextLaunch() {
        ResponseActivity lFirst = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        ((CheckBox) lFirst.findViewById(R.id.checkbox_hint)).setChecked(true);
        lFirst.findViewById(R.id.tv_ok).performClick();
        // The logo intent of the first screen is taken off the queue, so the next read sees only
        // what the second screen starts.
        nextStarted();

        ResponseActivity lSecond = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        // The second screen starts LogoActivity during setup and finishes without a tap, because
        // the checked box was stored by the first one.
        assertEquals(LogoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lSecond.isFinishing());
    }

    @Test
    public void withoutNextTimeTheConsentScreenStays() {
        Robolectric.buildActivity(ResponseActivity.class).setup().get().findViewById(R.id.tv_ok).performClick();
        nextStarted();
        Robolectric.buildActivity(ResponseActivity.class).setup();
        // Without the box checked, the second screen starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void cancelLeavesTheApp() {
        ResponseActivity lResponse = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        lResponse.findViewById(R.id.tv_cancel).performClick();
        assertTrue(lResponse.isFinishing());
        assertNull(nextStarted());
    }
}
