/*
 * Tests the settings system tab. The age and eye-protection time radio buttons and the music
 * checkbox are applied to AppUseInfo, reported through SetScreen.statistics, and kept for a new
 * SetActivity. The chosen age also filters the content lists. Each test gets an eye service from
 * SetScreen.provideEyeService and stops it afterwards. The last test simulates the service's
 * process restarting and reads what EyeProtectService logs when it reconnects.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;
import com.zalrabex.kids.mode_new.ms.set.SetScreen;
import com.zalrabex.kids.mode_new.ms.set.server.EyeProtectService;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The system page: age, eye-protection time and background music.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemFragmentTest {

    private IEyeProAidlInterface mEyeService;

    @Before
    public void freshInstall() throws Exception {
        SetScreen.freshInstall();
        mEyeService = SetScreen.provideEyeService();
    }

    @After
    public void stopEyeClock() throws Exception {
        // Stops the eye service's clock so it does not run on into the next test.
        mEyeService.stopES();
    }

    private static boolean checked(SetActivity aSet, int aId) {
        // CompoundButton covers both the radio buttons and the music checkbox.
        return ((CompoundButton) aSet.findViewById(aId)).isChecked();
    }

    @Test
    public void choicesAreAppliedReportedKeptAndTheAgeFiltersTheLists() throws Exception {
        ShadowApplication lApp = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<SetActivity> lController = SetScreen.open();
        SetActivity lSet = lController.get();
        // The defaults are age 2, eye time off and music on.
        assertTrue(checked(lSet, R.id.set_system_age_2) && checked(lSet, R.id.set_system_eye_0) && checked(lSet, R.id.set_system_music_cb));

        lSet.findViewById(R.id.set_system_age_4).performClick();
        lSet.findViewById(R.id.set_system_eye_15).performClick();
        // Choosing 15 minutes binds one service connection, and going back to off unbinds it.
        assertEquals(1, lApp.getBoundServiceConnections().size());
        lSet.findViewById(R.id.set_system_eye_0).performClick();
        assertEquals(1, lApp.getUnboundServiceConnections().size());
        lSet.findViewById(R.id.set_system_eye_30).performClick();
        lSet.findViewById(R.id.set_system_music_cb).performClick();
        assertEquals(4, AppUseInfo.getAge());
        assertEquals(30, AppUseInfo.getTime());
        assertFalse(AppUseInfo.getMusicFlag());
        String[] lReports = {"1025-3", "1026-1", "1026-0", "1026-2", "1024-0"};
        // containsAll means all five reports must be among those recorded, in any order and with
        // others allowed.
        assertTrue(SetScreen.statistics(lReports).containsAll(Arrays.asList(lReports)));

        // Destroys the first activity so the second one has to read back what was stored.
        lController.pause().stop().destroy();
        SetActivity lAgain = SetScreen.open().get();
        assertTrue(checked(lAgain, R.id.set_system_age_4) && checked(lAgain, R.id.set_system_eye_30));
        assertFalse(checked(lAgain, R.id.set_system_music_cb));

        SetScreen.tab(lAgain, R.id.set_menu_rb_con);
        lAgain.findViewById(R.id.rb_2).performClick();
        TestServer.settle();
        // Of the four cartoon cards two are for four-year-olds.
        assertEquals(2, ((RecyclerView) lAgain.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void theEyeTimeALoginBringsIsShownAndCanBeChosenAgain() throws Exception {
        // Stores 30 before the page opens, so it starts with 30 checked.
        AppUseInfo.putTime(30);
        SetActivity lSet = SetScreen.open().get();
        assertTrue(checked(lSet, R.id.set_system_eye_30));
        // The login screen closes before the account's time (off) arrives; the page shows it when shown again.
        SetScreen.logIn(lSet);
        // Leaving the tab and coming back makes the page show the off time the login brought.
        SetScreen.tab(lSet, R.id.set_menu_rb_help);
        SetScreen.tab(lSet, R.id.set_menu_rb_sys);
        assertTrue(checked(lSet, R.id.set_system_eye_0));

        // Picking 30 again after the login's off value is stored once more.
        lSet.findViewById(R.id.set_system_eye_30).performClick();
        assertEquals(30, AppUseInfo.getTime());
    }

    @Test
    public void theEyeServiceStartedAgainGetsTheTimeAndStateLastGiven() throws Exception {
        // The service starts with 15 minutes, and the settings page then changes it to 30 while
        // MainActivity is paused.
        AppUseInfo.putTime(15);
        ActivityController<MainActivity> lMain = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.settle();
        lMain.pause();
        SetScreen.open().get().findViewById(R.id.set_system_eye_30).performClick();
        // The service's process ends and the system starts it again for the same connection.
        ServiceConnection lConnection = ReflectionHelpers.getField(EyeProUtils.getEpu(), "connS");
        ComponentName lName = new ComponentName(RuntimeEnvironment.getApplication(), EyeProtectService.class);
        lConnection.onServiceDisconnected(lName);
        // The old service is stopped and a new one provided, as after a restart.
        mEyeService.stopES();
        mEyeService = SetScreen.provideEyeService();
        // Clearing the log first means only messages from the reconnection are checked.
        ShadowLog.clear();
        lConnection.onServiceConnected(lName, mEyeService.asBinder());
        StringBuilder lLog = new StringBuilder();
        for (ShadowLog.LogItem lItem : ShadowLog.getLogsForTag(EyeProtectService.TAG)) {
            lLog.append(lItem.msg).append('\n');
        }
        // 1800 is the 30-minute choice in seconds (30 × 60), and flage =false must also be logged,
        // so the new service gets the last time and state given.
        assertTrue(lLog.toString(), lLog.indexOf("once = 1800,") >= 0 && lLog.indexOf("flage =false") >= 0);
    }
}
