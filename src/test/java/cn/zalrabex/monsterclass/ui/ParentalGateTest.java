/*
 * Robolectric tests for the multiplication puzzle dialog that gates the settings and shop buttons
 * on the main screen. Each test reads the puzzle text from the dialog, multiplies the two factors
 * and clicks the digit buttons for the product. The next started intent then shows whether the
 * gated screen opened, and a null intent shows that it did not.
 */
package cn.zalrabex.monsterclass.ui;

import static cn.zalrabex.monsterclass.MainScreen.launch;
import static cn.zalrabex.monsterclass.MainScreen.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.MainScreen;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The multiplication puzzle in front of the settings and the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalGateTest {

    /**
     * Digit button ids indexed by digit value, so DIGITS[7] is the id of the 7 button.
     */
    private static final int[] DIGITS = {R.id.ivb0, R.id.ivb1, R.id.ivb2, R.id.ivb3, R.id.ivb4,
            R.id.ivb5, R.id.ivb6, R.id.ivb7, R.id.ivb8, R.id.ivb9};

    @Before
    public void setUp() throws Exception {
        MainScreen.freshStart();
    }

    /** The answer to the puzzle the gate shows ("13  x  7  = "). */
    private static String answer(Dialog aGate) {
        // Splitting "13  x  7  = " on x or = gives "13  ", "  7  " and "  ". The first two,
        // trimmed, multiply to 91, which is returned as "91".
        String[] lFactors = ((TextView) aGate.findViewById(R.id.tv_prodom)).getText().toString().split("x|=");
        return String.valueOf(Integer.parseInt(lFactors[0].trim()) * Integer.parseInt(lFactors[1].trim()));
    }

    private static void type(Dialog aGate, String aDigits) {
        for (char lDigit : aDigits.toCharArray()) {
            // lDigit - '0' turns a character into its index, so '9' gives 9; a non-digit character
            // would fall outside the array.
            aGate.findViewById(DIGITS[lDigit - '0']).performClick();
        }
    }

    @Test
    public void theSolvedPuzzleOpensTheSettings() throws Exception {
        MainActivity lMain = launch();
        lMain.findViewById(R.id.main_to_set_iv).performClick();
        Dialog lGate = ShadowDialog.getLatestDialog();
        assertTrue(lGate.isShowing());
        assertNull(nextStarted());
        type(lGate, answer(lGate));
        assertFalse(lGate.isShowing());
        assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongDigitGivesANewPuzzle() throws Exception {
        MainActivity lMain = launch();
        lMain.findViewById(R.id.main_to_set_iv).performClick();
        Dialog lGate = ShadowDialog.getLatestDialog();
        String lAnswer = answer(lGate);
        // Keeps the first digit and raises the second by one modulo 10, so 91 is typed as 92; the
        // answer needs at least two digits for charAt(1).
        type(lGate, lAnswer.substring(0, 1) + (char) ('0' + (lAnswer.charAt(1) - '0' + 1) % 10));
        // After the wrong digit, the typed answer is cleared and the gate stays up; a fresh puzzle
        // is read and solved next.
        assertEquals("", ((TextView) lGate.findViewById(R.id.tv_daan)).getText().toString());
        assertTrue(lGate.isShowing());
        assertNull(nextStarted());
        type(lGate, answer(lGate));
        assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theShopOpensDirectlyOnlyWhenChildPurchasesAreAllowed() throws Exception {
        // With a signed-in user built from these fields, the shop opens without the gate; once the
        // user is cleared, the gate comes first.
        UserManager.getInstance().setUserInfo(new UserManager.UserInfo("session", 1, "Parent", "", "CN", 1, 0, "", 0, 1));
        MainActivity lMain = launch();
        lMain.findViewById(R.id.main_to_shop_iv).performClick();
        assertEquals(H5StoreActivity.class.getName(), nextStarted().getComponent().getClassName());

        UserManager.getInstance().setUserInfo(null);
        lMain.findViewById(R.id.main_to_shop_iv).performClick();
        assertNull(nextStarted());
        Dialog lGate = ShadowDialog.getLatestDialog();
        type(lGate, answer(lGate));
        assertEquals(H5StoreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
