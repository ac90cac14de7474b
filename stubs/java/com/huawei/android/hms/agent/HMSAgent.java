// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent.HMSAgent), which no registry
// serves. Connecting always succeeds, the update check finds no update, and sign-in answers with
// the device's own account (open id derived from the Android ID, the device model as name).
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

import java.nio.charset.Charset;
import java.util.UUID;

import standin.OutsideScreen;

/** Entry point of the HMS services: init, connect, update check and Huawei ID sign-in. */
public class HMSAgent {
    /** Result code of a successful connect or sign-in. */
    public static final int RESULT_SUCCESS = 0;
    private static final String TAG = "HMSAgent";

    /** Told the outcome of connect. */
    public interface ConnectHandler {
        void onConnect(int aResult);
    }

    /** Told the outcome of signIn; aAccount is null unless aResult is RESULT_SUCCESS. */
    public interface SignInHandler {
        void onResult(int aResult, SignInHuaweiId aAccount);
    }

    public static boolean init(Application aApplication) {
        Log.i(TAG, "init");
        return true;
    }

    public static void connect(Activity aActivity, final ConnectHandler aHandler) {
        OutsideScreen.post(new Runnable() {
            @Override
            public void run() {
                aHandler.onConnect(RESULT_SUCCESS);
            }
        });
    }

    /** There is no update service here, so no update is ever found. */
    public static void checkUpdate(Activity aActivity) {
        Log.i(TAG, "checkUpdate: no update");
    }

    /** Signs in with the device's account and answers aHandler later on the main thread. */
    public static void signIn(Activity aActivity, final SignInHandler aHandler) {
        String lAndroidId = Settings.Secure.getString(aActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String lOpenId = UUID.nameUUIDFromBytes(("hwid:" + lAndroidId).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        final SignInHuaweiId lAccount = new SignInHuaweiId(lOpenId, Build.MODEL, -1, "");
        OutsideScreen.post(new Runnable() {
            @Override
            public void run() {
                aHandler.onResult(RESULT_SUCCESS, lAccount);
            }
        });
    }
}
