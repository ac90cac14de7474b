/*
 * Hosts a course-schedule screen: a row of six radio tabs above a frame layout that holds one
 * SyllabusFragment per tab. initChildrenView scales the frame's side margins to the screen width,
 * then either re-tags fragments the FragmentManager restored or creates and adds six new ones.
 * initEvent wires the listeners, and onCreateAfter checks the first tab. onCheckedChanged maps
 * each tab's button id to a fixed list index, logs statistics events and shows that fragment while
 * hiding the others. Indices 0 to 5 are hard-wired in both the list building and the tab mapping,
 * so their order must stay in step.
 */
package cn.zalrabex.mosterclass.ui;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.zalrabex.baseframe.data.ScreenManager;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表Activity
 */

public class SyllabusActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /** 顶部栏目 RadioGroup 控件 */
    private RadioGroup mRadioGroup;
    /** 返回 ImageView 控件 */
    private View mBackView;
    /** Fragment 管理对象 */
    private FragmentManager mFragmentManager;
    /** 每个栏目对应的 Fragment */
    private List<Fragment> mFragments;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_syllabus;
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();

        mRadioGroup = (RadioGroup) findViewById(R.id.syllabus_title_radio_group);
        mBackView = findViewById(R.id.syllabus_back);
        FrameLayout lFrameLayout = (FrameLayout) findViewById(R.id.syllabus_content_area_frame_layout);

        /** 以 1920 宽度为基准，按屏幕宽度比例计算左右边距 */
        RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) lFrameLayout.getLayoutParams();
        // The margins are 134 and 150 pixels on a 1920-wide screen and scale linearly with width;
        // for a width of 1280 the start margin is (int)(1280/1920*134) = 89 and the end margin is
        // (int)(1280/1920*150) = 100.
        int lWidthHasVirtualKey = ScreenManager.getInstance().getWidthHasVirtualKey();
        lLayoutParams.setMarginStart((int) (lWidthHasVirtualKey / 1920f * 134f));
        lLayoutParams.setMarginEnd((int) (lWidthHasVirtualKey / 1920f * 150f));
        lFrameLayout.setLayoutParams(lLayoutParams);

        //获取Fragment管理对象
        mFragmentManager = getSupportFragmentManager();
        //获取已经存储的 Fragment 列表
        mFragments = mFragmentManager.getFragments();
        // After the activity is recreated the manager already holds the fragments, but mTagID is a
        // plain field that setTagID fills, so it is rebuilt from position: index 0 gets 99 and
        // index i gets i. Returning here keeps a second set from being added on top. Every stored
        // fragment is cast to SyllabusFragment, so this relies on the manager holding no other
        // fragment type.
        if (null != mFragments && !mFragments.isEmpty()) {
            /** 设置Tag */
            for (int i = 0; i < mFragments.size(); i++) {
                ((SyllabusFragment) mFragments.get(i)).setTagID(i == 0 ? 99 : i);
            }
            return;
        }

        mFragments = new ArrayList<>();
        /** (99、精品； 1、语言； 2、认知； 3、数学； 4、艺术； 5、生活) */
        mFragments.add(new SyllabusFragment().setTagID(99));
        mFragments.add(new SyllabusFragment().setTagID(1));
        mFragments.add(new SyllabusFragment().setTagID(2));
        mFragments.add(new SyllabusFragment().setTagID(3));
        mFragments.add(new SyllabusFragment().setTagID(4));
        mFragments.add(new SyllabusFragment().setTagID(5));

        //在帧布局容器中添加 Fragment
        FragmentUtils.addFragments(mFragmentManager, mFragments, R.id.syllabus_content_area_frame_layout, 0);
    }


    @Override
    protected void initEvent() {
        super.initEvent();

        mBackView.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();

        // Checking the first tab fires onCheckedChanged, which is what makes the first fragment
        // visible at start; the listener set in initEvent must already be registered for that to
        // happen.
        mRadioGroup.check(R.id.syllabus_title_good_radio_button);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // A checked id that matches no branch leaves this null, and then nothing is shown or
        // hidden.
        Fragment curFragment = null;

        if (checkedId == R.id.syllabus_title_good_radio_button) {

            curFragment = mFragments.get(0);
            StaticsProxy.onEventForGoogle("课程表页", "精品");
            StaticsProxy.onEventForSinoAndUmeng("03_01");

        } else if (checkedId == R.id.syllabus_title_language_radio_button) {

            curFragment = mFragments.get(1);
            StaticsProxy.onEventForGoogle("课程表页", "语言");
            StaticsProxy.onEventForSinoAndUmeng("03_02");

        } else if (checkedId == R.id.syllabus_title_cognition_radio_button) {

            curFragment = mFragments.get(2);
            StaticsProxy.onEventForGoogle("课程表页", "认知");
            StaticsProxy.onEventForSinoAndUmeng("03_03");

        } else if (checkedId == R.id.syllabus_title_math_radio_button) {

            curFragment = mFragments.get(3);
            StaticsProxy.onEventForGoogle("课程表页", "数学");
            StaticsProxy.onEventForSinoAndUmeng("03_04");

        } else if (checkedId == R.id.syllabus_title_art_radio_button) {

            curFragment = mFragments.get(4);
            StaticsProxy.onEventForGoogle("课程表页", "艺术");
            StaticsProxy.onEventForSinoAndUmeng("03_05");

        } else if (checkedId == R.id.syllabus_title_life_radio_button) {

            curFragment = mFragments.get(5);
            StaticsProxy.onEventForGoogle("课程表页", "生活");
            StaticsProxy.onEventForSinoAndUmeng("03_06");

        }

        // The isAdded check skips a fragment that is not yet attached to the manager.
        if (null != curFragment && curFragment.isAdded()) {
            FragmentUtils.hideAllShowFragment(curFragment);
        }

    }


    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            finish();
            StaticsProxy.onEventForGoogle("课程表页", "返回");
            StaticsProxy.onEventForSinoAndUmeng("03_07");
        }
    }

    /** 页面销毁 */
    @Override
    protected void onChildrenDestroy() {

        // Fragments are removed before the fields are cleared; the null check keeps a repeated
        // call from removing them twice.
        if (null != mFragmentManager) {
            FragmentUtils.removeFragments(mFragmentManager);
            mFragmentManager = null;
        }

        mRadioGroup = null;
        mFragments = null;
        mBackView = null;
        super.onChildrenDestroy();
    }

}
