/*
 * Supplies the default Activity classes that an IConfigAdapter returns for the login, main,
 * settings, child, look and music screens. It stays abstract because the four resource-id getters
 * and getCoursesDetailsActivity are left to subclasses. A subclass can also override any default
 * here.
 */
package cn.zalrabex.basemonsterclass;

import android.app.Activity;

import cn.zalrabex.login.LoginActivity;

import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;
import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.function.cartoon.CartoonActivity;
import com.zalrabex.kids.mode_new.ms.function.song.SongActivity;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;

/**
 * Subclasses change a screen by overriding its getter; callers only receive the Class to launch.
 */
public abstract class AbsConfigAdapter implements IConfigAdapter {

    @Override
    public Class<? extends Activity> getLoginActivity() {
        return LoginActivity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivity() {
        return BaseMainActivity.class;
    }

    @Override
    public Class<? extends Activity> getSetActivity() {
        return SetActivity.class;
    }

    @Override
    public Class<? extends Activity> getChildActivity() {
        return ChildActivity.class;
    }

    @Override
    public Class<? extends Activity> getLookActivity() {
        return CartoonActivity.class;
    }

    @Override
    public Class<? extends Activity> getMusicActivity() {
        return SongActivity.class;
    }
}
