/*
 * Robolectric tests of SetActivity, driven through SetScreen. Before each test, freshInstall gives
 * the device a new id and drops the singletons the app keeps. The tests switch tabs and check
 * which fragments are visible, log in through HWLoginActivity and out through a confirmation
 * dialog, and ask the server directly with SetScreen.post to see what it holds for a session. One
 * test binds a real EyeProtectService and stops its clock in a finally block.
 */
package com.zalrabex.kids.mode_new.ms.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;

import com.zalrabex.kids.mode_new.ms.set.fragment.AboutFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.BudgetFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.ContextFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.FeedbackFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.HelpFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.SystemFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;


import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: its six tabs, Back, login and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Before
    public void freshInstall() throws Exception {
        SetScreen.freshInstall();
    }

    /** The fragments of the screen that are visible now, by class. */
    private static List<Class<?>> shown(SetActivity aSet) {
        // Only fragments that are visible count, so a page that was hidden but not removed is left
        // out.
        List<Class<?>> lShown = new ArrayList<>();
        for (Fragment lFragment : aSet.getSupportFragmentManager().getFragments()) {
            // The support FragmentManager can list null entries, so these are skipped.
            if (lFragment != null && lFragment.isVisible()) {
                lShown.add(lFragment.getClass());
            }
        }
        return lShown;
    }

    @Test
    public void eachTabShowsItsPageAloneAndBackCloses() throws Exception {
        SetActivity lSet = SetScreen.open().get();
        // The screen opens on the system page.
        assertEquals(SystemFragment.class, shown(lSet).get(0));
        // lTabs and lPages are parallel arrays: tab i must show page i alone. The system tab comes
        // last, so the loop ends back on the first page shown.
        int[] lTabs = {R.id.set_menu_rb_con, R.id.set_menu_rb_budget, R.id.set_menu_rb_feed, R.id.set_menu_rb_help,
                R.id.set_menu_rb_about, R.id.set_menu_rb_sys};
        Class<?>[] lPages = {ContextFragment.class, BudgetFragment.class, FeedbackFragment.class, HelpFragment.class,
                AboutFragment.class, SystemFragment.class};
        for (int i = 0; i < lTabs.length; i++) {
            SetScreen.tab(lSet, lTabs[i]);
            assertEquals(1, shown(lSet).size());
            assertEquals(lPages[i], shown(lSet).get(0));
        }
        lSet.findViewById(R.id.iv_back).performClick();
        assertTrue(lSet.isFinishing());
    }

    @Test
    public void helpAndAboutShowTheirText() throws Exception {
        SetActivity lSet = SetScreen.open().get();
        SetScreen.tab(lSet, R.id.set_menu_rb_help);
        assertEquals(lSet.getString(R.string.set_help_text), text(lSet));
        SetScreen.tab(lSet, R.id.set_menu_rb_about);
        assertEquals(lSet.getString(R.string.set_about_text), text(lSet));
    }

    @Test
    public void loginStoresTheUserAndSyncsTheEyeTimeAndLogoutEndsTheSession() throws Exception {
        // A local eye time of 30 is set before login. After login it is 0, the account's value on
        // the server.
        AppUseInfo.putTime(30);
        SetActivity lSet = SetScreen.open().get();
        TextView lButton = (TextView) lSet.findViewById(R.id.iv_logonout);

        HWLoginActivity lLogin = SetScreen.logIn(lSet);
        // The login screen finishes with result code 100, which logIn passes back to SetActivity.
        assertEquals(100, shadowOf(lLogin).getResultCode());
        assertTrue(lLogin.isFinishing());
        String lSession = UserManager.getInstance().getUserInfo().getSession_key();
        assertNotNull(lSession);
        assertEquals(lSet.getString(R.string.btn_tuihcudenlgu), lButton.getText().toString());
        assertEquals(0, AppUseInfo.getTime()); // the account's time on the server: off
        // The server is asked directly with the new session. After logout, the same session must
        // give FLAG_NOT_SIGNED_IN.
        assertTrue(SetScreen.post("user/consumer_protection", lSession).contains("\"flag\":1"));

        SetScreen.tapLogInOut(lSet);
        // Logout waits for the confirmation dialog. settle() lets the logout request finish before
        // the user is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        TestServer.settle();
        assertNull(UserManager.getInstance().getUserInfo());
        assertEquals(lSet.getString(R.string.btn_denglu), lButton.getText().toString());
        assertTrue(SetScreen.post("user/consumer_protection", lSession).contains("\"flag\":" + ContentServer.FLAG_NOT_SIGNED_IN));
    }

    @Test
    public void theAccountsEyeTimeIsAppliedAtTheNextLogin() throws Exception {
        // The real service is bound for the whole test. The finally block stops its clock even
        // when an assertion fails.
        IEyeProAidlInterface lService = SetScreen.provideEyeService();
        try {
            SetActivity lSet = SetScreen.open().get();
            SetScreen.logIn(lSet);
            // The time of 45 is stored on the server while signed in. The logout and second login
            // then show it is applied at login.
            SetScreen.post("user/eye_set", UserManager.getInstance().getUserInfo().getSession_key(), "each_usage_time=45");
            SetScreen.tapLogInOut(lSet);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
            TestServer.settle();

            SetScreen.logIn(lSet);
            assertEquals(45, AppUseInfo.getTime());
            // After two logins there is still just one bound connection to the eye service.
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        } finally {
            lService.stopES();
        }
    }

    @Test
    public void aLoginTheServerDoesNotAnswerShowsTheRetryPrompt() throws Exception {
        SetActivity lSet = SetScreen.open().get();
        // The server is stopped only around the login, and the finally block starts it again
        // whatever happens.
        ContentServer lServer = TestServer.start();
        lServer.stop();
        HWLoginActivity lLogin;
        try {
            lLogin = SetScreen.logIn(lSet);
        } finally {
            lServer.start();
        }
        // The login screen still closes, a retry toast shows, and the user stays signed out with
        // the button still reading login.
        assertTrue(lLogin.isFinishing());
        assertEquals(lSet.getString(R.string.frame_info_retry), ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getUserInfo());
        assertEquals(lSet.getString(R.string.btn_denglu), ((TextView) lSet.findViewById(R.id.iv_logonout)).getText().toString());
    }

    /** The text of the page that is visible now. */
    private static String text(SetActivity aSet) {
        // Returns the text of the first visible fragment, or null when no fragment is visible.
        for (Fragment lFragment : aSet.getSupportFragmentManager().getFragments()) {
            if (lFragment.isVisible()) {
                return ((TextView) lFragment.getView().findViewById(R.id.set_text_tv)).getText().toString();
            }
        }
        return null;
    }
}
