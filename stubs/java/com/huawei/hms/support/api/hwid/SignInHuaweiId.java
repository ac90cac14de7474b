// Stand-in for Huawei HMS (com.huawei.hms.support.api.hwid.SignInHuaweiId), which no registry
// serves. Here it holds the device's local account that HMSAgent.signIn answers with.
package com.huawei.hms.support.api.hwid;

/** A signed-in account: open id, display name, gender and photo address. */
public class SignInHuaweiId {
    private final String mOpenId;
    private final String mDisplayName;
    private final int mGender;
    private final String mPhotoUrl;

    public SignInHuaweiId(String aOpenId, String aDisplayName, int aGender, String aPhotoUrl) {
        mOpenId = aOpenId;
        mDisplayName = aDisplayName;
        mGender = aGender;
        mPhotoUrl = aPhotoUrl;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** -1 when not known, which is always the case for the local account. */
    public int getGender() {
        return mGender;
    }

    /** Empty when the account has no photo. */
    public String getPhotoUrl() {
        return mPhotoUrl;
    }
}
