package com.zalrabex.kids.mode_new.ms.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrabex.kids.mode_new.ms.util.AppUtils;

/**
 * Dialog built from a layout and a theme by its Builder, with click listeners and button
 * animations set on views of that layout.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Builder aBuilder) {
        super(aBuilder.mContext, aBuilder.mStyle);
        setContentView(aBuilder.mView);
        setCanceledOnTouchOutside(aBuilder.mCancelTouchout);
    }

    /**
     * view(int) must come before addViewOnclick and addAnim, which look views up in that layout.
     */
    public static class Builder {
        private final Context mContext;
        private boolean mCancelTouchout;
        private View mView;
        private int mStyle;

        public Builder(Context aContext) {
            mContext = aContext;
        }

        public Builder cancelTouchout(boolean aCancelTouchout) {
            mCancelTouchout = aCancelTouchout;
            return this;
        }

        public Builder view(int aLayoutResId) {
            mView = LayoutInflater.from(mContext).inflate(aLayoutResId, null);
            return this;
        }

        public Builder style(int aStyleResId) {
            mStyle = aStyleResId;
            return this;
        }

        public Builder addViewOnclick(int aViewId, View.OnClickListener aListener) {
            mView.findViewById(aViewId).setOnClickListener(aListener);
            return this;
        }

        public Builder addAnim(int aViewId) {
            AppUtils.setBtnAnmi(mView.findViewById(aViewId));
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
