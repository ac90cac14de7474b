/*
 * Finishes a Huawei ID sign-in by registering the account with the app server, then stores the
 * returned user and syncs the shield-eye usage time. goLoginAuth builds parameters from the
 * account and sends request 3. On a usable reply it saves a UserInfo in UserManager, sets the
 * login result, starts syncEyeSet and finishes. Any failure, or a reply without user data, goes
 * through mHandler, which closes the screen with a retry prompt. syncEyeSet sends request 25 and
 * changes local state only when the server's time differs.
 */
package cn.zalrabex.monsterclass.huawei;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.login.HuaweiIdActivity;
import cn.zalrabex.user.UserManager;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;

import java.util.HashMap;
import java.util.Map;

public class HWLoginActivity extends HuaweiIdActivity {

    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the activity
     * (the main thread). Server callbacks post message 2 here so that views are touched and finish
     * is called on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the loading image; only what == 2 also shows the retry prompt
            // and closes the screen.
            mLoadingImage.setVisibility(View.GONE);
            switch (msg.what) {
                default:
                    break;
                case 2:

                    InfoUtil.showRetry();
                    finish();
                    break;
            }
        }
    };

    @Override
    public void goLoginAuth(SignInHuaweiId account) {
        LogUtil.i(TAG, "昵称:" + account.getDisplayName());
        LogUtil.i(TAG, "openid:" + account.getOpenId());
        LogUtil.i(TAG, "性别:" + account.getGender());
        LogUtil.i(TAG, "头像url:" + account.getPhotoUrl());

        Map<String, String> lParams = new HashMap<>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[0], account.getDisplayName());
        lParams.put(ServerManagerConfig.DATA_PARAMS[1], account.getOpenId());
        // The open id fills both the second and third parameter slots.
        lParams.put(ServerManagerConfig.DATA_PARAMS[2], account.getOpenId());
        lParams.put(ServerManagerConfig.DATA_PARAMS[3], "huawei");
        // When the account has no photo url, the photo key is left out entirely rather than sent
        // empty.
        if (!TextUtils.isEmpty(account.getPhotoUrl())) {
            lParams.put(ServerManagerConfig.DATA_PARAMS[4], account.getPhotoUrl());
        }
        ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                // Any other data bean type is treated like a missing reply and ends in the retry
                // path.
                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }
                LogUtil.i(TAG, "--->>>> onSuccess aServerDataBean = " + aServerDataBean);
                if (aServerDataBean != null && aServerDataBean.getUser_data() != null) {
                    ServerDataBean.UserDataBean lUserData = aServerDataBean.getUser_data();
                    UserManager.UserInfo lUserInfo = new UserManager.UserInfo(aServerDataBean.getSession_key(), lUserData.getId(),
                            lUserData.getUsername(), lUserData.getEmail(),
                            lUserData.getCountry(), lUserData.getCountry_id(),
                            lUserData.getSex(), lUserData.getUsericon(),
                            lUserData.getPic_id(), lUserData.getAllow_child_buy());
                    UserManager.getInstance().setUserInfo(lUserInfo);
                    // The result code is set before finish so the caller receives LOGIN_SUSSCE.
                    // syncEyeSet only sends its request here; its callback later updates
                    // AppUseInfo and EyeProUtils, not the activity's views.
                    setResult(Constant.LOGIN_SUSSCE);
                    syncEyeSet();
                    finish();
                } else {
                    // A reply that parses but lacks user_data counts as a failure.
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                if (aServerResultBean != null) {
                    switch (aServerResultBean.getFlag()) {
                        default:
                            break;
                    }
                }
                // Every failure, whatever its flag, ends with the retry prompt and finish.
                mHandler.sendEmptyMessage(2);
            }
        });
        lServerManagerPlus.request(3, lParams);
    }


    private void syncEyeSet() {
        ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }
                if (aServerDataBean != null && aServerDataBean.getShield_eye_set() != null) {
                    ServerDataBean.ShieldEyeSetBean lUseInfo = aServerDataBean.getShield_eye_set();
                    if (lUseInfo != null) {
                        int lLocalTime = AppUseInfo.getTime();
                        int lUseNewTime = lUseInfo.getEach_usage_time();
                        // Nothing changes unless the server time differs from the stored one. With
                        // 30 stored and 45 from the server, 45 is stored, the service is turned on
                        // and setData(0, 45, 45) runs. With 30 stored and 0 from the server, 0 is
                        // stored and the service is turned off without setData.
                        if (lLocalTime != lUseNewTime) {
                            AppUseInfo.putTime(lUseNewTime);
                            EyeProUtils.getEpu().nOFEeyService(lUseNewTime != 0);
                            if (lUseNewTime != 0) {
                                EyeProUtils.getEpu().setData(0, lUseNewTime, lUseNewTime);
                            }
                        }
                    }
                }
            }

            // Failures are ignored, leaving the stored time unchanged.
            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {

            }
        });
        lServerManagerPlus.request(25, null);
    }
}
