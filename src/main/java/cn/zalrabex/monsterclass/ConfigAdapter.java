/*
 * Supplies the shared base module with this build's concrete screens and resources: the local main
 * and course-details activities, plus the app name, launcher icon and background images by
 * resource id. Each getter returns a fixed value and keeps no state.
 */
package cn.zalrabex.monsterclass;

import android.app.Activity;

import cn.zalrabex.basemonsterclass.AbsConfigAdapter;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;
import cn.zalrabex.monsterclass.ui.CoursesDetailsActivity;
import cn.zalrabex.monsterclass.ui.MainActivity;

public class ConfigAdapter extends AbsConfigAdapter {
    @Override
    public Class<? extends Activity> getLoginActivity() {
        // Login goes through HWLoginActivity, which signs in with a Huawei ID before calling the
        // app server.
        return HWLoginActivity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivity() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends Activity> getCoursesDetailsActivity() {
        return CoursesDetailsActivity.class;
    }

    @Override
    public int getAppNameRes() {
        return R.string.app_name;
    }

    @Override
    public int getAppIconRes() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public int getBackgroundRes() {
        return R.mipmap.background;
    }

    @Override
    public int getMainBGRes() {
        return R.mipmap.main_bg;
    }
}
