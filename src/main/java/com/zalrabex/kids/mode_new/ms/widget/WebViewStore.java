package com.zalrabex.kids.mode_new.ms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zalrabex.kids.mode_new.ms.set.model.WebStoreModel;

/**
 * The store's WebView. While the page shows one of its own dialogs (WebStoreModel), drags are not
 * passed on, so the page under the dialog does not scroll; taps still reach it.
 */
public class WebViewStore extends WebView {
    private WebStoreModel mWebStoreModel;

    public WebViewStore(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setWebStoreModel(WebStoreModel aWebStoreModel) {
        mWebStoreModel = aWebStoreModel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        if (aEvent.getActionMasked() == MotionEvent.ACTION_MOVE && mWebStoreModel != null
                && mWebStoreModel.isDisplayJSDialog()) {
            return true;
        }
        return super.onTouchEvent(aEvent);
    }
}
