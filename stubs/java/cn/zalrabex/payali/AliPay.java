// Stand-in for the Alipay wrapper (cn.zalrabex.payali) around the Alipay SDK, which no registry
// serves. There is no Alipay here: every payment answers unpaid, through onPayError.
package cn.zalrabex.payali;

import android.app.Activity;

import standin.OutsideScreen;

/** One Alipay payment for a signed order string; it never gets paid here. */
public class AliPay {
    private final DefaultAliPayListener mListener;

    public AliPay(Activity aActivity, String aPayInfo, DefaultAliPayListener aListener) {
        mListener = aListener;
    }

    public void doPay() {
        OutsideScreen.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPayError(-1, "Alipay is not available");
            }
        });
    }
}
