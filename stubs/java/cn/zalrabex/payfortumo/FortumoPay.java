// Stand-in for the Fortumo wrapper (cn.zalrabex.payfortumo) around the Fortumo SDK, which no
// registry serves. Its pay screen is absent and answers RESULT_CANCELED, so every payment ends unpaid.
package cn.zalrabex.payfortumo;

import android.app.Activity;
import android.content.Intent;

import cn.zalrabex.paybase.JPayListener;
import standin.OutsideScreen;

/** Fortumo payment: the pay screen's activity result is read back by confirmPayResult. */
public class FortumoPay {
    private static final int REQUEST_PAY = 0xF07;
    private static FortumoPay sInstance;

    public static synchronized FortumoPay getInstance() {
        if (sInstance == null) {
            sInstance = new FortumoPay();
        }
        return sInstance;
    }

    public void doFortumoPay(Activity aActivity, int aAppIconRes, String aServiceId, String aAppSecret,
                             String aDisplayString, String aProductName) {
        OutsideScreen.answer(aActivity, REQUEST_PAY, Activity.RESULT_CANCELED);
    }

    /** True when the result came from the Fortumo screen; aListener then hears paid or cancelled. */
    public boolean confirmPayResult(int aRequestCode, int aResultCode, Intent aData, JPayListener aListener) {
        if (aRequestCode != REQUEST_PAY) {
            return false;
        }
        return OutsideScreen.tellPay(aResultCode, aListener);
    }
}
