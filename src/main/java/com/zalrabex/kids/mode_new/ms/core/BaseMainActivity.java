/*
 * Main screen of the app. It builds a pager with an optional recommend page and a home page,
 * switched by two flag views, and adds buttons for the syllabus, shop, settings and quit.
 * Settings, and the shop for children not allowed to buy, open only after an unlock dialog shown
 * over a blurred snapshot of the screen. On creation it requests init data from the server and
 * retries whenever the network comes back; mInitRequestState keeps the requests from overlapping.
 * Once permissions are settled it can fetch an ad config and show one ad picture per call in a
 * dimmed popup, at most once per picture per day.
 */
package com.zalrabex.kids.mode_new.ms.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.SPManager;
import cn.zalrabex.baseframe.frame.IObserver;
import cn.zalrabex.baseframe.frame.SingleManager;
import cn.zalrabex.baseframe.server.JsonUtil;
import cn.zalrabex.baseframe.server.RequestCommand;
import cn.zalrabex.baseframe.server.ServerManagerCache;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.toolkit.NetworkStateManager;
import cn.zalrabex.baseframe.toolkit.NetworkStateReceiver;
import cn.zalrabex.baseframe.toolkit.PermissionManager;
import cn.zalrabex.baseframe.utils.ImageUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.MD5Util;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.baseframe.utils.StringUtil;
import cn.zalrabex.baseframe.utils.SystemUtil;
import cn.zalrabex.baseframe.utils.ViewUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.mosterclass.ui.BaseMainHomeFragment;
import cn.zalrabex.mosterclass.ui.MainFragmentAdapter;
import cn.zalrabex.mosterclass.ui.MainRecommendFragment;
import cn.zalrabex.mosterclass.ui.SyllabusActivity;
import cn.zalrabex.statisticsproxy.StaticsProxy;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.LoadConfig;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.PackageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class BaseMainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        IObserver {
    public final static String TAG = BaseMainActivity.class.getName();

    /**
     * Requested with request code 0 in onCreateAfter. onRequestPermissionsResult handles code 0 by
     * calling loadConfig, whether or not the permissions were granted.
     */
    public static final String[] PERMISSION_STR = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * The JVM system property "ad.config.url" overrides the built-in default.
     */
    private static final String AD_CONFIG_URL = System.getProperty("ad.config.url", "https://config.example/app/ad/config.json");

    /**
     * Set from the channel in initChildrenView. A demo channel keeps the shop button's visibility
     * from being changed by init results.
     */
    private boolean mIsDemo = false;
    /**
     * Read by getCloseRecommend, so it must be assigned before that call in initChildrenView.
     */
    private boolean mIsGoogle = false;
    /**
     * Request state for initAppRequest: 0 means idle (a request may start), 1 means in flight, 2
     * means succeeded, and -1 is set on destroy. A new request starts only at 0.
     */
    private int mInitRequestState = 0;
    /**
     * Start time in milliseconds, used in onChildrenDestroy to report how long the main screen was
     * open.
     */
    private long mOnCreateTime;

    private View mRecommendFlag;
    private View mHomeFlag;
    protected List<Fragment> mFragments;
    protected ViewPager mViewPager;
    /**
     * Holds the screen thumbnail, then its blurred copy. The UI thread writes it, then the
     * executor runnable, then the UI thread again.
     */
    private Bitmap mBlurBitmap;

    protected ImageView mUserIconView;
    protected TextView mUserNameView;

    protected View mToPaidSyllabusView;
    protected View mToShopView;
    protected View mToSetView;
    protected View mToQuitView;

    protected ImageView mBlurView;
    /**
     * The only ad target field, so each new download replaces the previous target.
     */
    private Target mAdTarget;

    @Override
    protected void initRootViewBefore() {
        super.initRootViewBefore();
        App.getInstance().initConfig();
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getMainBGRes());
    }

    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        // Stores the device id before any server work starts.
        AppUseInfo.putPhoneId(SystemUtil.getOnlyFlag());

        ServerManagerCache.initCache();
        registerBroadcast();

        // A single music flag turns on both background music and sound effects. When it is off,
        // neither service is started here.
        if (AppUseInfo.getMusicFlag()) {//音乐
            MusicUtils.getMusicUtils().nOFBGMusicService(true);//音乐
            MusicUtils.getMusicUtils().nOFSoundService(true);//音效
        }

        mOnCreateTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreateAfter() {
        // If the permissions are already held, the ad config loads at once. Otherwise loadConfig
        // waits for onRequestPermissionsResult with request code 0.
        boolean hasPermission = PermissionManager.checkPermission(this, PERMISSION_STR, 0);
        if (hasPermission) {
            loadConfig();
        }

        // Init data is requested whether or not permissions were granted.
        initAppRequest();

        // Registers for network changes so update() can retry the init request. onChildrenDestroy
        // unregisters.
        NetworkStateManager.getInstance().checkGetRegister().addObserver(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main_base;
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        //护眼
        int lTime = AppUseInfo.getTime();
        // An eye-protection time of 0 turns the service off. Any other value turns it on and
        // passes that time as both the second and third arguments to setData.
        EyeProUtils.getEpu().nOFEeyService(lTime != 0);
        if (lTime != 0) {
            EyeProUtils.getEpu().setData(0, lTime, lTime);//设置息屏时间
        }
    }

    @Override
    protected void initChildrenView() {
        // init view
        mRecommendFlag = findViewById(R.id.main_fragment_recommend_flag);
        mHomeFlag = findViewById(R.id.main_fragment_home_flag);

        mToPaidSyllabusView = findViewById(R.id.main_to_paid_syllabus_iv);
        AppUtils.setBtnAnmi(mToPaidSyllabusView);
        mToShopView = findViewById(R.id.main_to_shop_iv);
        AppUtils.setBtnAnmi(mToShopView);
        mToSetView = findViewById(R.id.main_to_set_iv);
        AppUtils.setBtnAnmi(mToSetView);
        mToQuitView = findViewById(R.id.main_to_quit_iv);
        AppUtils.setBtnAnmi(mToQuitView);

        mUserIconView = (ImageView) findViewById(R.id.main_user_icon);
        mUserNameView = (TextView) findViewById(R.id.main_user_name);

        mBlurView = (ImageView) findViewById(R.id.main_blur_view);

        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);

        // The channel decides mIsDemo and mIsGoogle. Both must be known before getCloseRecommend,
        // which reads mIsGoogle.
        String lChannel = SystemUtil.getUmengChannel();
        mIsDemo = "PreloadDemo".equals(lChannel);
        mIsGoogle = "GooglePlay".equals(lChannel);
        boolean lCloseRecommend = getCloseRecommend();

        // Uses the current static shop flag. initAppRequest changes the visibility again once the
        // server answers or fails.
        mToShopView.setVisibility(API.MAIN_SHOP_OPEN == 1 ? View.VISIBLE : View.GONE);

        // When recommend is closed, both flags are hidden and the pager holds only the home page,
        // at index 0.
        mHomeFlag.setVisibility(lCloseRecommend ? View.GONE : View.VISIBLE);
        mRecommendFlag.setVisibility(lCloseRecommend ? View.GONE : View.VISIBLE);
        // Starts with the recommend flag highlighted, matching pager index 0.
        updateFragmentFlag(0);

        mFragments = new ArrayList<>();
        // Order matters: recommend is index 0 and home is index 1. onClick and onBackPressed rely
        // on these indices.
        if (!lCloseRecommend) {
            mFragments.add(new MainRecommendFragment());
        }
        mFragments.add(getMainHomeFragment());
        MainFragmentAdapter lFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(lFragmentAdapter);
        mViewPager.addOnPageChangeListener(this);

        // init listener
        mRecommendFlag.setOnClickListener(this);
        mHomeFlag.setOnClickListener(this);

        mToPaidSyllabusView.setOnClickListener(this);
        mToShopView.setOnClickListener(this);
        mToSetView.setOnClickListener(this);
        mToQuitView.setOnClickListener(this);
    }

    /**
     * Reads "recommend_switch", which onInitResultHandleRecommendSwitch stores after a successful
     * init, so a new server value only takes effect the next time the view is built. Examples: -1
     * (never stored) closes recommend only on the GooglePlay channel, 0 always closes it, and 1
     * keeps it open.
     */
    protected boolean getCloseRecommend() {
        SPManager lSPManager = new SPManager();
        int lRecommendSwitch = lSPManager.getInt("recommend_switch", -1);
        lSPManager.destroy();
        boolean closeRecommend = lRecommendSwitch == 0 || (lRecommendSwitch == -1 && mIsGoogle);
        LogUtil.i(TAG, "--->> recommend serverSwitch = " + lRecommendSwitch);
        return closeRecommend;
    }

    protected Fragment getMainHomeFragment() {
        return new BaseMainHomeFragment();
    }

    /**
     * Runs on every resume, so a login or logout made elsewhere shows up when the user returns.
     * With no user info, it shows the default icon and the app name.
     */
    protected void showUserInfo() {
        if (mUserIconView != null && mUserNameView != null) {
            if (UserManager.getInstance().getUserInfo() != null) {
                String lUserIcon = UserManager.getInstance().getUserInfo().getUsericon();
                if (!TextUtils.isEmpty(lUserIcon)) {
                    x.image().bind(mUserIconView, lUserIcon);
                }

                String lUserName = UserManager.getInstance().getUserInfo().getUsername();
                // A null user name shows as empty text instead of the string "null".
                mUserNameView.setText(lUserName == null ? "" : lUserName);
            } else {
                mUserIconView.setImageResource(R.mipmap.userheader);
                mUserNameView.setText(App.getInstance().getConfigAdapter().getAppNameRes());
            }
        }
    }

    /**
     * The selected page's flag gets full alpha and the other gets half. For index 1: recommend
     * 0.5, home 1.0. onBackPressed reads the home flag's alpha to tell which page is showing.
     */
    private void updateFragmentFlag(int aFragmentIndex) {
        mRecommendFlag.setAlpha(aFragmentIndex == 0 ? 1.0f : 0.5f);
        mHomeFlag.setAlpha(aFragmentIndex == 0 ? 0.5f : 1.0f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_to_paid_syllabus_iv) {
            toSyllabus();
        } else if (id == R.id.main_to_shop_iv) {
            toShop();
        } else if (id == R.id.main_to_set_iv) {
            toSet();
        } else if (id == R.id.main_to_quit_iv) {
            toQuit();
        } else if (id == R.id.main_fragment_recommend_flag) {
            // Index 0 is the recommend page. Index 1 is home, which exists only when recommend is
            // open, because that is the only case where the home flag is visible.
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.main_fragment_home_flag) {
            mViewPager.setCurrentItem(1);
        }
    }

    public boolean executePlay() {
        return false;
    }

    /**
     * An empty API.API2 means no shop URL is known yet. Offline, it shows a no-network notice.
     * Online, it restarts the init request and asks the user to retry. In both cases it returns
     * false, so the shop does not open.
     */
    public boolean checkToShop() {
        boolean result = true;
        if (TextUtils.isEmpty(API.API2)) {
            if (NetUtil.isNetworkNotConnected()) {
                InfoUtil.showNoNet();
            } else {
                initAppRequest();
                InfoUtil.showRetry();
            }
            result = false;
        }
        return result;
    }

    protected void toSyllabus() {
        startActivity(new Intent(this, SyllabusActivity.class));
        StaticsProxy.onEventForSinoAndUmeng("01_01");
        StaticsProxy.onEventForGoogle("主页", "课程列表");
    }

    public boolean toMySyllabus() {
        return false;
    }

    public void toQuit() {

    }

    /**
     * Runs only if showBlurView started a new blur. A second tap while the blur is visible or
     * still being made does nothing, so dialogs do not stack. Statistics are sent when the dialog
     * opens, not when the unlock succeeds.
     */
    protected void toSet() {
        if (showBlurView()) {
            new DialogUtils().showULDialog(this, new DialogUtils.UnLockFinish() {
                @Override
                public void onULFinish() {
                    Intent set = new Intent(BaseMainActivity.this, App.getInstance().getConfigAdapter().getSetActivity());
                    startActivity(set);
                    StaticsProxy.onEventForSinoAndUmeng("01_03");
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resets the blur to GONE, so the next tap on settings or the shop can show
                    // the dialog again.
                    hideBlurImage();
                }
            });

            //设置-统计
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.设置);
            StaticsProxy.onEventForGoogle("主页", "设置");
            StaticsProxy.onEventForSinoAndUmeng("01_10");
        }
    }

    /**
     * GONE means idle. Setting INVISIBLE marks a blur as in progress, so this returns true only
     * once per cycle. The thumbnail is one seventh of the view size (a 1280x720 view gives
     * 182x102) to keep the background blur cheap.
     */
    private boolean showBlurView() {
        boolean shown = false;
        if (mBlurView.getVisibility() == View.GONE) {
            shown = true;
            mBlurView.setVisibility(View.INVISIBLE);
            mBlurBitmap = ViewUtil.getViewThumbnail(mView, mView.getWidth() / 7, mView.getHeight() / 7);
            SingleManager.FIXED_THREAD_EXECUTOR.execute(mMakeBlurRunnable);
        }
        return shown;
    }

    private Runnable mMakeBlurRunnable = new Runnable() {
        @Override
        public void run() {
            // If the activity is finishing, the thumbnail is dropped instead of blurred, and
            // nothing is posted back to the UI.
            if (isFinishing()) {
                mBlurBitmap = null;
            } else {
                mBlurBitmap = ImageUtil.blur(mBlurBitmap, 3.0f, true, 0.0f);
                runOnUiThread(mShowBlurRunnable);
            }
        }
    };

    private Runnable mShowBlurRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the result only if the view is still INVISIBLE. If hideBlurImage already set
            // it to GONE, a late blur result is discarded.
            if (mBlurView != null && mBlurView.getVisibility() == View.INVISIBLE) {
                mBlurView.setImageBitmap(mBlurBitmap);
                mBlurView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void hideBlurImage() {
        if (mBlurView != null) {
            mBlurView.setVisibility(View.GONE);
            mBlurView.setImageBitmap(null);
        }
        mBlurBitmap = null;
    }

    /**
     * True only when user info exists and allow_child_buy equals 1. Any other value sends the shop
     * through the unlock dialog.
     */
    protected boolean checkAllowChildBuy() {
        return UserManager.getInstance().getUserInfo() != null &&
                UserManager.getInstance().getUserInfo().getAllow_child_buy() == 1;
    }

    /**
     * The sound plays first, even when checkToShop then blocks the shop.
     */
    protected void toShop() {
        MusicUtils.getMusicUtils().playSound(R.raw.objective_jelly);
        if (checkToShop()) {
            if (checkAllowChildBuy()) {
                fastToShop();
            } else {
                boolean isBlur = showBlurView();
                if (isBlur) {
                    new DialogUtils().showULDialog(this, new DialogUtils.UnLockFinish() {
                        @Override
                        public void onULFinish() {
                            fastToShop();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideBlurImage();
                        }
                    });
                }
            }
        }
    }

    private void fastToShop() {
        // Opened with request code 0. onChildrenActivityResult reacts to the result code 100 from
        // this or any other child activity.
        startActivityForResult(new Intent(this, H5StoreActivity.class), 0);
        HttpUtil.getUtils().equeStatistics(Constant.StaticType.魔法盒子);//统计-进入

        StaticsProxy.onEventForGoogle("主页", "商城");
        StaticsProxy.onEventForSinoAndUmeng("01_02");
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();

        showUserInfo();

        StaticsProxy.onScreenForGoogle("主界面");
    }

    @Override
    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
        super.onChildrenActivityResult(requestCode, resultCode, data);
        // Result code 100 runs the whole toShop flow again, including the URL check and the unlock
        // rule. Other codes are ignored.
        switch (resultCode) {
            case 100:
                BaseMainActivity.this.toShop();
                break;
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();

        // Clears the listeners before dropping the pager, so onPageSelected cannot reach the
        // now-null fields.
        mViewPager.clearOnPageChangeListeners();
        mFragments = null;
        mViewPager = null;

        hideBlurImage();
        mBlurView = null;

        // Because requests only start at state 0, this stops initAppRequest, including calls from
        // network updates, from starting another request.
        mInitRequestState = -1;
        NetworkStateManager.getInstance().checkUnregister();

        // Sends the time on screen in milliseconds, measured from mOnCreateTime set in
        // setContentViewAfter.
        HttpUtil.getUtils().statistics("", "1007", "2", new Date().getTime() - mOnCreateTime);//统计主界面的时长
        DownManagerUtil.getInstance().destroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateFragmentFlag(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void update(Object aObject) {
        // Only a change to Wi-Fi or mobile data becoming available triggers a retry.
        // initAppRequest then does nothing unless the state is 0.
        if (aObject == NetworkStateReceiver.State.DETAIL_WIFI_AVAILABLE ||
                aObject == NetworkStateReceiver.State.DETAIL_MOBILE_AVAILABLE) {
            initAppRequest();
        }
    }

    /**
     * First restores the shop URL from the "shop_url" preference when API.API2 is empty. If an
     * earlier request succeeded (state 2) but still gave no URL, the state goes back to 0 so a new
     * request may start.
     */
    private void initAppRequest() {
        if (TextUtils.isEmpty(API.API2)) {
            SPManager lSPManager = new SPManager();
            API.API2 = lSPManager.getString("shop_url", "");
            lSPManager.destroy();
            if (mInitRequestState == 2 && TextUtils.isEmpty(API.API2)) {
                mInitRequestState = 0;
            }
        }
        // Requests only when idle and online. Setting state 1 before the call blocks duplicate
        // requests while this one is in flight.
        if (mInitRequestState == 0 && !NetUtil.isNetworkNotConnected()) {
            mInitRequestState = 1;
            ServerManagerPlus actionIndexPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
                @Override
                public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                    ServerDataBean bean = null;
                    if (aIServerDataBean instanceof ServerDataBean) {
                        bean = (ServerDataBean) aIServerDataBean;
                    }

                    if (bean != null) {
                        // Set before onInitResultHandleShopView, which reads this flag.
                        API.MAIN_SHOP_OPEN = bean.getIs_shop_open();

                        SPManager lSPManager = new SPManager();

                        // The three hooks share one SPManager, which is destroyed only after they
                        // and the shop URL update have finished.
                        onInitResultHandleShopView();
                        onInitResultHandleRecommendSwitch(lSPManager, bean);
                        onInitResultHandleOther(lSPManager, bean);
                        // Adds a trailing slash, so "shop" becomes "shop/". The URL is written to
                        // the preference only when it differs from API.API2, and an empty server
                        // value keeps the old URL.
                        if (!TextUtils.isEmpty(bean.getShop_url())) {
                            if (!bean.getShop_url().endsWith("/")) {
                                bean.setShop_url(bean.getShop_url() + "/");
                            }

                            if (!bean.getShop_url().equals(API.API2)) {
                                API.API2 = bean.getShop_url();
                                lSPManager.applyString("shop_url", API.API2);
                            }
                        }

                        lSPManager.destroy();

                        // The update prompt appears only when is_new is 1 and the latest version
                        // has a non-empty URL.
                        if (bean.getIs_new() == 1 && bean.getLatest_version() != null &&
                                !TextUtils.isEmpty(bean.getLatest_version().getUrl())) {//有新版本
                            showUpdateVersion(bean.getLatest_version());
                        }
                    }

                    // State 2 is set even when the result was not a ServerDataBean. In that case
                    // the next initAppRequest resets it to 0 only if no shop URL is known.
                    mInitRequestState = 2;
                }

                @Override
                public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                    API.MAIN_SHOP_OPEN = 1;

                    onInitResultFail();

                    // Back to idle, so the next checkToShop or network update can retry.
                    mInitRequestState = 0;
                }
            });
            actionIndexPlus.request(1, null);
        }
    }

    protected void onInitResultHandleShopView() {
        // On the demo channel, the shop button keeps the visibility set in initChildrenView.
        if (!mIsDemo) {
            mToShopView.setVisibility(API.MAIN_SHOP_OPEN == 1 ? View.VISIBLE : View.GONE);
        }
    }

    protected void onInitResultHandleRecommendSwitch(SPManager aSPManager, ServerDataBean aServerDataBean) {
        // Stored for getCloseRecommend, which reads it the next time the main view is built.
        aSPManager.applyInt("recommend_switch", aServerDataBean.getIs_recomm_daily());
    }

    /**
     * Does nothing here. Subclasses can read further bean fields and write them with the shared
     * SPManager, which the caller destroys afterward.
     */
    protected void onInitResultHandleOther(SPManager aSPManager, ServerDataBean aServerDataBean) {

    }

    protected void onInitResultFail() {
        // Hides the shop button when the init request fails, except on the demo channel.
        if (!mIsDemo) {
            mToShopView.setVisibility(View.GONE);
        }
    }

    /**
     * 提示新版本更新
     */
    private void showUpdateVersion(final ServerDataBean.LatestVersionBean lLatestVersion) {
        // A force value of 1 shows the dialog as forced. Confirming passes the version URL to
        // App.checkVersion, and declining does nothing.
        DialogUtils.showUpdateDialog(this, StringUtil.formatServerDescribe(lLatestVersion.getIntro()), lLatestVersion.getForce() == 1, new DialogUtils.YeOrOnListener() {
            @Override
            public void onOk() {
                App.getInstance().checkVersion(lLatestVersion.getUrl());
            }

            @Override
            public void onNo() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If the home flag is visible but dimmed, the recommend page is showing, so back moves to
        // home instead of asking to exit.
        if (mHomeFlag != null && mHomeFlag.getVisibility() == View.VISIBLE && mHomeFlag.getAlpha() != 1) {
            onClick(mHomeFlag);
        } else {
            DialogUtils.showUpdateDialog(this, getString(R.string.is_exit), false, new DialogUtils.YeOrOnListener() {
                @Override
                public void onOk() {
                    // Saves the server cache before exiting, since the exit ends the app.
                    ServerManagerCache.saveCache();
                    SystemUtil.exit(BaseMainActivity.this);
                }

                @Override
                public void onNo() {
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                boolean lAllow = true;
                // Any denied permission makes lAllow false. This only changes the log message, and
                // loadConfig runs either way.
                for (int code : grantResults) {
                    if (code != PackageManager.PERMISSION_GRANTED) {
                        lAllow = false;
                    }
                }
                if (!lAllow) {
                    LogUtil.i(TAG, "获取权限失败");
                } else {
                    LogUtil.i(TAG, "获取权限成功");
                }
                loadConfig();
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs only when online and the "sino_ad_channel" metadata equals "store". The config applies
     * when the app version code falls within min_ver and max_ver inclusive: with min 10 and max
     * 20, version 15 proceeds and 21 is ignored. Parse errors are caught and logged.
     */
    private void loadConfig() {
        if (!NetUtil.isNetworkNotConnected()) {//联网
            String sino_ad_channel = SystemUtil.getMetaValue("sino_ad_channel");

            if (!TextUtils.isEmpty(sino_ad_channel) && "store".equals(sino_ad_channel)) {
                RequestCommand mConfigRequestCommand = new RequestCommand("ad",
                        AD_CONFIG_URL, new RequestCommand.IRequestCallback() {
                    @Override
                    public void onSuccess(RequestCommand aCommand, String aResult) {
                        LogUtil.i(BaseMainActivity.TAG, aResult);
                        try {
                            LoadConfig mLoadConfig = JsonUtil.parse(aResult, LoadConfig.class);
                            int curVersionCode = PackageUtils.getAppVersionCode(BaseMainActivity.this);
                            if (mLoadConfig.getMin_ver() <= curVersionCode &&
                                    curVersionCode <= mLoadConfig.getMax_ver()) {
                                LoadConfig.ADFans mADFans = mLoadConfig.getAd_fans();
                                if (mADFans != null && mADFans.getStatus() == 1) {
                                    // Pictures are fetched only when the fan ad exists and its
                                    // status is 1.
                                    downloadPics(mADFans.getPics());
                                } else {
                                    LogUtil.i(BaseMainActivity.TAG, "粉丝广告不存在或目前未开启，忽略掉");
                                }
                            } else {
                                LogUtil.i(BaseMainActivity.TAG, "不满足最小或最大版本号区间，忽略掉");
                            }
                        } catch (Throwable e) {
                            LogUtil.e(BaseMainActivity.TAG, e);
                        }
                    }

                    @Override
                    public void onFail(RequestCommand aCommand, Throwable ex) {
                        LogUtil.e(BaseMainActivity.TAG, ex);
                    }
                }, "");

                mConfigRequestCommand.changeRequestType(RequestCommand.RequestType.GET);
                mConfigRequestCommand.execute();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getTodayDate() {
        Date today = new Date(new Date().getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        return dateFormat.format(today);
    }

    /**
     * Goes through the pictures in order. Each key is today's date plus the MD5 of the picture
     * URL, and pictures already dismissed today are skipped. The method stops at the first picture
     * not yet seen: it shows the cached file or starts its download. So each call handles at most
     * one ad.
     */
    private void downloadPics(ArrayList<String> pics) {
        if (pics != null && !pics.isEmpty()) {//说明有图片
            final SPManager mSPManager = new SPManager("ad_info");
            final String main_key = getTodayDate();
            final String file_parent = getExternalCacheDir() + File.separator;
            for (String pic : pics) {
                String fileKey = MD5Util.getStringMD5(pic);
                if (!TextUtils.isEmpty(fileKey)) {
                    final String cur_file_key = main_key.concat(fileKey);
                    boolean isLooked = mSPManager.getBoolean(cur_file_key, false);
                    if (!isLooked) {
                        // Cached pictures live under "pics" in the external cache dir, named by
                        // the MD5 of their URL, so the same URL maps to the same file every day.
                        final File picDir = new File(file_parent, "pics");
                        picDir.mkdirs();
                        final File dcimFile = new File(picDir.getPath(), fileKey);
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();//为防止原始图片过大导致内存溢出，这里先设置只解析图片的尺寸和格式
                            // Reads only the header. A missing or unreadable file gives no MIME
                            // type, which sends the picture down the download path.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(dcimFile.getAbsolutePath(), options);
                            String type = options.outMimeType;
                            if (TextUtils.isEmpty(type)) {
                                System.out.println("图片异常，要去下载");
                                dcimFile.deleteOnExit();
                            } else {
                                //说明已经下载了
                                showADFansInfo(mSPManager, cur_file_key, dcimFile);
                                return;
                            }
                        } catch (Throwable ex) {
                            System.out.println("图片异常，要去下载");
                            dcimFile.deleteOnExit();
                        }

                        // Picasso holds a target only weakly, so it is kept in a field until loaded.
                        mAdTarget = new Target() {
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                try {
                                    FileOutputStream ostream = new FileOutputStream(dcimFile);
                                    // Saved as JPEG at quality 100 whatever the source format,
                                    // under the key-named file that the next call checks.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                    ostream.close();
                                } catch (Throwable ex) {
                                    System.out.println("下载失败，不做处理，下次再说吧");
                                    // If writing fails, the popup is not shown and no seen flag is
                                    // stored, so the same picture is tried again on the next call.
                                    return;
                                }
                                System.out.println("已下载到目录：" + dcimFile);
                                showADFansInfo(mSPManager, cur_file_key, dcimFile);
                            }

                            public void onBitmapFailed(Drawable errorDrawable) {
                                System.out.println("下载失败");
                            }

                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                System.out.println("开始下载");
                            }
                        };
                        // After starting one download, the method returns without looking at the
                        // remaining pictures.
                        Picasso.with(this).load(pic).into(mAdTarget);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows the ad in a full-size (-1 means match parent), non-focusable popup and dims the
     * activity window to half alpha. Tapping the content dismisses it. On dismiss, the alpha is
     * restored and today's key for the picture is committed, so the picture is not shown again
     * that day.
     */
    private void showADFansInfo(final SPManager mSPManager, final String fileKey, final File picFile) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_ad_fans, null, false);
        AutoUtils.auto(contentView);

        // 创建并显示popWindow
        final PopupWindow window = new PopupWindow(contentView, -1, -1, false);
        window.setAnimationStyle(R.style.home_ad_show_style);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // The seen flag is written only on dismiss. If the popup never closes, the picture
                // can be shown again on a later call the same day.
                mSPManager.commitBoolean(fileKey, true);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        ImageView adView = (ImageView) contentView.findViewById(R.id.ad_img);
        // Loads from the local file, which was saved before this popup was requested.
        Picasso.with(getApplicationContext()).load(picFile).into(adView);

        window.showAsDropDown(mView);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }
}
