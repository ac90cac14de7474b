/*
 * Shows one course's detail screen. It reads a target id from the launching intent, loads the
 * course from the server, and fills in the banner, the description, the prices and a horizontal
 * list of lesson videos. It then plays the first lesson in the embedded player. Picking another
 * lesson goes through the adapter callback and the Handler, which load and start that lesson's
 * video. The buy button hands the course to the subclass's toPay, getPayInfo fetches order data
 * for a chosen pay type and starts the matching payment library, and the free button claims the
 * course through freeBuy; their success paths end in Handler message 4, which returns PAY_SUCCESS
 * and closes the screen.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.ui.view.TiRoundImageView;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.baseframe.utils.StringUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.payali.AliPay;
import cn.zalrabex.payali.DefaultAliPayListener;
import cn.zalrabex.paybase.DefaultGenericPayListener;
import cn.zalrabex.paybase.JPayListener;
import cn.zalrabex.paybase.entity.PayServerDataBean;
import cn.zalrabex.payfortumo.FortumoPay;
import cn.zalrabex.payhw.HWPay;
import cn.zalrabex.paypal.PayPalPay;
import cn.zalrabex.paywx.DefaultWXPayListener;
import cn.zalrabex.paywx.WeiXinPay;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程详情
 */

public abstract class AbsCoursesDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, CourseDetailAdapter.SelectCallBack {
    /**
     * Course id read from the "target_id" intent extra and sent with the detail request in
     * getData.
     */
    private int TARGET_ID;

    /**
     * Result code given to setResult when a purchase or free claim succeeds, so the launching
     * screen can tell a bought course from a plain close.
     */
    public static final int PAY_SUCCESS = 8;

    private ImageView rl_banner;
    private Button btn_close;
    private Button btn_buy;
    private View btn_free;
    private TextView tv_des;
    private TextView tv_oldPrice;
    private RecyclerView ryc_courses;
    private View excellentcourses_iv_appstore;
    private JZVideoPlayerStandard tvPlayer;

    private CourseDetailAdapter mAdapter;

    /**
     * Lesson list shared with the adapter by reference, so items appended here appear after
     * notifyDataSetChanged. Positions from the adapter callback index into it.
     */
    private List<ServerDataBean.QualityCourseBean.ItemListBean> mList = new ArrayList<>();
    /**
     * Course loaded by getData. It stays null until a successful response, and it is what the buy
     * button, the free button and the activity result path pass on.
     */
    private ServerDataBean.QualityCourseBean mData;
    /**
     * Set only when a PayPal payment starts, so onChildrenDestroy stops the PayPal service only
     * when it was used.
     */
    private boolean mDestroyPayPal = false;

    /**
     * Built on the thread that creates the activity, so its messages run on the main thread after
     * the current task. Message 1 refreshes the list, 3 plays the lesson at the position in
     * msg.obj, and 4 ends the screen with PAY_SUCCESS.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // msg.obj holds the position boxed by callBack, and the cast unboxes it.
                    int position = (int) msg.obj;
                    tvPlayer.setUp(mList.get(position).getVideo_url(), 0 , "");
                    // The thumbnail scale and the course thumbnail are applied only when the
                    // player's thumb view is a TiRoundImageView. With any other view the video
                    // still plays, but without the course thumbnail.
                    if (tvPlayer.thumbImageView instanceof TiRoundImageView) {
                        ((TiRoundImageView) tvPlayer.thumbImageView).setAddScale(0.08f);
                        ImageUtils.showImgUrl(mData.getThumb(), tvPlayer.thumbImageView);
                    }
                    // Clicking the start button from code begins playback right away instead of
                    // waiting for the user.
                    tvPlayer.startButton.performClick();
                    break;
                case 4:
                    // Several paths can send message 4, such as a success callback and a 102002
                    // failure. The isFinishing check keeps setResult and finish from running a
                    // second time.
                    if (!isFinishing()) {
                        setResult(PAY_SUCCESS);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.activity_coursesdetail;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initChildrenView() {
        // With no network the extras are dropped, so the same branch that handles a missing bundle
        // also closes the screen.
        Bundle bundle = getIntent().getExtras();
        //判断有无网络
        if (NetUtil.isNetworkNotConnected()) {
            InfoUtil.showNoNet();
            bundle = null;
        }
        if (bundle == null) {
            stopFlow();
            finish();
        } else {
            // A bundle without "target_id" gives 0, which is still sent to the server as "0".
            TARGET_ID = bundle.getInt("target_id");
            rl_banner = (ImageView) findViewById(R.id.excellentcourses_banner);
            btn_close = (Button) findViewById(R.id.excellentcourses_btn_close);
            btn_buy = (Button) findViewById(R.id.excellentcourses_btn_buy);
            btn_free = findViewById(R.id.excellentcourses_btn_free);
            tv_des = (TextView) findViewById(R.id.excellentcourses_tv_des);
            tv_oldPrice = (TextView) findViewById(R.id.excellentcourses_tv_oldprice);
            ryc_courses = (RecyclerView) findViewById(R.id.excellentcourses_ryc_courses);
            excellentcourses_iv_appstore = findViewById(R.id.excellentcourses_iv_appstore);
            tvPlayer = (JZVideoPlayerStandard) findViewById(R.id.excellentcourses_textureview);

            // This is a static field, so it changes the normal orientation for every JZVideoPlayer
            // in the process, not just this screen.
            JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            tvPlayer.backButton.setVisibility(View.GONE);
            tvPlayer.batteryLevel.setVisibility(View.GONE);
            tvPlayer.fullscreenButton.setVisibility(View.GONE);
            tvPlayer.topContainer.setBackground(null);

            AppUtils.setBtnAnmi(btn_close);
            AppUtils.setBtnAnmi(btn_buy);

            // The request starts before the adapter is built. The list refresh it triggers goes
            // through mHandler, so notifyDataSetChanged runs on a later pass of the main loop,
            // after this method has set mAdapter.
            getData(TARGET_ID);

            // One span with horizontal orientation lays the lessons out in a single scrolling row.
            GridLayoutManager manager = new GridLayoutManager(this, 1);
            manager.setOrientation(GridLayoutManager.HORIZONTAL);
            ryc_courses.setLayoutManager(manager);


            mAdapter = new CourseDetailAdapter(mList, this);
            // Position 0 is checked by default to match the first lesson that getData starts
            // playing.
            mAdapter.setDefaultCheckedItemPosition(0);
            mAdapter.setSelectCallback(this);
            ryc_courses.setAdapter(mAdapter);

            btn_buy.setOnClickListener(this);
            btn_free.setOnClickListener(this);
        }

    }

    /**
     * Requests course details with request code 21, passing the id under DATA_PARAMS[7]. On
     * success it stores the course, appends its lessons to mList, fills in the text, prices and
     * banner, and starts the first lesson. A response that is not a ServerDataBean, or that has no
     * course, is ignored.
     */
    private void getData(int target_id) {
        Map<String, String> params = new HashMap<>();
        params.put(ServerManagerConfig.DATA_PARAMS[7], target_id + "");

        ServerManagerPlus net = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }

                if (aServerDataBean == null || aServerDataBean.getQuality_course() == null) {
                    return;
                }
                mData = aServerDataBean.getQuality_course();

                final List<ServerDataBean.QualityCourseBean.ItemListBean> mDataList = aServerDataBean.getQuality_course().getItem_list();
                if (mDataList != null) {
                    // Lessons are appended rather than replaced, so a second successful call would
                    // add the same lessons again.
                    mList.addAll(mDataList);
                }

                mHandler.sendEmptyMessage(1);

                tv_des.setText(StringUtil.formatServerDescribe(mData.getIntro()));
                // A price string starting with "0.00" counts as zero. An original price of "0.00"
                // hides the struck-through price and the app store badge, while "12.00" shows
                // "12.00" with a line through it.
                if (mData.getOri_price().startsWith("0.00")) {
                    tv_oldPrice.setVisibility(View.INVISIBLE);
                    excellentcourses_iv_appstore.setVisibility(View.INVISIBLE);
                } else {
                    tv_oldPrice.setVisibility(View.VISIBLE);
                    excellentcourses_iv_appstore.setVisibility(View.VISIBLE);
                    tv_oldPrice.setText(mData.getOri_price());
                    // ORs the strike-through flag into the existing paint flags instead of
                    // replacing them, so the other flags already set stay in place.
                    tv_oldPrice.getPaint().setFlags(tv_oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // A course price of "0.00" swaps the buy button for the free button. A price like
                // "9.90" shows the buy button labelled "9.90", so the label is the raw server
                // string.
                if (mData.getPrice().startsWith("0.00")) {
                    btn_buy.setVisibility(View.GONE);
                    btn_free.setVisibility(View.VISIBLE);
                } else {
                    btn_buy.setVisibility(View.VISIBLE);
                    btn_free.setVisibility(View.GONE);
                    btn_buy.setText(mData.getPrice());
                }

                ImageUtils.showImgUrl(mData.getBanner(), rl_banner);


                // Starts the first item at once, when the course has one. This matches the default
                // checked position 0 set on the adapter.
                if (mList.isEmpty()) {
                    return;
                }
                tvPlayer.setUp(mList.get(0).getVideo_url(), 0 , "");
                if (tvPlayer.thumbImageView instanceof TiRoundImageView) {
                    ((TiRoundImageView) tvPlayer.thumbImageView).setAddScale(0.08f);
                    ImageUtils.showImgUrl(mData.getThumb(), tvPlayer.thumbImageView);
                }

                tvPlayer.startButton.performClick();
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {

            }
        });

        net.request(21, params);
    }

    @Override
    protected void initEvent() {
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. The buy and free buttons both pass mData, which is set only once
        // getData has succeeded.
        int id = v.getId();
        if (id == R.id.excellentcourses_btn_close) {
            finish();
        } else if (id == R.id.excellentcourses_btn_buy) {
            toPay(mData);
        } else if (id == R.id.excellentcourses_btn_free) {
            freeBuy(mData);
        }
    }

    //免费购买
    private void freeBuy(ServerDataBean.QualityCourseBean aData) {
        // Claims a free course with request code 30, sending the course id under DATA_PARAMS[25]
        // and the price type under DATA_PARAMS[26]. A success closes the screen with PAY_SUCCESS
        // through message 4.
        Map<String, String> lParams = new HashMap<>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[25], aData.getCourse_id() + "");
        lParams.put(ServerManagerConfig.DATA_PARAMS[26], aData.getPrice_type() + "");

        ServerManagerPlus lServerManager = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                if (aServerResultBean != null) {
                    // Flag 101001 clears the stored user, if there is one, and shows the
                    // xiandenglu message. Unlike getPayInfo, this path does not open the login
                    // screen.
                    if (aServerResultBean.getFlag() == 101001) {
                        if (UserManager.getInstance().getUserInfo() != null) {
                            UserManager.getInstance().setUserInfo(null);
                        }
                        InfoUtil.show(getString(R.string.xiandenglu));
                    } else if (aServerResultBean.getFlag() == 102002) {
                        mHandler.sendEmptyMessage(4);
                    }
                }
            }
        });

        lServerManager.request(30, lParams);
    }

    /**
     * Pay type of the last order that getPayInfo received, used to pick which payment library
     * checks an activity result. It is null until the first order arrives.
     */
    private String mCurPay;
    @Override
    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 restarts payment with the loaded course through toPay, rather than
        // checking a payment result.
        if (100 == resultCode) {
            toPay(mData);
            return;
        }

        // Shared listener for the payment channels checked here. A confirmed payment ends the
        // screen through message 4.
        JPayListener lPayListener = new DefaultGenericPayListener() {
            @Override
            public void onPaySuccess() {
                super.onPaySuccess();

                mHandler.sendEmptyMessage(4);
            }
        };
        boolean lRequest = false;
        if (StaticObj.PAYTYPE_PAYPAL.equals(mCurPay)) {
            lRequest = PayPalPay.getInstance().confirmPayResult(requestCode, resultCode, data, lPayListener);
        } else if (StaticObj.PAYTYPE_FORTUMO.equals(mCurPay)) {
            lRequest = FortumoPay.getInstance().confirmPayResult(requestCode, resultCode, data, lPayListener);
        } else if (StaticObj.PAYTYPE_HW.equals(mCurPay)) {
            lRequest = HWPay.getInstance().confirmPayResult(resultCode, lPayListener);
        }
        // The result goes to the base class when mCurPay matches none of PayPal, Fortumo and HW,
        // or when that library's confirmPayResult returns false.
        if (!lRequest) {
            super.onChildrenActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the server, with request code 5, for order data for one pay type. It sends the course
     * id, price type and pay type under DATA_PARAMS[25], [26] and [5]. changeResultClass makes the
     * response parse into a PayServerDataBean, which then drives the matching payment library.
     */
    protected void getPayInfo(final String payType, int price_type, String course_id) {
        Map<String, String> payParams = new HashMap<String, String>();
        payParams.put(ServerManagerConfig.DATA_PARAMS[25], course_id + "");
        payParams.put(ServerManagerConfig.DATA_PARAMS[26], price_type + "");
        payParams.put(ServerManagerConfig.DATA_PARAMS[5], payType);

        ServerManagerPlus topay = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                PayServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof PayServerDataBean) {
                    aServerDataBean = (PayServerDataBean) aIServerDataBean;
                }

                if (aServerDataBean != null) {
                    // Recorded before payment starts, so onChildrenActivityResult can send the
                    // returned result to the same library.
                    mCurPay = payType;
                    // Alipay needs only the signed string from getRsa_str. Every other pay type
                    // reads getRsa_obj and is skipped when that is null.
                    if (payType.equals(StaticObj.PAYTYPE_ALI)) {
                        new AliPay(AbsCoursesDetailsActivity.this, aServerDataBean.getRsa_str(), new DefaultAliPayListener() {
                            @Override
                            public void onPaySuccess() {
                                super.onPaySuccess();

                                mHandler.sendEmptyMessage(4);
                            }
                        }).doPay();
                    } else if (aServerDataBean.getRsa_obj() != null) {
                        PayServerDataBean.RsaObjBean lRsaObjBean = aServerDataBean.getRsa_obj();
                        if (payType.equals(StaticObj.PAYTYPE_WX)) {
                            // The WeChat order fields come from the rsa object, and the timestamp
                            // is appended to an empty string so it is passed as text.
                            WeiXinPay.getInstance(AbsCoursesDetailsActivity.this).startWXPay(
                                    lRsaObjBean.getAppid(),
                                    lRsaObjBean.getPartnerid(),
                                    lRsaObjBean.getPrepayid(),
                                    lRsaObjBean.getNoncestr(),
                                    lRsaObjBean.getTimestamp() + "",
                                    lRsaObjBean.getSign(), new DefaultWXPayListener() {

                                        @Override
                                        public void onPaySuccess() {
                                            super.onPaySuccess();

                                            mHandler.sendEmptyMessage(4);
                                        }
                                    });
                        } else if (payType.equals(StaticObj.PAYTYPE_PAYPAL)) {
                            // Marks the PayPal service for stopping in onChildrenDestroy. PayPal's
                            // outcome is checked in onChildrenActivityResult while mCurPay is
                            // PayPal.
                            mDestroyPayPal = true;
                            PayPalPay.getInstance().doPayPalPay(AbsCoursesDetailsActivity.this,
                                    lRsaObjBean.getClient_id(),
                                    lRsaObjBean.getAmount(),
                                    lRsaObjBean.getCurrency_code(),
                                    lRsaObjBean.getShort_description(),
                                    lRsaObjBean.getInvoice_number(),
                                    lRsaObjBean.getCustom());
                        } else if (payType.equals(StaticObj.PAYTYPE_FORTUMO)) {
                            // Besides the order fields, Fortumo also takes the app icon resource
                            // from the app config adapter.
                            FortumoPay.getInstance().doFortumoPay(AbsCoursesDetailsActivity.this,
                                    App.getInstance().getConfigAdapter().getAppIconRes(),
                                    lRsaObjBean.getService_id(),
                                    lRsaObjBean.getApp_secret(),
                                    lRsaObjBean.getDisplay_string(),
                                    lRsaObjBean.getProduct_name());
                        } else if (payType.equals(StaticObj.PAYTYPE_HW)) {
                            HWPay.getInstance().doHWPay(AbsCoursesDetailsActivity.this, lRsaObjBean.getApplicationID(),
                                    lRsaObjBean.getMerchantId(), lRsaObjBean.getMerchantName(), lRsaObjBean.getAmount(), lRsaObjBean.getProductName(),
                                    lRsaObjBean.getProductDesc(), lRsaObjBean.getRequestId(), lRsaObjBean.getSdkChannel(), lRsaObjBean.getUrlVer() + "",
                                    lRsaObjBean.getUrl(), lRsaObjBean.getExtReserved(), lRsaObjBean.getServiceCatalog(), lRsaObjBean.getCountry(),
                                    lRsaObjBean.getCurrency());
                        } else if (payType.equals(StaticObj.PAYTYPE_GOOGLE)) {
                            // Google payment is handed to toGooglePay, which does nothing here
                            // unless a subclass overrides it.
                            AbsCoursesDetailsActivity.this.toGooglePay(lRsaObjBean);
                        }
                    }
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                if (aServerResultBean != null) {
                    // Flag 101001 clears the stored user, shows the xiandenglu message and opens
                    // the configured login activity with request code 0. Its result comes back
                    // through onChildrenActivityResult.
                    if (aServerResultBean.getFlag() == 101001) {
                        if (UserManager.getInstance().getUserInfo() != null) {
                            UserManager.getInstance().setUserInfo(null);
                        }
                        InfoUtil.show(getString(R.string.xiandenglu));
                        startActivityForResult(new Intent(AbsCoursesDetailsActivity.this, App.getInstance().getConfigAdapter().getLoginActivity()), 0);
                    } else if (aServerResultBean.getFlag() == 102002) {
                        mHandler.sendEmptyMessage(4);
                    }
                }
            }
        }).changeResultClass(PayServerDataBean.class);


        topay.request(5, payParams);
    }

    /**
     * Subclasses decide how a purchase starts for the loaded course. It is called from the buy
     * button and when an activity result has code 100.
     */
    protected abstract void toPay(ServerDataBean.QualityCourseBean aData);

    /**
     * Hook for Google payment orders; the default body ignores the order.
     */
    protected void toGooglePay(PayServerDataBean.RsaObjBean aRsaObjBean) {
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Releases every player in the process, so no video keeps playing while the screen is
        // paused.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void callBack(int position) {
        // Posts message 3 so that setUp runs after this method returns. By then the saved progress
        // for that lesson's URL has been cleared, so the lesson starts from the beginning.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = position;
        mHandler.sendMessage(msg);
        JZVideoPlayer.clearSavedProgress(this, mList.get(position).getVideo_url());
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // Stops the PayPal service only when a PayPal payment was started on this screen.
        if (mDestroyPayPal) {
            PayPalPay.getInstance().stopPayPalService(this);
        }
    }
}
