/*
 * Contract an app variant implements to supply its icon, name and background resource ids and the
 * Activity class to open for each screen; AbsConfigAdapter fills most Activity slots.
 */
package cn.zalrabex.basemonsterclass;

import android.app.Activity;

public interface IConfigAdapter {

    int getAppIconRes();

    int getAppNameRes();

    int getBackgroundRes();

    int getMainBGRes();

    Class<? extends Activity> getLoginActivity();

    Class<? extends Activity> getMainActivity();

    Class<? extends Activity> getSetActivity();

    Class<? extends Activity> getChildActivity();

    Class<? extends Activity> getLookActivity();

    Class<? extends Activity> getMusicActivity();

    Class<? extends Activity> getCoursesDetailsActivity();
}
