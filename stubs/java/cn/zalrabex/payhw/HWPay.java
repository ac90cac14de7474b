// Stand-in for the Huawei pay wrapper (cn.zalrabex.payhw) around the HMS pay SDK, which no
// registry serves. Its pay screen is absent and answers RESULT_CANCELED, so every payment ends
// unpaid.
package cn.zalrabex.payhw;

import android.app.Activity;

import cn.zalrabex.paybase.JPayListener;
import standin.OutsideScreen;

/** Huawei payment: the pay screen's result code is read back by confirmPayResult. */
public class HWPay {
    private static final int REQUEST_PAY = 0x4E7;
    private static HWPay sInstance;

    private boolean mPaying;

    private HWPay() {
    }

    public static synchronized HWPay getInstance() {
        if (sInstance == null) {
            sInstance = new HWPay();
        }
        return sInstance;
    }

    public void doHWPay(Activity aActivity, String aApplicationId, String aMerchantId, String aMerchantName,
                        String aAmount, String aProductName, String aProductDesc, String aRequestId,
                        int aSdkChannel, String aUrlVer, String aUrl, String aExtReserved,
                        String aServiceCatalog, String aCountry, String aCurrency) {
        mPaying = true;
        OutsideScreen.answer(aActivity, REQUEST_PAY, Activity.RESULT_CANCELED);
    }

    /**
     * True when a payment was waiting for this result; aListener then hears paid (RESULT_OK) or
     * cancelled.
     */
    public boolean confirmPayResult(int aResultCode, JPayListener aListener) {
        if (!mPaying) {
            return false;
        }
        mPaying = false;
        return OutsideScreen.tellPay(aResultCode, aListener);
    }
}
