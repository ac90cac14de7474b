package cn.zalrabex.login;

import android.view.View;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;

/**
 * Base login screen: a loading image while a sign-in runs and a close button that leaves without
 * a result. Subclasses sign in and return result code 100 (Constant.LOGIN_SUSSCE) on success.
 */
public abstract class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    protected final String TAG = getClass().getName();
    protected View mLoadingImage;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_screens_login;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        mLoadingImage = findViewById(R.id.screens_login_loading);
        findViewById(R.id.screens_login_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.screens_login_close) {
            finish();
        }
    }
}
