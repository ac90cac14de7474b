// Stand-in for Umeng social (com.umeng.socialize.bean.SHARE_MEDIA), which no registry serves.
package com.umeng.socialize.bean;

/** The third-party platforms the app can sign in with. */
public enum SHARE_MEDIA {
    SINA, WEIXIN, QQ, FACEBOOK, TWITTER
}
