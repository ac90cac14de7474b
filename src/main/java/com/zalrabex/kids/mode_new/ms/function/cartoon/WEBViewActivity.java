/*
 * Plays a web item by loading its download URL into a WebView, with scripts and DOM storage on and
 * load errors routed to WebViewUtil's error page. initChildrenView reads the "data" item and
 * closes the screen at once when it is missing. Each resume records a start time, and each pause
 * reports the elapsed milliseconds for the item and category while pausing the WebView. System
 * back walks the page history before leaving; the bar buttons leave or move on directly.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.CommentsActivity;
import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;
import com.zalrabex.kids.mode_new.ms.util.WebViewUtil;

import java.util.Date;

/**
 * Shows a web cartoon (extra "data", source id 4) in a WebView at its download URL. A bar offers
 * the comments, the next item of the list screen and the way back to the list.
 */
public class WEBViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Stays null until initChildrenView reads it from the intent.
     */
    private CoreDataBean.DataBean mData;
    private WebView mWebView;
    /**
     * Start of the current visible stretch in milliseconds, reset on every resume.
     */
    private long mUserTime;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_screens_web;
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        mData = (CoreDataBean.DataBean) getIntent().getSerializableExtra("data");
        // Without an item there is no URL to load, so the flow stops and the screen closes before
        // any view is set up.
        if (mData == null) {
            stopFlow();
            finish();
            return;
        }
        mWebView = (WebView) findViewById(R.id.screens_web_view);
        WebSettings lSettings = mWebView.getSettings();
        // Both settings are off by default in a WebView, so pages that need scripts or local
        // storage would not run without them.
        lSettings.setJavaScriptEnabled(true);
        lSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                WebViewUtil.showErrorPage(view, errorCode, description, failingUrl);
            }
        });
        // All four bar buttons are routed to onClick.
        int[] lClickIds = {R.id.screens_web_back, R.id.screens_end_comments, R.id.screens_end_next, R.id.screens_end_list};
        for (int lId : lClickIds) {
            findViewById(lId).setOnClickListener(this);
        }
        // The URL is loaded last, after the client is set, so errors on the first load also go
        // through onReceivedError.
        mWebView.loadUrl(mData.getDownUrl());
    }

    @Override
    public void onClick(View v) {
        int lId = v.getId();
        // The bar's back button leaves at once, unlike system back, which first steps through the
        // page history.
        if (lId == R.id.screens_web_back) {
            finish();
        } else if (lId == R.id.screens_end_comments) {
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_评论);
            // The same item object is passed on under the "data" key.
            startActivity(new Intent(this, CommentsActivity.class).putExtra("data", mData));
        } else if (lId == R.id.screens_end_next) {
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_下一集);
            // The list screen below this one opens its next item on "do"; CLEAR_TOP closes this
            // screen and SINGLE_TOP hands the intent to the existing list through onNewIntent.
            startActivity(new Intent(this, App.getInstance().getConfigAdapter().getLookActivity()).putExtra("do", "do")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else if (lId == R.id.screens_end_list) {
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_返回目录);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers the case where initChildrenView returned before the WebView was
        // looked up.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        // Restarts the timers and scripts that onPause suspended in onChildrenPause.
        mWebView.onResume();
        mUserTime = new Date().getTime();
        StaticsProxy.onScreenForGoogle("一起看播放页");
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Pausing the WebView stops the page's sound while the screen is hidden.
        mWebView.onPause();
        // Reports only the last visible stretch. For example, resumed at 1000 and paused at 61000
        // gives 60000 ms, sent with type "2".
        HttpUtil.getUtils().statistics(mData.getAppId(), StaticObj.getCategory_id(), "2", new Date().getTime() - mUserTime);
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // Releases the WebView's resources; it must not be touched after this call.
        mWebView.destroy();
    }
}
