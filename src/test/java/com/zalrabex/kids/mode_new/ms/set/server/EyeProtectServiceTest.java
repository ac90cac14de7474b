package com.zalrabex.kids.mode_new.ms.set.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface;
import com.zalrabex.kids.mode_new.ms.set.LockScreenActivity;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;
import com.zalrabex.kids.mode_new.ms.set.SetScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Eye protection: the lock screen after the use time chosen in the settings, its countdown, the
 * parent's early unlock, and the use clock across pauses. The service's clock is the test's clock
 * (its package is instrumented, see robolectric.properties); its timer still ticks every real second,
 * and the tests wait for its ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectServiceTest {

    private IEyeProAidlInterface mService;
    private ActivityController<MainActivity> mMain;

    /** The main screen is in use after the parent chose 15 minutes in the settings. */
    @Before
    public void fifteenMinutesChosen() throws Exception {
        SetScreen.freshInstall();
        mService = SetScreen.provideEyeService();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.settle();
        mMain.pause();
        ActivityController<SetActivity> lSet = SetScreen.open();
        lSet.get().findViewById(R.id.set_system_eye_15).performClick();
        lSet.get().findViewById(R.id.iv_back).performClick();
        lSet.pause().stop().destroy();
        mMain.resume();
        TestServer.settle();
    }

    @After
    public void stopClock() throws Exception {
        mService.stopES();
    }

    /** Ticks of the service's timer so far: it logs a line each tick while it counts. */
    private static int ticks() {
        int lTicks = 0;
        for (ShadowLog.LogItem lItem : ShadowLog.getLogsForTag(EyeProtectService.TAG)) {
            if (lItem.msg.contains("每次使用=")) {
                lTicks++;
            }
        }
        return lTicks;
    }

    /**
     * Waits for two more ticks of the service's timer, which ticks every real second, so that one
     * has read the test clock as it is now.
     */
    private static void tick() throws Exception {
        int lTicks = ticks();
        TestServer.waitUntil(() -> ticks() >= lTicks + 2);
    }

    /**
     * The lock screen with TIME aTime the service has started by the next ticks, or null; the
     * other screens started are dropped.
     */
    private static Intent awaitLock(long aTime) throws Exception {
        tick();
        Intent lLock = null;
        Intent lIntent;
        while ((lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (lLock == null && lIntent.getComponent() != null && LockScreenActivity.class.getName().equals(lIntent.getComponent().getClassName())
                    && lIntent.getLongExtra("TIME", -1) == aTime) {
                lLock = lIntent;
            }
        }
        return lLock;
    }

    @Test
    public void afterTheUseTimeTheLockScreenCountsTheRestDownAndStaysUntilItIsOver() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        ActivityController<LockScreenActivity> lLock = Robolectric.buildActivity(LockScreenActivity.class, awaitLock(900)).setup();
        TextView lCountdown = (TextView) lLock.get().findViewById(R.id.tv1);
        assertEquals(" 15:00 ", lCountdown.getText().toString());
        assertTrue(lLock.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        lLock.newIntent(awaitLock(300));
        assertEquals(" 05:00 ", lCountdown.getText().toString());
        assertFalse(lLock.get().isFinishing());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        lLock.newIntent(awaitLock(0));
        assertTrue(lLock.get().isFinishing());
    }

    @Test
    public void theParentsPuzzleUnlocksEarly() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        LockScreenActivity lLock = Robolectric.buildActivity(LockScreenActivity.class, awaitLock(900)).setup().get();
        lLock.findViewById(R.id.iv_unlock).performClick();
        Dialog lPuzzle = ShadowDialog.getLatestDialog();
        String[] lFactors = ((TextView) lPuzzle.findViewById(R.id.tv_prodom)).getText().toString().split("x|=");
        int[] lKeys = {R.id.ivb0, R.id.ivb1, R.id.ivb2, R.id.ivb3, R.id.ivb4, R.id.ivb5, R.id.ivb6, R.id.ivb7, R.id.ivb8, R.id.ivb9};
        for (char lDigit : String.valueOf(Integer.parseInt(lFactors[0].trim()) * Integer.parseInt(lFactors[1].trim())).toCharArray()) {
            lPuzzle.findViewById(lKeys[lDigit - '0']).performClick();
        }
        assertTrue(lLock.isFinishing());

        // Back in use: after those of a tick under way while the puzzle was solved, no more lock
        // screens until the next 15 minutes are used.
        tick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertNull(awaitLock(900));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        assertNotNull(awaitLock(900));
    }

    @Test
    public void timeAwayFromTheMainScreenIsNotCountedAsUseNorCreditedTwice() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        mMain.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        mMain.resume();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        assertNull(awaitLock(900));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertNotNull(awaitLock(900));
    }
}
