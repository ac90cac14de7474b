// Stand-in for the Google Play billing wrapper (cn.zalrabex.googlepay), whose billing library is
// not among the app's libraries. There is no billing here: every purchase answers unpaid, through
// onPayError.
package cn.zalrabex.googlepay;

import android.app.Activity;

import cn.zalrabex.paybase.JPayListener;
import standin.OutsideScreen;

/** Google Play purchase of one product for one order; it never gets paid here. */
public class GooglePay {
    private JPayListener mListener;

    public GooglePay(Activity aActivity) {
    }

    /** The billing service would be connected here; there is none to connect to. */
    public void onActivityStart() {
    }

    public GooglePay setParams(String aProductId, String aOrderSn, String aOrderType, JPayListener aListener) {
        mListener = aListener;
        return this;
    }

    public void doPay() {
        final JPayListener lListener = mListener;
        if (lListener == null) {
            return;
        }
        OutsideScreen.post(new Runnable() {
            @Override
            public void run() {
                lListener.onPayError(-1, "Google Play billing is not available");
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
