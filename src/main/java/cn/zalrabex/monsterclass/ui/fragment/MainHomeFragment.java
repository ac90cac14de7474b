/*
 * Home page fragment that applies the current mPlayViewShowState through changePlayView once the
 * base class has inflated its view. A newly created view therefore starts from that state rather
 * than waiting for MainActivity's next changePlayView call.
 */
package cn.zalrabex.monsterclass.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalrabex.mosterclass.ui.BaseMainHomeFragment;

public class MainHomeFragment extends BaseMainHomeFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View lView = super.onCreateView(inflater, container, savedInstanceState);
        changePlayView(mPlayViewShowState);//视图创建后按当前状态刷新一次
        return lView;
    }
}
