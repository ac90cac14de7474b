/*
 * Replaces a failed WebView page with a small local HTML page that shows a bundled asset image,
 * then shows a message through InfoUtil. A timeout gets its own image and a retry prompt. Every
 * other error code gets the connection-error image and the net_down_fail string.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.basemonsterclass.R;

public class WebViewUtil {
    /**
     * 显示WebView加载错误界面
     *
     * @param mWebView  WebView控件
     * @param errorCode 错误代码
     */
    public static void showErrorPage(WebView mWebView, int errorCode, String description, String failingUrl) {
        // Stops the failing load first, so it cannot continue over the error page being loaded
        // next.
        mWebView.stopLoading();
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            String path = "file:///android_asset/bg_time_out.png";
            mWebView.loadDataWithBaseURL(path, generateErrorHtml(path), "text/html", "utf-8", null);
            InfoUtil.showRetry();
        } else {
            String path = "file:///android_asset/bg_connect_error.png";
            mWebView.loadDataWithBaseURL(path, generateErrorHtml(path), "text/html", "utf-8", null);
            InfoUtil.show(R.string.net_down_fail);
        }
    }

    /**
     * Builds a page with only the image, at most 40% wide. The margins plus the translate by -50%
     * place it near the horizontal centre and about a third of the way down.
     */
    private static String generateErrorHtml(String path) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>\n" +
                "                <head></head>\n" +
                "         <body>\n" +
                "                <img src=\"");
        builder.append(path);
        builder.append("\" style=\" max-width:40%; height:auto;margin-top:30%;margin-left:50%;transform: " +
                "translate(-50%, -50%)\"/>\n" +
                "       </body>\n" +
                "          </html>");
        return builder.toString();
    }
}
