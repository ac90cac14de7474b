/*
 * Checks that the privacy link of ResponseActivity shows a dialog whose WebView loads the bundled
 * privacy.html, and that the view beside that WebView dismisses the dialog.
 */
package com.zalrabex.kids.mode_new.ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.zalrabex.basemonsterclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The consent screen's privacy link.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseActivityTest {

    @Test
    public void thePrivacyLinkOpensThePrivacyPolicy() {
        ResponseActivity lResponse = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        lResponse.findViewById(R.id.tv_yinsi).performClick();
        Dialog lPrivacy = ShadowDialog.getLatestDialog();
        assertTrue(lPrivacy.isShowing());
        // The test expects the dialog's content to be one group with the WebView at child 0 and
        // the close view at child 1; another layout breaks these casts.
        ViewGroup lRoot = (ViewGroup) ((ViewGroup) lPrivacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) lRoot.getChildAt(0)).getLastLoadedUrl());
        lRoot.getChildAt(1).performClick();
        assertTrue(shadowOf(lPrivacy).hasBeenDismissed());
    }
}
