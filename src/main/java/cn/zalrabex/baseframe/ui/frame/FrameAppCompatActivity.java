package cn.zalrabex.baseframe.ui.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base activity of the framework. onCreate runs a fixed flow of hooks:
 * checkFlow, updateFlowState, initRootViewBefore, initRootView (layout of getLayoutID() into
 * mView), initViewBackground, setContentViewAfter, initChildrenView, initEvent, onCreateAfter.
 * stopFlow() ends that flow; once stopped, no later creation hook and no onChildren* hook runs.
 */
public abstract class FrameAppCompatActivity extends AppCompatActivity {

    /** True once an activity of this process has passed its flow check and recorded it. */
    private static boolean mFlowState;

    /** Root view of the content, inflated from {@link #getLayoutID()}. */
    protected View mView;

    private boolean mNextFlow = true;
    private boolean mRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestored = savedInstanceState != null;
        checkFlow();
        if (!isNextFlow()) return;
        updateFlowState();
        if (!isNextFlow()) return;
        initRootViewBefore();
        if (!isNextFlow()) return;
        initRootView();
        if (mView.getParent() == null) {
            setContentView(mView);
        }
        if (!isNextFlow()) return;
        initViewBackground();
        if (!isNextFlow()) return;
        setContentViewAfter();
        if (!isNextFlow()) return;
        initChildrenView();
        if (!isNextFlow()) return;
        initEvent();
        if (!isNextFlow()) return;
        onCreateAfter();
    }

    /** Layout set as the content view. */
    protected abstract int getLayoutID();

    /**
     * Checks that the app went through its normal start. An activity re-created from saved
     * state in a new process (the earlier process was killed) has lost the app's runtime state,
     * so it reports {@link #flowError()}.
     */
    protected void checkFlow() {
        if (mRestored && !mFlowState) {
            flowError();
        }
    }

    /** Records that the app's flow is running in this process. */
    protected void updateFlowState() {
        mFlowState = true;
    }

    /** The flow check failed: stops this screen and starts the app again from its launcher. */
    protected void flowError() {
        stopFlow();
        Intent lIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (lIntent != null) {
            lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(lIntent);
        }
        finish();
    }

    /** Ends the creation flow: the remaining creation hooks and all onChildren* hooks are skipped. */
    protected void stopFlow() {
        mNextFlow = false;
    }

    /** False once {@link #stopFlow()} was called. */
    protected boolean isNextFlow() {
        return mNextFlow;
    }

    protected void initRootViewBefore() {
    }

    /** Sets the content view and mView; an override may only set mView, which is then set as content. */
    protected void initRootView() {
        setContentView(getLayoutID());
        mView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    protected void initViewBackground() {
    }

    protected void setContentViewAfter() {
    }

    protected void initChildrenView() {
    }

    protected void initEvent() {
    }

    protected void onCreateAfter() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isNextFlow()) onChildrenStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNextFlow()) onChildrenResume();
    }

    @Override
    protected void onPause() {
        if (isNextFlow()) onChildrenPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isNextFlow()) onChildrenStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Before super, while the fragment manager can still take transactions.
        if (isNextFlow()) onChildrenDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands the result on to fragments.
        super.onActivityResult(requestCode, resultCode, data);
        if (isNextFlow()) onChildrenActivityResult(requestCode, resultCode, data);
    }

    protected void onChildrenStart() {
    }

    protected void onChildrenResume() {
    }

    protected void onChildrenPause() {
    }

    protected void onChildrenStop() {
    }

    protected void onChildrenDestroy() {
    }

    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Hook for broadcasts a subclass wants to react to; does nothing here. */
    public void respondBroadcast(Context aContext, Intent aIntent) {
    }
}
