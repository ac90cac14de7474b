/*
 * Main screen for this build. After the base setup it connects to Huawei mobile services and
 * checks for updates, and it supplies MainHomeFragment as the home page. Once init results arrive,
 * it forwards the server's play-open flag to that fragment.
 */
package cn.zalrabex.monsterclass.ui;

import android.support.v4.app.Fragment;

import cn.zalrabex.baseframe.data.SPManager;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.monsterclass.ui.fragment.MainHomeFragment;

import com.huawei.android.hms.agent.DefaultConnectHandler;
import com.huawei.android.hms.agent.HMSAgent;
import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;

public class MainActivity extends BaseMainActivity {

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();
        HMSAgent.connect(this, new DefaultConnectHandler());
        HMSAgent.checkUpdate(this);
    }

    @Override
    protected Fragment getMainHomeFragment() {
        return new MainHomeFragment();//一起玩
    }

    @Override
    protected void onInitResultHandleOther(SPManager aSPManager, ServerDataBean aServerDataBean) {
        // The play switch is applied to the home page, which is always the last page.
        if (mFragments.get(mFragments.size() - 1) instanceof MainHomeFragment) {
            // The raw int from the init reply is passed on unchanged; nothing happens if the last
            // page is some other fragment.
            int lPlayOpenState = aServerDataBean.getIs_play_open();
            System.out.println("接口返回的一起玩的开关:" + lPlayOpenState);
            ((MainHomeFragment) mFragments.get(mFragments.size() - 1)).changePlayView(lPlayOpenState);
        }
    }
}
