package cn.zalrabex.paybase;

import cn.zalrabex.baseframe.utils.LogUtil;

/**
 * Pay listener that only logs; callers override the results they act on.
 */
public class DefaultGenericPayListener implements JPayListener {

    private static final String TAG = "PayListener";

    @Override
    public void onPaySuccess() {
        LogUtil.i(TAG, "pay success");
    }

    @Override
    public void onPayCancel() {
        LogUtil.i(TAG, "pay cancelled");
    }

    @Override
    public void onPayError(int aErrorCode, String aMessage) {
        LogUtil.i(TAG, "pay error " + aErrorCode + ": " + aMessage);
    }
}
