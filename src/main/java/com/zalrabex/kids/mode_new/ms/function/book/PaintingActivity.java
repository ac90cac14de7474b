/*
 * Shows the items of the current card (from StaticObj) in a four-column grid, with a second list
 * behind it that scrolls in step with the grid. Items come from the local database in two cases:
 * when the card's server id is 0, or when no network is available. Otherwise they come from a
 * server request, and download states stored in the database are merged into the result. Each load
 * ends by posting a message to mHandler, which refreshes both adapters or shows a retry prompt.
 * mSelectState and the select, start, pause and download menu drive batch downloads through
 * PaintingGVAdapter, and the public callbacks downloadEnd, delItemEnd and updateMenuSelectView
 * keep the menu icons in line with the adapter's state.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.book.adapter.PaintingAdapter;
import com.zalrabex.kids.mode_new.ms.function.book.adapter.PaintingGVAdapter;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DBUtils;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;
import com.zalrabex.kids.mode_new.ms.util.ThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

import pl.droidsonroids.gif.GifImageView;

public class PaintingActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = PaintingActivity.class.getName();

    /**
     * Message codes handled by mHandler; every load path ends by sending one of them.
     */
    private static final int MSG_WHAT_REFRESH_VIEW = 0;
    private static final int MSG_WHAT_NET_ERROR = 1;

    private RecyclerView mBackgroundRecyclerView;
    private RecyclerView mRecyclerView;
    private ImageView mInfoView;
    private ImageView mBackView;
    private ImageView mMenuSelectView, mMenuPauseView, mMenuStartView, mMenuDownloadView;
    private GifImageView mLoadingGifView;
    private TextView mMenuSelectTV;
    private TextView mTitleView;
    private View mMenuLL, mMenuSelectLL, mMenuStartLL, mMenuPauseLL;
    private long mUserTime;
    private PaintingGVAdapter mAdapter;
    private PaintingAdapter mBackgroundAdapter;
    private List<CoreDataBean.DataBean> mDataList = new ArrayList<>();
    /**
     * 0 means normal browsing and 1 means the batch-download selection menu is open; the value is
     * passed on to the adapter with setSelectState.
     */
    private int mSelectState = 0;
    /**
     * Server id of the card last requested from the network, kept as a string; onChildrenStart
     * compares it with the current card to decide whether to reload.
     */
    private String mCardID = "";
    /**
     * Icon table indexed by menu button: row 0 holds the select button's four variants (select-all
     * and select-none, each enabled and disabled), row 1 the start button (disabled, selector),
     * row 2 the pause button, and row 3 the download button (disabled, available, in use).
     */
    private static final int[][] mMenuIcons = new int[][]{
            {R.mipmap.detail_list_menu_select_all_available, R.mipmap.detail_list_menu_select_all_disabled, R.mipmap.detail_list_menu_select_null_available, R.mipmap.detail_list_menu_select_null_disabled},
            {R.mipmap.detail_list_menu_start_disabled, R.drawable.detail_list_menu_start_selector_bg},
            {R.mipmap.detail_list_menu_pause_disabled, R.drawable.detail_list_menu_pause_selector_bg},
            {R.mipmap.detail_list_menu_download_disabled, R.mipmap.detail_list_menu_download_available, R.mipmap.detail_list_menu_download_used},
    };
    /**
     * Created on the thread that builds the activity, so messages are handled there and can touch
     * views even when they are sent from load callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skipped once the activity is finishing, because a refresh can arrive up to 1500 ms
            // after a network load.
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_WHAT_REFRESH_VIEW://更新视图
                        showViewData();
                        break;
                    case MSG_WHAT_NET_ERROR:
                        InfoUtil.showRetry();
                        break;
                }
                // Runs after either message, so the loading animation is hidden whether the load
                // succeeded or failed.
                mLoadingGifView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Gives the loaded list to both adapters and sets the menu from the adapter's state. It also
     * decides whether the info button and the description dialog appear.
     */
    private void showViewData(){
        boolean info = true;
        mAdapter.setData(mDataList);
        mBackgroundAdapter.setData(mDataList);

        mRecyclerView.setItemAnimator(null);
        // The download button appears only for a real card (non-zero server id) that has items.
        // While a download is running, start is swapped for pause and the select button shows its
        // disabled variants.
        if (StaticObj.getCurCard().getServerId() != 0 && !ArrayUtil.isEmpty(mDataList)) {
            mMenuDownloadView.setVisibility(View.VISIBLE);
            if (mAdapter.getSelectedSize() > 0) {
                mMenuStartView.setImageResource(mMenuIcons[1][1]);
            }
            if (mAdapter.isDownloading()) {
                mMenuStartLL.setVisibility(View.GONE);
                mMenuPauseLL.setVisibility(View.VISIBLE);
                if (mAdapter.isSelectAll()) {
                    mMenuSelectView.setImageResource(mMenuIcons[0][3]);
                    mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
                } else {
                    mMenuSelectView.setImageResource(mMenuIcons[0][1]);
                    mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
                }
            }
            if (mAdapter.isDownloadedAll()) {
                mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
            }
        }
        // The info button stays hidden for a real card whose description is empty or whose list is
        // empty. The id-0 download list always shows it.
        if ((TextUtils.isEmpty(StaticObj.getCurCard().getDesc()) || ArrayUtil.isEmpty(mDataList))  && StaticObj.getCurCard().getServerId() != 0) {
            info = false;
        }
        if(info) {
            mInfoView.setVisibility(View.VISIBLE);
        }
        // The key joins category id and server id as strings, for example "62" and 105 give
        // "62105". When getIsExists is true for that key, it is recorded with putIsExists and the
        // description dialog opens; the dialog's start button calls fastItem on the adapter.
        if (info && AppUseInfo.getIsExists(StaticObj.getCategory_id() + StaticObj.getCurCard().getServerId())) {
            AppUseInfo.putIsExists(StaticObj.getCategory_id() + StaticObj.getCurCard().getServerId());
            DialogUtils.showDesDialog(this, getWindow(), R.string.btn_kaishiyuedu, new DialogUtils.BtnStartListener() {
                @Override
                public void onDoSome() {
                    mAdapter.fastItem();
                }
            });
        }
    }
    @Override
    protected int getLayoutID() {
        return R.layout.activity_painting;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Server id 0 marks the card whose title comes from the mydown string instead of the card
        // name.
        if (StaticObj.getCurCard().getServerId() == 0) {
            mTitleView.setText(R.string.mydown);
        } else {
            mTitleView.setText(StaticObj.getCurCard().getName());
        }
        // Comparing with "0" as text gives the same result as checking the server id for zero.
        if ("0".equals("" + StaticObj.getCurCard().getServerId())) {
            getNativeData(false);
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_我的下载);
        }else{
            // mCardID is set only on the network path. After an offline load it stays unchanged,
            // so onChildrenStart reloads from the server once the network is back.
            if(HttpUtil.isNetworkAvailable()){
                getNetData();
                mCardID = "" + StaticObj.getCurCard().getServerId();
            }else{
                getNativeData(true);
            }
        }
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        // The screen only serves category "62"; if the shared category has changed, the activity
        // closes itself.
        if (!TextUtils.equals(StaticObj.getCategory_id(), "62")) {
            finish();
            return;
        }
        // Reloads only when the card is not the id-0 card, differs from the card last fetched, and
        // the network is up. The list is cleared and then replaced with a new one, because
        // getNetData appends its results to mDataList.
        if (!("0".equals("" + StaticObj.getCurCard().getServerId())) && !mCardID.equals("" + StaticObj.getCurCard().getServerId()) && HttpUtil.isNetworkAvailable()) {
            mLoadingGifView.setVisibility(View.VISIBLE);
            if (mDataList != null) {
                mDataList.clear();
            }
            mInfoView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            mBackgroundAdapter.notifyDataSetChanged();
            mTitleView.setText(StaticObj.getCurCard().getName());
            mDataList = new ArrayList<>();
            getNetData();
            mCardID = "" + StaticObj.getCurCard().getServerId();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mBackgroundAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();

        // Without a current card there is nothing to show, so the flow is stopped and the activity
        // closes before any view is looked up; every other method here dereferences the card and
        // views set up in the else branch.
        if (StaticObj.getCurCard() == null) {
            stopFlow();
            finish();
        } else {
            mBackView = (ImageView) findViewById(R.id.painting_back);
            mBackgroundRecyclerView = (RecyclerView) findViewById(R.id.rv_back);
            mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
            mTitleView = (TextView) findViewById(R.id.tv_title);
            mInfoView = (ImageView) findViewById(R.id.iv_info);
            mLoadingGifView = (GifImageView) findViewById(R.id.gib_bar);

            mMenuSelectView = (ImageView) findViewById(R.id.detail_list_menu_select_iv);
            mMenuSelectTV = (TextView) findViewById(R.id.detail_list_menu_select_tv);
            mMenuStartView = (ImageView) findViewById(R.id.detail_list_menu_start_iv);
            mMenuPauseView = (ImageView) findViewById(R.id.detail_list_menu_pause_iv);
            mMenuDownloadView = (ImageView) findViewById(R.id.detail_list_menu_download_iv);
            mMenuLL = findViewById(R.id.detail_list_menu_ll);
            mMenuSelectLL = findViewById(R.id.detail_list_menu_select_ll);
            mMenuStartLL = findViewById(R.id.detail_list_menu_start_ll);
            mMenuPauseLL = findViewById(R.id.detail_list_menu_pause_ll);

            mBackView.setOnClickListener(this);
            mInfoView.setOnClickListener(this);
            mMenuSelectLL.setOnClickListener(this);
            mMenuStartView.setOnClickListener(this);
            mMenuPauseView.setOnClickListener(this);
            mMenuDownloadView.setOnClickListener(this);

            // Starting state: not selecting, the menu bar and download button hidden, and start
            // shown in place of pause. showViewData later reveals the download button once items
            // exist.
            mSelectState = 0;
            mMenuDownloadView.setVisibility(View.GONE);
            mMenuLL.setVisibility(View.GONE);
            mMenuSelectLL.setVisibility(View.VISIBLE);
            mMenuStartLL.setVisibility(View.VISIBLE);
            mMenuPauseLL.setVisibility(View.GONE);

            mMenuSelectView.setImageResource(mMenuIcons[0][0]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
            mMenuStartView.setImageResource(mMenuIcons[1][0]);
            mMenuPauseView.setImageResource(mMenuIcons[2][1]);
            // A card with free == 0 gets the disabled download icon; clicking it later only shows
            // a buy message.
            if (StaticObj.getCurCard().getFree() == 0) {
                mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
            } else {
                mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mBackgroundRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

            // Each vertical scroll delta of the grid is applied to the background list as well, so
            // the two lists stay aligned row by row.
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mBackgroundRecyclerView.scrollBy(0, dy);
                }
            });

            mAdapter = new PaintingGVAdapter(this);
            mBackgroundAdapter = new PaintingAdapter();
            mBackgroundRecyclerView.setAdapter(mBackgroundAdapter);
            mRecyclerView.setAdapter(mAdapter);

            if (StaticObj.getCurCard().getFree() == 0) {// 非免费
                mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
            } else {
                mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
            }
        }
    }

    /**
     * Loads items from the database into mDataList. With aNotMyDownload true it selects the
     * current card's rows in category 62; with false it selects every category-62 row whose
     * DOWN_STATE is 5. Both branches report through mHandler.
     */
    private void getNativeData(boolean aNotMyDownload) {
        try {
            if (aNotMyDownload) {
                Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                // The server id is concatenated straight into the SQL expression, quoted as text.
                lSelector.expr("CARD_ID = '" + StaticObj.getCurCard().getServerId() + "' AND CATEGORY_ID = '62'");
                mDataList = lSelector.findAll();
            }else{
                Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                lSelector.expr(" CATEGORY_ID =62 AND DOWN_STATE = 5");
                List<CoreDataBean.DataBean> ldb = lSelector.findAll();
                mDataList = new ArrayList<>();
                if (ldb != null) {
                    mDataList.addAll(ldb);
                }
            }
            // An empty result counts as an error only for a card's own list, where a retry prompt
            // is shown. An empty download list still refreshes, giving an empty grid.
            mHandler.sendEmptyMessage(ArrayUtil.isEmpty(mDataList) && aNotMyDownload ? MSG_WHAT_NET_ERROR : MSG_WHAT_REFRESH_VIEW);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
        }
    }

    /**
     * Requests the card's items from the server with the card id, category id, user age and a
     * fixed "1". On success it converts each detail row into a CoreDataBean.DataBean, appends it
     * to mDataList, merges download states from the database, saves the list, and posts a refresh
     * or an error.
     */
    private void getNetData() {
        Map<String, String> lParams = new HashMap<String, String>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[7], "" + StaticObj.getCurCard().getServerId()); // 卡片id
        lParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
        lParams.put(ServerManagerConfig.DATA_PARAMS[30], "" + AppUtils.getAge());
        lParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
        ServerManagerPlus ThridCardListPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }
                // A non-empty name from belong_data renames both the shared card and the title
                // view, so later screens see the server's title.
                if (aServerDataBean != null && aServerDataBean.getBelong_data() != null && !TextUtils.isEmpty(aServerDataBean.getBelong_data().getName())) {
                    String lTitle = aServerDataBean.getBelong_data().getName();
                    StaticObj.getCurCard().setName(lTitle);
                    mTitleView.setText(lTitle);
                }
                if (aServerDataBean != null && aServerDataBean.getDetail_data() != null) {
                    for (ServerDataBean.DetailDataBean detailDataBean : aServerDataBean.getDetail_data()) {
                        CoreDataBean.DataBean dataBean = new CoreDataBean.DataBean();
                        dataBean.setAppDesc(detailDataBean.getDesc());
                        dataBean.setAppId("" + detailDataBean.getId());
                        dataBean.setAppName(detailDataBean.getName());
                        dataBean.setDownUrl(detailDataBean.getDown_url());
                        dataBean.setDuration(detailDataBean.getDuration());
                        dataBean.setIcon(detailDataBean.getIcon());
                        dataBean.setIsNew("" + detailDataBean.getIs_new());
                        dataBean.setVersionName(detailDataBean.getVersion_name());
                        dataBean.setVersionCode(detailDataBean.getVersion_code());
                        dataBean.setSourceId("" + detailDataBean.getIs_online());
                        dataBean.setPicShowType("" + detailDataBean.getPic_show_type());
                        dataBean.setAlbumId("" + detailDataBean.getAlbum_id());
                        List<CoreDataBean.OnlineImagePage> mOnlineImagePages = new ArrayList<>();
                        // Each online image page is copied field by field (direction, music, url)
                        // into the core bean's own page type.
                        for (ServerDataBean.DetailDataBean.OnlineImagePage bean : detailDataBean.getOnline_image_page()) {
                            CoreDataBean.OnlineImagePage imgPage = new CoreDataBean.OnlineImagePage();
                            imgPage.setDirection(bean.getDirection());
                            imgPage.setPage_music(bean.getPage_music());
                            imgPage.setPage_url(bean.getPage_url());
                            mOnlineImagePages.add(imgPage);
                        }
                        dataBean.setOnlineImagePage(mOnlineImagePages);
                        mDataList.add(dataBean);
                    }
                    try {
                        Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                        lSelector.expr(" CATEGORY_ID =62 AND DOWN_STATE = 5");
                        List<CoreDataBean.DataBean> ldb = lSelector.findAll();
                        //校准id 下载状态
                        if(mDataList != null && ldb != null && mDataList.size() > 0){
                            for(CoreDataBean.DataBean hdb : ldb){
                                for(CoreDataBean.DataBean cdb : mDataList){
                                    if(cdb.getAppId().equals(hdb.getAppId())){
                                        cdb.setDownState(hdb.getDownState());
                                        break;
                                    }
                                }
                            }
                        }
                        // Saved before the fallback below, so an empty network result saves
                        // nothing and the stored rows are not rewritten.
                        DBUtils.saveItem(mDataList);
                        // When the server returned no items, the list falls back to every stored
                        // downloaded category-62 row, not only this card's.
                        if ((mDataList == null || mDataList.size() == 0)  && ldb != null) {
                            mDataList = ldb;
                        }
                        if (mDataList.size() > 0) {
                            // The refresh is delayed by 1500 ms; onChildrenDestroy removes pending
                            // messages so it cannot run after destroy.
                            mHandler.sendEmptyMessageDelayed(MSG_WHAT_REFRESH_VIEW, 1500);
                        } else {
                            mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                        mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                    }
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
            }
        });
        ThridCardListPlus.request(32, lParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The null check on a view confirms initChildrenView completed before the adapter is used.
        // Only the extra value "do" is acted on, advancing the adapter to its next item.
        if (intent != null && mBackgroundRecyclerView != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("do"))) {
                switch (intent.getStringExtra("do")) {
                    case "do":
                        mAdapter.nextItem();
                        break;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        //返回
        if (id == R.id.painting_back) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            finish();
        } else if (id == R.id.iv_info) {
            DialogUtils.showDesDialog(this, getWindow(), R.string.btn_kaishiyuedu,  new DialogUtils.BtnStartListener() {
                @Override
                public void onDoSome() {
                    mAdapter.fastItem();
                }
            });
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_i按钮);
            StaticsProxy.onEventForGoogle("讲故事列表界面", "介绍页");
        } else if (id == R.id.detail_list_menu_select_ll) {
            // Select-all works only in selection mode and while nothing is downloading. The state
            // returned by selectAllSwitch decides the icons.
            if (mSelectState == 1 && !mAdapter.isDownloading()) {
                updateMenuSelectView(mAdapter.selectAllSwitch());
            }
        } else if (id == R.id.detail_list_menu_start_iv) {
            // Start requires selection mode, no running download and at least one selected item.
            // On a connection that is not Wi-Fi the user must confirm first, and declining does
            // nothing.
            if (mSelectState == 1 && !mAdapter.isDownloading() && mAdapter.getSelectedSize() > 0) {
                if (NetUtil.isConnectedNotWifi()) {
                    DialogUtils.showUpdateDialog(this, getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
                        @Override
                        public void onOk() {
                            fastStartSelectItem();
                        }

                        @Override
                        public void onNo() {
                        }
                    });
                } else {
                    fastStartSelectItem();
                }
            }
        } else if (id == R.id.detail_list_menu_pause_iv) {
            // After stopping, pause is swapped back to start, and the select button returns to its
            // enabled variants (index 2 or 0) since selection is allowed again.
            if (mSelectState == 1) {
                mAdapter.stopDownload();

                mMenuStartLL.setVisibility(View.VISIBLE);
                mMenuPauseLL.setVisibility(View.GONE);
                // 更新
                if (mAdapter.isSelectAll()) {
                    mMenuSelectView.setImageResource(mMenuIcons[0][2]);
                    mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
                } else {
                    mMenuSelectView.setImageResource(mMenuIcons[0][0]);
                    mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
                }
            }
        } else if (id == R.id.detail_list_menu_download_iv) {
            // A card with free == 0 never enters selection mode; it shows a buy message and
            // returns.
            if (StaticObj.getCurCard().getFree() == 0) {// 非免费
                InfoUtil.show(R.string.detail_list_menu_info_buy);
                return;
            }
            // Toggles selection mode. Going from 0 to 1 is refused when everything is already
            // downloaded. While a download runs, the select icons use their disabled variants (3
            // or 1) and start stays disabled.
            if (mSelectState == 0) {
                if (mAdapter.isDownloadedAll()) {
                    mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
                    InfoUtil.show(R.string.detail_list_menu_info_ignore);
                    return;
                }
                mSelectState = 1;
                mMenuDownloadView.setImageResource(mMenuIcons[3][2]);
                mMenuLL.setVisibility(View.VISIBLE);

                if (mAdapter.isDownloading()) {
                    mMenuStartLL.setVisibility(View.GONE);
                    mMenuPauseLL.setVisibility(View.VISIBLE);
                    mMenuStartView.setImageResource(mMenuIcons[1][0]);
                    if (mAdapter.isSelectAll()) {
                        mMenuSelectView.setImageResource(mMenuIcons[0][3]);
                        mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
                    } else {
                        mMenuSelectView.setImageResource(mMenuIcons[0][1]);
                        mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
                    }
                } else {
                    mMenuStartLL.setVisibility(View.VISIBLE);
                    mMenuPauseLL.setVisibility(View.GONE);
                    if (mAdapter.getSelectedSize() == 0) {
                        mMenuStartView.setImageResource(mMenuIcons[1][0]);
                    } else {
                        mMenuStartView.setImageResource(mMenuIcons[1][1]);
                    }
                    // 更新
                    if (mAdapter.isSelectAll()) {
                        mMenuSelectView.setImageResource(mMenuIcons[0][2]);
                        mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
                    } else {
                        mMenuSelectView.setImageResource(mMenuIcons[0][0]);
                        mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
                    }
                }
                // The adapter's select state must be updated before notifyDataSetChanged so rows
                // redraw in the new mode.
                mAdapter.setSelectState(mSelectState);
                mAdapter.notifyDataSetChanged();
            } else {
                mSelectState = 0;
                mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
                mMenuLL.setVisibility(View.GONE);
                mAdapter.setSelectState(mSelectState);

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches the select button to its disabled variants, starts the adapter's download and shows
     * pause instead of start. It is reached directly, or from the confirm dialog on connections
     * that are not Wi-Fi.
     */
    private void fastStartSelectItem() {
        // 更新
        if (mAdapter.isSelectAll()) {
            mMenuSelectView.setImageResource(mMenuIcons[0][3]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
        } else {
            mMenuSelectView.setImageResource(mMenuIcons[0][1]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
        }
        mAdapter.startDownload();

        mMenuStartLL.setVisibility(View.GONE);
        mMenuPauseLL.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a selection state to icons. 1 shows the cancel label with start enabled; 0 shows
     * select-all with start disabled. Any other value shows select-all with start enabled, for
     * example a partial selection.
     */
    public void updateMenuSelectView(int lSelectState) {
        if (lSelectState == 1) {
            mMenuSelectView.setImageResource(mMenuIcons[0][2]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
        } else {
            mMenuSelectView.setImageResource(mMenuIcons[0][0]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
        }
        if (lSelectState == 0) {
            mMenuStartView.setImageResource(mMenuIcons[1][0]);
        } else {
            mMenuStartView.setImageResource(mMenuIcons[1][1]);
        }
    }

    /**
     * When every item is downloaded, selection mode is closed and the download button disabled,
     * the same end state a click on download reaches when there is nothing left to fetch.
     * Otherwise start replaces pause and the icons follow the adapter's selection.
     */
    public void downloadEnd() {
        if (mAdapter.isDownloadedAll()) {
            mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
            mMenuLL.setVisibility(View.GONE);
            mSelectState = 0;
            mAdapter.setSelectState(mSelectState);
            mAdapter.notifyDataSetChanged();
            return;
        }
        mMenuStartLL.setVisibility(View.VISIBLE);
        mMenuPauseLL.setVisibility(View.GONE);

        updateSelectAndStart();
    }

    /**
     * Sets the enabled select variants from isSelectAll, and enables start only when at least one
     * item is selected.
     */
    private void updateSelectAndStart() {
        // 更新
        if (mAdapter.isSelectAll()) {
            mMenuSelectView.setImageResource(mMenuIcons[0][2]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
        } else {
            mMenuSelectView.setImageResource(mMenuIcons[0][0]);
            mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
        }

        if (mAdapter.getSelectedSize() == 0) {
            mMenuStartView.setImageResource(mMenuIcons[1][0]);
        } else {
            mMenuStartView.setImageResource(mMenuIcons[1][1]);
        }
    }

    /**
     * After an item is deleted, at least one item is no longer downloaded, so the download button
     * becomes available again before the icons are refreshed.
     */
    public void delItemEnd() {
        mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
        updateSelectAndStart();
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        // Start of the visible period in milliseconds since the epoch, read again in
        // onChildrenPause.
        mUserTime = new Date().getTime();
        StaticsProxy.onScreenForGoogle("讲故事列表界面");
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Reports the time on screen in milliseconds; for example a resume at 10000 and a pause at
        // 70000 report 60000.
        HttpUtil.getUtils().statisticsZJ("" + StaticObj.getCurCard().getServerId(), StaticObj.getCategory_id(), new Date().getTime() - mUserTime);
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        DialogUtils.clearDesDialog();
        // Drops pending messages, including the delayed refresh, so the handler never touches
        // views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mRecyclerView.setAdapter(null);
        deleteCacheFiles();
        if(mAdapter != null){
            mAdapter.clear();
        }
    }
    /**
     * On a worker thread, moves each cached file to a path named temp in its own directory, for
     * example /a/b/page.png becomes /a/b/temp. It then deletes whatever exists at those paths and
     * empties the adapter's cache list.
     */
    private void deleteCacheFiles() {
        ThreadFactory.startThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    List<String> cacheList = mAdapter.getCacheList();
                    if (cacheList != null && cacheList.size() > 0) {
                        List<File> deleteList = new ArrayList<File>();
                        for (String s : cacheList) {
                            if(!TextUtils.isEmpty(s)) {
                                File source = new File(s);
                                File delete = new File(source.getParent() + "/temp/");
                                source.renameTo(delete);
                                deleteList.add(delete);
                            }
                        }
                        cacheList.clear();
                        for (File file : deleteList) {
                            // Only existing targets are deleted, so a path whose rename did not
                            // produce a file is skipped.
                            if (file.exists()) {
                                DownManagerUtil.deleteAllFile(file);
                            }
                        }
                    }
                }
            }
        });
    }
}
