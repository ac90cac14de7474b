package cn.zalrabex.login;

import android.view.View;

import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * Login screen that signs in with a Huawei ID as soon as it opens and hands the account to
 * goLoginAuth, which logs in to the app's server. A failed sign-in shows the retry prompt and
 * closes the screen without a result.
 */
public abstract class HuaweiIdActivity extends LoginActivity {

    /**
     * Called on the main thread with the signed-in account.
     */
    public abstract void goLoginAuth(SignInHuaweiId account);

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();
        mLoadingImage.setVisibility(View.VISIBLE);
        HMSAgent.signIn(this, new HMSAgent.SignInHandler() {
            @Override
            public void onResult(int aResult, SignInHuaweiId aAccount) {
                // The user may have closed the screen while the sign-in ran.
                if (isFinishing()) {
                    return;
                }
                LogUtil.i(TAG, "Huawei ID sign-in result " + aResult);
                if (aResult == HMSAgent.RESULT_SUCCESS && aAccount != null) {
                    goLoginAuth(aAccount);
                } else {
                    mLoadingImage.setVisibility(View.GONE);
                    InfoUtil.showRetry();
                    finish();
                }
            }
        });
    }
}
