package com.zalrabex.kids.mode_new.ms.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Untitled dialog on a transparent window that slides up from below; with a parent window it keeps
 * that window's full-screen look, so showing it does not bring the system bars back.
 */
public class BelowDialog extends Dialog {
    private final Window mParentWin;
    private DialogInterface.OnDismissListener mDismissListener;
    private final List<DialogInterface.OnDismissListener> mOnlyDismissListeners = new ArrayList<>();

    public BelowDialog(Context aContext) {
        this(aContext, null);
    }

    public BelowDialog(Context aContext, Window aParentWin) {
        super(aContext);
        mParentWin = aParentWin;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window lWindow = getWindow();
        lWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lWindow.setWindowAnimations(android.R.style.Animation_InputMethod);
        if (aParentWin != null) {
            lWindow.setFlags(aParentWin.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // One listener of the Dialog fans out to the settable one and to the added ones.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface aDialog) {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(aDialog);
                }
                for (DialogInterface.OnDismissListener lListener : mOnlyDismissListeners) {
                    lListener.onDismiss(aDialog);
                }
            }
        });
    }

    /**
     * Replaces the previous listener set here; listeners added with addOnlyDismissListener stay.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener aListener) {
        mDismissListener = aListener;
    }

    /**
     * Adds a dismiss listener that setOnDismissListener does not replace.
     */
    public void addOnlyDismissListener(DialogInterface.OnDismissListener aListener) {
        mOnlyDismissListeners.add(aListener);
    }

    @Override
    public void show() {
        if (mParentWin == null) {
            super.show();
            return;
        }
        // Shown unfocusable first, so the bars are not revealed before the parent's system UI
        // flags are copied; focus is given back afterwards.
        Window lWindow = getWindow();
        lWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        lWindow.getDecorView().setSystemUiVisibility(mParentWin.getDecorView().getSystemUiVisibility());
        lWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
