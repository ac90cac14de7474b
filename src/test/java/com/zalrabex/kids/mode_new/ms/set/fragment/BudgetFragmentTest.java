/*
 * Drives the settings screen's budget tab as a parent would, through its checkbox, its numeric
 * keypad dialog and its explain dialog. Each test starts from a fresh install with a new
 * SetActivity. The two signed-in tests log in and switch to the budget tab first. The signed-out
 * test only switches tabs, so it checks that input is refused. Saved limits are checked three
 * ways: from the page's text views, from the server's consumer_protection reply, and from a second
 * SetActivity. So a value must survive leaving the tab, not just appear on screen.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.user.UserManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;
import com.zalrabex.kids.mode_new.ms.set.SetScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The budget page: consumer protection of the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetFragmentTest {

    /**
     * KEYS[d] is the button for digit d, which is how enter() indexes it with lDigit - '0'. For
     * example '7' - '0' = 7 picks item_7. The order must stay 0 to 9, and a non-digit character in
     * the typed string would index outside the array.
     */
    private static final int[] KEYS = {R.id.dialog_input_num_layout_item_0, R.id.dialog_input_num_layout_item_1,
            R.id.dialog_input_num_layout_item_2, R.id.dialog_input_num_layout_item_3, R.id.dialog_input_num_layout_item_4,
            R.id.dialog_input_num_layout_item_5, R.id.dialog_input_num_layout_item_6, R.id.dialog_input_num_layout_item_7,
            R.id.dialog_input_num_layout_item_8, R.id.dialog_input_num_layout_item_9};

    private SetActivity mSet;

    /**
     * Runs before each test so every test gets the state freshInstall leaves and its own
     * SetActivity, with no sign-in carried over.
     */
    @Before
    public void freshInstall() throws Exception {
        SetScreen.freshInstall();
        mSet = SetScreen.open().get();
    }

    /**
     * Logs in before opening the tab, so the page is built for a signed-in account.
     */
    private void signInOnTheBudgetPage() throws Exception {
        SetScreen.logIn(mSet);
        SetScreen.tab(mSet, R.id.set_menu_rb_budget);
    }

    private String text(int aId) {
        return ((TextView) mSet.findViewById(aId)).getText().toString();
    }

    /** Opens the keypad of the field frame aFrame (unless one is open), clears it, types aDigits and confirms. */
    private void enter(int aFrame, String aDigits) {
        // If this click opens no new keypad, getLatestDialog returns the one already showing, such
        // as the day keypad that ok() brought up.
        mSet.findViewById(aFrame).performClick();
        Dialog lKeypad = ShadowDialog.getLatestDialog();
        // Clearing first means the digits replace the field's value instead of being added to it.
        lKeypad.findViewById(R.id.dialog_input_num_layout_result_clear_iv).performClick();
        for (char lDigit : aDigits.toCharArray()) {
            lKeypad.findViewById(KEYS[lDigit - '0']).performClick();
        }
        lKeypad.findViewById(R.id.dialog_input_num_layout_ok_tv).performClick();
        // Lets the work posted by OK run, such as the toast or the next dialog, before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Answers OK to the explain dialog that is showing. */
    private static void ok() {
        // Relies on the explain dialog being the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void limitsAreEditedAndSavedWhenThePageIsLeft() throws Exception {
        signInOnTheBudgetPage();
        assertFalse(((CheckBox) mSet.findViewById(R.id.set_fragment_budget_check_bax)).isChecked());
        // The box starts unchecked, so this click turns consumer protection on.
        mSet.findViewById(R.id.set_fragment_budget_check_bax).performClick();

        // Typing 250 for the coin limit raises the overrun toast, and the field ends at 100, as
        // the later assertion shows.
        enter(R.id.set_fragment_coin_frame, "250");
        assertEquals(mSet.getString(R.string.set_budget_coin_overrun), ShadowToast.getTextOfLatestToast());
        ok(); // the daily budget must be set too: its keypad opens
        enter(R.id.set_fragment_day_frame, "30");
        assertEquals("100", text(R.id.set_fragment_coin_tv));
        assertEquals("30", text(R.id.set_fragment_day_tv));

        // Leaving the tab is what saves the limits, so the server is queried only after the
        // switch, using the account's session key.
        SetScreen.tab(mSet, R.id.set_menu_rb_help);
        JSONObject lSaved = JSON.parseObject(SetScreen.post("user/consumer_protection", UserManager.getInstance().getUserInfo().getSession_key()))
                .getJSONObject("data").getJSONObject("consumer_protection");
        assertEquals(1, lSaved.getIntValue("allow_child_buy"));
        assertEquals(100, lSaved.getIntValue("payment_sinocoin_limit"));
        assertEquals(30, lSaved.getIntValue("payment_cycle_day"));
        // The cached user info changes as well as the server's record.
        assertEquals(1, UserManager.getInstance().getUserInfo().getAllow_child_buy());

        // A second activity reads the saved values back, proving they were stored and not just
        // left on the first page.
        SetActivity lAgain = SetScreen.open().get();
        SetScreen.tab(lAgain, R.id.set_menu_rb_budget);
        assertTrue(((CheckBox) lAgain.findViewById(R.id.set_fragment_budget_check_bax)).isChecked());
        assertEquals("100", ((TextView) lAgain.findViewById(R.id.set_fragment_coin_tv)).getText().toString());
        assertEquals("30", ((TextView) lAgain.findViewById(R.id.set_fragment_day_tv)).getText().toString());
    }

    @Test
    public void theKeypadTakesThreeDigitsAndZeroForOneLimitClearsBoth() throws Exception {
        signInOnTheBudgetPage();
        mSet.findViewById(R.id.set_fragment_budget_check_bax).performClick();
        enter(R.id.set_fragment_coin_frame, "50");
        ok();
        // Typing 01234 yields 123: the leading zero is not kept and the fourth digit after it is
        // refused.
        enter(R.id.set_fragment_day_frame, "01234");
        assertEquals("50", text(R.id.set_fragment_coin_tv));
        assertEquals("123", text(R.id.set_fragment_day_tv));

        // A zero for one limit brings up the clear explanation, and confirming it empties both
        // fields.
        enter(R.id.set_fragment_coin_frame, "0");
        assertEquals(mSet.getString(R.string.set_budget_clear_explain), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_title)).getText().toString());
        ok();
        assertEquals("", text(R.id.set_fragment_coin_tv));
        assertEquals("", text(R.id.set_fragment_day_tv));
    }

    @Test
    public void signedOutTheBoxAndTheLimitsAskToSignIn() throws Exception {
        SetScreen.tab(mSet, R.id.set_menu_rb_budget);
        CheckBox lBox = (CheckBox) mSet.findViewById(R.id.set_fragment_budget_check_bax);
        lBox.performClick();
        assertFalse(lBox.isChecked());
        assertEquals(mSet.getString(R.string.xiandenglu), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next assertion prove that tapping the day frame raised
        // its own toast.
        ShadowToast.reset();
        mSet.findViewById(R.id.set_fragment_day_frame).performClick();
        assertEquals(mSet.getString(R.string.xiandenglu), ShadowToast.getTextOfLatestToast());
        // The signed-out tap must not leave a keypad showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
