// Stand-in for Umeng social (com.umeng.socialize.UMShareAPI), which no registry serves.
// The sign-in services are not rebuilt: every authorization answers as cancelled, through the
// activity result that the caller forwards to onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import standin.OutsideScreen;

/** Third-party authorization whose sign-in page is absent, so each attempt comes back cancelled. */
public class UMShareAPI {
    private static final int REQUEST_AUTH = 0x5A17;
    private static UMShareAPI sInstance;

    private UMAuthListener mListener;
    private SHARE_MEDIA mPlatform;

    public static synchronized UMShareAPI get(Context aContext) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void doOauthVerify(Activity aActivity, SHARE_MEDIA aPlatform, UMAuthListener aListener) {
        mListener = aListener;
        mPlatform = aPlatform;
        OutsideScreen.answer(aActivity, REQUEST_AUTH, Activity.RESULT_CANCELED);
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        if (aRequestCode != REQUEST_AUTH || mListener == null) {
            return;
        }
        UMAuthListener lListener = mListener;
        mListener = null;
        lListener.onCancel(mPlatform);
    }
}
