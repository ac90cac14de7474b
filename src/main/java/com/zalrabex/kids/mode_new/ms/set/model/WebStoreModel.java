/*
 * Holds the web-store page state and tells registered observers whenever the JS dialog state
 * changes. The dialog state is a string flag: only "1" counts as showing, and "0" is the reset
 * value. The re-login address is stored without notifying anyone.
 */
package com.zalrabex.kids.mode_new.ms.set.model;

import cn.zalrabex.baseframe.frame.ObservableDefault;

public class WebStoreModel extends ObservableDefault {

    private String mJSDialogState = "0";// 是否正在显示JS弹窗
    private String mReLoginLoadInfo;// H5重新登录时加载的地址

    public void setJSDialogState(String aDialogState) {
        mJSDialogState = aDialogState;
        updateObserver(this);
    }

    public boolean isDisplayJSDialog() {
        return "1".equals(mJSDialogState);
    }

    /**
     * Resets the flag to "0" only when it holds some other value, so observers are notified just
     * once. Returns true when a reset happened, and false when the flag was already "0".
     */
    public boolean initJSDialogState() {
        if (!"0".equals(mJSDialogState)) {
            setJSDialogState("0");
            return true;
        }
        return false;
    }

    public String getReLoginLoadInfo() {
        return mReLoginLoadInfo;
    }

    public void setReLoginLoadInfo(String aReLoginLoadInfo) {
        this.mReLoginLoadInfo = aReLoginLoadInfo;
    }

}
