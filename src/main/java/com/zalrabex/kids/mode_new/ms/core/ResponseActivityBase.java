/*
 * Runs an entry screen with OK, cancel and privacy-policy actions that either continue to
 * LogoActivity or exit the app. On setup it removes the app's activity listener and pauses the
 * background music. If OK was earlier pressed with the checkbox ticked, a stored flag makes
 * onCreateAfter skip the screen and go straight to LogoActivity. Cancel and the back key both
 * exit.
 */
package com.zalrabex.kids.mode_new.ms.core;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import cn.zalrabex.baseframe.data.SPManager;
import cn.zalrabex.baseframe.ui.frame.FrameAppCompatActivity;
import cn.zalrabex.baseframe.utils.DialogUtil;
import cn.zalrabex.baseframe.utils.SystemUtil;
import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.set.LogoActivity;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;

public abstract class ResponseActivityBase extends FrameAppCompatActivity implements View.OnClickListener {

    public static final String SP_FIRST_TO_NEXT_KEY = "FIRST_TO_NEXT";

    private View btn_cancel, btn_ok, tv_yinsi;
    private CheckBox checkbox_hint;// 下次自动进

    @Override
    protected int getLayoutID() {
        return R.layout.activity_response;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        // 关闭所有activity的listener
        App.getInstance().removeActivityListener();
        // 关闭背景音乐
        if (MusicUtils.getMusicUtils() != null)
            MusicUtils.getMusicUtils().playOrPauseBgsc(false);
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        btn_cancel = findViewById(R.id.tv_cancel);
        btn_ok = findViewById(R.id.tv_ok);
        tv_yinsi = findViewById(R.id.tv_yinsi);
        checkbox_hint = (CheckBox) findViewById(R.id.checkbox_hint);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_yinsi.setOnClickListener(this);
    }

    @Override
    protected void updateFlowState() {
    }

    @Override
    protected void checkFlow() {
        // 不进行检测
    }

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();
        // The preferences manager must exist before checkDirectJump reads it, so it is created
        // first. onChildrenDestroy releases it.
        mSPManager = new SPManager();
        if (checkDirectJump())
            toLogoActivity();
    }

    private SPManager mSPManager;

    /**
     * Any nonzero stored value means the screen is skipped; toOk only ever writes 1.
     */
    protected boolean checkDirectJump() {
        return mSPManager.getInt(SP_FIRST_TO_NEXT_KEY) != 0;
    }

    protected void toLogoActivity() {
        startActivity(new Intent(this, LogoActivity.class));
        // Finishing takes this screen off the back stack, so leaving LogoActivity does not return
        // here.
        ResponseActivityBase.this.finish();
    }

    @Override
    protected void onChildrenDestroy() {
        if (mSPManager != null) {
            mSPManager.destroy();
            mSPManager = null;
        }
        super.onChildrenDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            toOk();
        } else if (id == R.id.tv_cancel) {
            toCancel();
        } else if (id == R.id.tv_yinsi) {
            DialogUtil.showPrivacyPolicy(this, R.mipmap.child_back);
        }
    }

    public void toOk() {
        // The flag is written only when the box is ticked; an unticked OK continues once and
        // leaves it unchanged.
        if (checkbox_hint.isChecked()) {
            mSPManager.applyInt(SP_FIRST_TO_NEXT_KEY, 1);
        }
        toLogoActivity();
    }

    public void toCancel() {
        SystemUtil.exit(this);
    }

    /**
     * Back exits the app the same way cancel does, instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        toCancel();
    }
}
