/*
 * Application subclass that adds Huawei services and multidex on top of the shared App base. It
 * lazily builds one ConfigAdapter that the base classes query for screens and resources.
 */
package cn.zalrabex.monsterclass;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.zalrabex.basemonsterclass.IConfigAdapter;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.huawei.android.hms.agent.HMSAgent;
import com.zalrabex.kids.mode_new.ms.core.base.App;

public class MonsterApp extends App {
    private ConfigAdapter mConfigAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        HMSAgent.init(this);
    }

    @Override
    protected void initStatics() {
        // Set before super.initStatics() runs, so that base step sees this tracker config.
        StaticsProxy.setGoogleConfig(R.xml.global_tracker);
        super.initStatics();
    }

    @Override
    public IConfigAdapter getConfigAdapter() {
        if (mConfigAdapter == null) {
            mConfigAdapter = new ConfigAdapter();
        }
        return mConfigAdapter;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
