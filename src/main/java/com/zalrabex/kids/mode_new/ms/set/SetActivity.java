/*
 * Hosts a settings screen that switches among six fragments in one container through a radio
 * group, and toggles one button between login and logout. On creation it fills the mFragments
 * array, first reusing any fragment the FragmentManager already holds (matched by class name) and
 * creating the rest, then builds the navigation and checks the system item so the first
 * transaction runs through the radio listener. Each menu change adds the chosen fragment to fl_box
 * if the manager lacks it, hides the other five, shows it and reports statistics events. The
 * button either starts the configured login activity for a result or asks to confirm logout, and
 * both the result handler and the dialog update the button and tell the budget fragment in slot 2
 * to re-check login.
 */
package com.zalrabex.kids.mode_new.ms.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.set.fragment.AboutFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.BudgetFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.ContextFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.FeedbackFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.HelpFragment;
import com.zalrabex.kids.mode_new.ms.set.fragment.SystemFragment;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;

import java.util.List;

/**
 * 设置界面
 */
public class SetActivity extends BaseFragmentActivity implements View.OnClickListener
{
    public static final String TAG = SetActivity.class.getName(); // log 标签

    private TextView iv_logonout;//登录退出键
    /**
     * Support fragment manager cached in onCreateAfter and used by the radio listener for every
     * transaction; cleared in onChildrenDestroy.
     */
    private FragmentManager mFM;
    private RadioGroup mRadioGroup;
    /**
     * Fixed slots: 0 system, 1 ContextFragment, 2 budget, 3 feedback, 4 help, 5 about; the radio
     * listener and both login handlers index by these positions, so the order must stay in step
     * with onCreateAfter.
     */
    private Fragment mFragments[]; // 获取fragment
    private ImageView mBackView;                // 返回View 主要用来做动画效果

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_set;
    }

    @Override
    protected void initRootView()
    {
        // Inflated without a parent into the base-class field mView, then given the background
        // resource supplied by the app's config adapter.
        mView = View.inflate(this, getLayoutID(), null);
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void onCreateAfter()
    {
        // The base work runs first; the radio group is looked up only later in init(), so the
        // listener is attached before the system item is checked.
        super.onCreateAfter();
        /* 初始化退出按钮 */
        iv_logonout = (TextView) findViewById(R.id.iv_logonout);
        iv_logonout.setOnClickListener(this);
        // 判断用户是否已经登录过, 如果登录过现实退出登录, 没有登录显示登录
        if (UserManager.getInstance().getUserInfo() != null)
        {
            iv_logonout.setBackgroundResource(R.mipmap.btn_orged);
            iv_logonout.setText(R.string.btn_tuihcudenlgu);
        }
        /* 初始化fragment */
        mFragments = new Fragment[6];
        mFM = getSupportFragmentManager();
        // 查询所有的Fragment 获取取系统内容管理的
        List<Fragment> lFragments = mFM.getFragments();
        if (lFragments != null)
        {
            for (Fragment lFragment : lFragments)
            {
                if (lFragment != null)
                {
                    String name = lFragment.getClass().getName();
                    // Names come from the overridable getters, so a subclass that swaps in its own
                    // system or context fragment is matched by its own class.
                    if (name.equals(getSystemFragmentClassName()))
                    {
                        mFragments[0] = lFragment;
                    }
                    else if (name.equals(getContextFragmentClassName()))
                    {
                        mFragments[1] = lFragment;
                    }
                    else if (name.equals(BudgetFragment.class.getName()))
                    {
                        mFragments[2] = lFragment;
                    }
                    else if (name.equals(FeedbackFragment.class.getName()))
                    {
                        mFragments[3] = lFragment;
                    }
                    else if (name.equals(HelpFragment.class.getName()))
                    {
                        mFragments[4] = lFragment;
                    }
                    else if (name.equals(AboutFragment.class.getName()))
                    {
                        mFragments[5] = lFragment;
                    }
                }
            }
        }
        // Any slot still empty after the scan gets a fresh instance, so all six slots are non-null
        // before init() runs; the listener's hide loop relies on that.
        if (mFragments[0] == null)
        {
            mFragments[0] = initSystemFragment();
        }
        if (mFragments[1] == null)
        {
            mFragments[1] = initContextFragment();
        }
        if (mFragments[2] == null)
        {
            mFragments[2] = new BudgetFragment();
        }
        if (mFragments[3] == null)
        {
            mFragments[3] = new FeedbackFragment();
        }
        if (mFragments[4] == null)
        {
            mFragments[4] = new HelpFragment();
        }
        if (mFragments[5] == null)
        {
            mFragments[5] = new AboutFragment();
        }
        /* 初始化导航 */
        init();
        ((RadioButton) mRadioGroup.findViewById(R.id.set_menu_rb_sys)).setChecked(true);
    }

    /**
     * Subclass hook naming the class that marks an existing system fragment; it must name the
     * class initSystemFragment creates, or a restored instance is not recognized and a new one is
     * built instead.
     */
    protected String getSystemFragmentClassName()
    {
        return SystemFragment.class.getName();
    }

    /**
     * Creates the system fragment only when the scan found none; override together with
     * getSystemFragmentClassName.
     */
    protected Fragment initSystemFragment()
    {
        return new SystemFragment();
    }

    /**
     * Subclass hook naming the class that marks an existing content fragment; must match what
     * initContextFragment returns for reuse to work.
     */
    protected String getContextFragmentClassName()
    {
        return ContextFragment.class.getName();
    }

    /**
     * Creates slot 1 only when the scan found none; override together with
     * getContextFragmentClassName.
     */
    protected Fragment initContextFragment()
    {
        return new ContextFragment();
    }

    /**
     * Looks up the radio group and back view, gives the back view its button animation, and
     * installs the listener that runs one fragment transaction per checked item; onCreateAfter
     * calls this before checking the system item, so that check is handled here.
     */
    @SuppressLint("RestrictedApi")
    private void init()
    {
        mRadioGroup = (RadioGroup) findViewById(R.id.set_menu_radio_group);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        AppUtils.setBtnAnmi(mBackView);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A new transaction and a snapshot of the manager's fragments are taken on each
                // change; the snapshot decides whether the chosen fragment still has to be added.
                FragmentTransaction lFT = mFM.beginTransaction();
                List<Fragment> lFragments = mFM.getFragments();
                if(checkedId == R.id.set_menu_rb_sys)
                {
                    // Added only once: later selections find it in the manager and just show it
                    // again, keeping its view and state. Example: choosing system, then help, then
                    // system adds system once and help once, and the third change only hides and
                    // shows.
                    if (null == lFragments || !lFragments.contains(mFragments[0]))
                    {
                        lFT.add(R.id.fl_box, mFragments[0]);
                    }
                    // All other slots are hidden in the same transaction, so after commit only the
                    // chosen page in fl_box is visible.
                    for (int i = 0; i < mFragments.length; i++)
                    {
                        if (i != 0)
                        {
                            lFT.hide(mFragments[i]);
                        }
                    }
                    lFT.show(mFragments[0]);
                    // commit schedules the change on the main thread; it is not applied before
                    // this method returns.
                    lFT.commit();
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.系统设置);
                    StaticsProxy.onEventForGoogle("设置页", "系统设置");
                    StaticsProxy.onEventForSinoAndUmeng("04_01");
                }
                else if(checkedId == R.id.set_menu_rb_con)
                {
                    // Same add-once, hide-others, show pattern as the system branch, using slot 1.
                    if (null == lFragments || !lFragments.contains(mFragments[1]))
                    {
                        lFT.add(R.id.fl_box, mFragments[1]);
                    }
                    for (int i = 0; i < mFragments.length; i++)
                    {
                        if (i != 1)
                        {
                            lFT.hide(mFragments[i]);
                        }
                    }
                    lFT.show(mFragments[1]);
                    lFT.commit();
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.内容管理);
                    StaticsProxy.onEventForGoogle("设置页", "内容管理");
                    StaticsProxy.onEventForSinoAndUmeng("04_02");
                }
                else if(checkedId == R.id.set_menu_rb_budget)
                {
                    if (null == lFragments || !lFragments.contains(mFragments[2]))
                    {
                        lFT.add(R.id.fl_box, mFragments[2]);
                    }
                    for (int i = 0; i < mFragments.length; i++)
                    {
                        if (i != 2)
                        {
                            lFT.hide(mFragments[i]);
                        }
                    }
                    lFT.show(mFragments[2]);
                    lFT.commit();
                    // Unlike the system, content, help and about branches, this one queues no
                    // HttpUtil statistic, only the proxy events; the feedback branch below does
                    // the same.
                    StaticsProxy.onEventForGoogle("设置页", "消费保护");
                    StaticsProxy.onEventForSinoAndUmeng("04_03");
                }
                else if(checkedId == R.id.set_menu_rb_feed)
                {
                    if (null == lFragments || !lFragments.contains(mFragments[3]))
                    {
                        lFT.add(R.id.fl_box, mFragments[3]);
                    }
                    for (int i = 0; i < mFragments.length; i++)
                    {
                        if (i != 3)
                        {
                            lFT.hide(mFragments[i]);
                        }
                    }
                    lFT.show(mFragments[3]);
                    lFT.commit();
                    StaticsProxy.onEventForGoogle("设置页", "反馈");
                    StaticsProxy.onEventForSinoAndUmeng("04_04");
                }
                else if(checkedId == R.id.set_menu_rb_help)
                {
                    if (null == lFragments || !lFragments.contains(mFragments[4]))
                    {
                        lFT.add(R.id.fl_box, mFragments[4]);
                    }
                    for (int i = 0; i < mFragments.length; i++)
                    {
                        if (i != 4)
                        {
                            lFT.hide(mFragments[i]);
                        }
                    }
                    lFT.show(mFragments[4]);
                    lFT.commit();
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.帮助界面);
                    StaticsProxy.onEventForGoogle("设置页", "帮助");
                    StaticsProxy.onEventForSinoAndUmeng("04_05");
                }
                else if(checkedId == R.id.set_menu_rb_about)
                {
                    if (null == lFragments || !lFragments.contains(mFragments[5]))
                    {
                        lFT.add(R.id.fl_box, mFragments[5]);
                    }
                    for (int i = 0; i < mFragments.length; i++)
                    {
                        if (i != 5)
                        {
                            lFT.hide(mFragments[i]);
                        }
                    }
                    lFT.show(mFragments[5]);
                    lFT.commit();
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.关于界面);
                    StaticsProxy.onEventForGoogle("设置页", "关于");
                    StaticsProxy.onEventForSinoAndUmeng("04_06");
                }
            }
        });
        // The back view shares this activity's onClick with the login button.
        mBackView.setOnClickListener(this);
    }

    /* 处理登录页返回结果 */
    @Override
    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onChildrenActivityResult(requestCode, resultCode, data);
        // 返回码 100 时切换为退出登录
        if (resultCode == 100)
        {
            // Switches the button to its logout look, the same state onCreateAfter sets for a user
            // who is already logged in.
            iv_logonout.setBackgroundResource(R.mipmap.btn_orged);
            iv_logonout.setText(R.string.btn_tuihcudenlgu);
            // The budget fragment is told to re-check login so it can refresh for the new state;
            // the instanceof check skips this if slot 2 holds another type.
            if (mFragments[2] instanceof BudgetFragment)
            {
                ((BudgetFragment) mFragments[2]).checkLoginChange();
            }
        }
    }

    @Override
    protected void onChildrenResume()
    {
        super.onChildrenResume();
        // The screen event is reported on every resume, not only the first.
        StaticsProxy.onScreenForGoogle("设置界面");
    }

    /**
     * No work is done for this base-class hook on this screen.
     */
    @Override
    protected void startES()
    {
    }

    @Override
    protected void stopES()
    {
    }

    @Override
    protected void onChildrenDestroy()
    {
        // Drops the view, manager and fragment references before the base teardown; code reaching
        // them after this point finds null.
        mBackView = null;
        mRadioGroup = null;
        mFM = null;
        mFragments =null;
        super.onChildrenDestroy();
    }

    /**
     * Time in ms of the last accepted login-button click; it starts at 0, so the first click
     * passes the 350 ms check.
     */
    private long mClickTimeTmp;

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.iv_logonout) {
            // 根据时间监听避免过多点击导致页面错乱
            if (System.currentTimeMillis() - mClickTimeTmp < 350) {
                return;
            }
            // Only accepted clicks update the stamp: clicks at 1000 ms and 1200 ms give a gap of
            // 200, under 350, so the second is dropped and the stamp stays 1000; a click at 1400
            // ms passes.
            mClickTimeTmp = System.currentTimeMillis();
            if (UserManager.getInstance().getUserInfo() == null) {// 判断是否登录过
                if (NetUtil.isNetworkNotConnected()) {// 判断是否有网络
                    InfoUtil.showNoNet();
                    return;
                }
                // 跳转到登录页
                Intent intent = new Intent(this, App.getInstance().getConfigAdapter().getLoginActivity());
                // Request code 0; the result comes back through onChildrenActivityResult, where
                // only result code 100 changes the button.
                startActivityForResult(intent, 0);
                StaticsProxy.onEventForGoogle("设置页", "登录");
                StaticsProxy.onEventForSinoAndUmeng("04_07");
            } else {
                // Logged-in path: the button keeps its logout look until the user confirms in the
                // dialog.
                HttpUtil.getUtils().equeStatistics(Constant.StaticType.系统设置_退出登录);
                // 显示退出登录确认界面
                DialogUtils.YesOrNoDialog(this, R.string.qurentuichu, new DialogUtils.YeOrOnListener() {
                    @Override
                    public void onOk() {
                        // Issues server request 29 with a null argument through a default
                        // callback, then clears the local user so later getUserInfo checks see no
                        // user.
                        ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.DefaultCallback());
                        lServerManagerPlus.request(29, null);

                        UserManager.getInstance().setUserInfo(null);
                        // With user info now null, the next click takes the login branch, matching
                        // the login text and green background set here.
                        iv_logonout.setText(R.string.btn_denglu);
                        iv_logonout.setBackgroundResource(R.mipmap.btn_green);
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.系统设置_退出登录_确定);
                        if (mFragments[2] instanceof BudgetFragment)
                        {
                            ((BudgetFragment) mFragments[2]).checkLoginChange();
                        }
                    }

                    @Override
                    public void onNo() {
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.系统设置_退出登录_取消);
                    }
                });
                // These proxy events fire when the dialog is shown, before the user answers it.
                StaticsProxy.onEventForGoogle("设置页", "退出登录");
                StaticsProxy.onEventForSinoAndUmeng("04_08");
            }
        } else if (i == R.id.iv_back) {
            // finish() only schedules the activity's end, so the events below still run.
            finish();
            StaticsProxy.onEventForGoogle("设置页", "返回");
            StaticsProxy.onEventForSinoAndUmeng("04_09");

        }
    }
}
