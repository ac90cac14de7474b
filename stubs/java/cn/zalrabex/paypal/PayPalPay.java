// Stand-in for the PayPal wrapper (cn.zalrabex.paypal) around the PayPal SDK, which no registry
// serves. Its pay screen is absent and answers RESULT_CANCELED, so every payment ends unpaid.
package cn.zalrabex.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalrabex.paybase.JPayListener;
import standin.OutsideScreen;

/** PayPal payment: the pay screen's activity result is read back by confirmPayResult. */
public class PayPalPay {
    private static final int REQUEST_PAY = 0x9A71;
    private static PayPalPay sInstance;

    public static synchronized PayPalPay getInstance() {
        if (sInstance == null) {
            sInstance = new PayPalPay();
        }
        return sInstance;
    }

    public void doPayPalPay(Activity aActivity, String aClientId, String aAmount, String aCurrencyCode,
                            String aShortDescription, String aInvoiceNumber, String aCustom) {
        OutsideScreen.answer(aActivity, REQUEST_PAY, Activity.RESULT_CANCELED);
    }

    /** True when the result came from the PayPal screen; aListener then hears paid or cancelled. */
    public boolean confirmPayResult(int aRequestCode, int aResultCode, Intent aData, JPayListener aListener) {
        if (aRequestCode != REQUEST_PAY) {
            return false;
        }
        return OutsideScreen.tellPay(aResultCode, aListener);
    }

    /** No PayPal service is ever started here, so there is nothing to stop. */
    public void stopPayPalService(Context aContext) {
    }
}
