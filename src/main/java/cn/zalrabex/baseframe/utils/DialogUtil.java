/*
 * Builds and shows a full-screen dialog whose content is a WebView with an image button stacked on
 * top of it. The page address comes from the manifest through SystemUtil.getMetaValue. The dialog
 * owns the WebView: the back button and any other dismissal both lead to the dismiss listener,
 * which destroys it.
 */
package cn.zalrabex.baseframe.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Framework dialogs.
 */
public class DialogUtil {

    /**
     * Full-screen privacy policy: the page of meta-data "privacy_policy_url" in a WebView, with
     * a back button (image aBackImageRes) in the top corner that closes it.
     */
    public static void showPrivacyPolicy(Activity aActivity, int aBackImageRes) {
        // The full-screen no-title theme makes the dialog cover the whole screen, so the policy
        // page is shown over the activity instead of as a small window.
        final Dialog lDialog = new Dialog(aActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
        FrameLayout lRoot = new FrameLayout(aActivity);
        final WebView lWebView = new WebView(aActivity);
        // Setting a plain WebViewClient keeps links that are clicked inside the policy page
        // loading in this WebView instead of being passed to another app.
        lWebView.setWebViewClient(new WebViewClient());
        lRoot.addView(lWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView lBackView = new ImageView(aActivity);
        lBackView.setImageResource(aBackImageRes);
        lBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lDialog.dismiss();
            }
        });
        // The back button is added after the WebView, so the FrameLayout draws it above the page,
        // pinned to the top start corner.
        lRoot.addView(lBackView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        lDialog.setContentView(lRoot);
        // Destroying the WebView here ties its release to every way the dialog can close, whether
        // by the back button or the system back key.
        lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface aDialog) {
                lWebView.destroy();
            }
        });
        String lUrl = SystemUtil.getMetaValue("privacy_policy_url");
        // When the meta-data entry is missing, no URL is loaded and the dialog still opens,
        // showing an empty page with only the back button.
        if (!TextUtils.isEmpty(lUrl)) {
            lWebView.loadUrl(lUrl);
        }
        lDialog.show();
    }
}
