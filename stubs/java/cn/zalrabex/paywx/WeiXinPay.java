// Stand-in for the WeChat pay wrapper (cn.zalrabex.paywx) around the WeChat SDK, which no registry
// serves. There is no WeChat here: every payment answers unpaid, through onPayError.
package cn.zalrabex.paywx;

import android.content.Context;

import standin.OutsideScreen;

/** WeChat payment of a prepaid order; it never gets paid here. */
public class WeiXinPay {
    private static WeiXinPay sInstance;

    public static synchronized WeiXinPay getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new WeiXinPay();
        }
        return sInstance;
    }

    public void startWXPay(String aAppId, String aPartnerId, String aPrepayId, String aNonceStr,
                           String aTimeStamp, String aSign, final DefaultWXPayListener aListener) {
        OutsideScreen.post(new Runnable() {
            @Override
            public void run() {
                aListener.onPayError(-1, "WeChat pay is not available");
            }
        });
    }
}
