// Stand-in for Umeng social (com.umeng.socialize.UMAuthListener), which no registry serves.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Receives the end of a third-party authorization; here it always ends as cancelled. */
public interface UMAuthListener {
    void onCancel(SHARE_MEDIA aPlatform);
}
