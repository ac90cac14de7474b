/*
 * Shows a four-column grid of game entries for the current card and opens an info dialog that can
 * start a download for one entry. initEvent chooses the data source: a card with server id 0 reads
 * stored rows of category 49 whose DOWN_STATE is 4 or 5, and other cards ask the server when a
 * network is available and read the rows stored for that card otherwise. Both loaders fill the
 * shared mDataList and post a message to mHandler, which either builds the adapter or shows a
 * retry prompt, and then hides the loading gif. Lifecycle hooks report viewing time and hand the
 * list to a file-handling service when the screen stops.
 */
package com.zalrabex.kids.mode_new.ms.function.game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalrabex.FileHandleService;
import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.download.GetDownloadManager;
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
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DBUtils;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.LanguageUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

import pl.droidsonroids.gif.GifImageView;

public class GameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView mBackView;
    public static final String TAG = GameActivity.class.getName();
    private TextView mTitleView;
    private List<CoreDataBean.DataBean> mDataList = new ArrayList<>();
    private RecyclerView                   mRecyclerView;
    public  Dialog                         mInfoDialog;
    private View                           mDialogView;
    private GameGVAdapter                 mAdapter;
    private DialogHolder                   mDialogHolder;
    /**
     * gif图片控件，加载数据时显示等待效果
     */
    private GifImageView                   mLoadingGifView;
    private long                           mUserTime;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
     * own thread. The loaders post messages here instead of touching views themselves, so adapter
     * setup and the retry prompt run on that thread.
     */
    private              Handler mHandler        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_REFRESH_VIEW:
                    showViewData();
                    break;
                case MSG_WHAT_NET_ERROR:
                    InfoUtil.showRetry();
                    break;
            }
            // Runs after every message, including any unknown what value, so the loading gif is
            // hidden whether loading succeeded or failed.
            mLoadingGifView.setVisibility(View.GONE);
        }
    };
    private static final int MSG_WHAT_REFRESH_VIEW = 0;
    private static final int MSG_WHAT_NET_ERROR    = 1;

    /**
     * Builds a fresh adapter over the current mDataList reference each time. With the item
     * animator removed, notifyItemChanged in fastDownload redraws an item without the default
     * change animation.
     */
    private void showViewData() {
        mAdapter = new GameGVAdapter(this, mDataList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_showcategory;

    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        // Every later step reads StaticObj.getCurCard(), so without a card the flow is stopped and
        // the screen closes before any view is looked up.
        if (StaticObj.getCurCard() == null) {
            // 获取不到card时直接退出
            stopFlow();
            finish();
        } else {
            mBackView = (ImageView) findViewById(R.id.show_back);
            mRecyclerView = (RecyclerView) findViewById(R.id.show_girdview);
            mTitleView = (TextView) findViewById(R.id.show_title);
            mLoadingGifView = (GifImageView) findViewById(R.id.gib_bar);
            mBackView.setOnClickListener(this);
            // Four entries per row.
            GridLayoutManager lLayoutManager = new GridLayoutManager(this, 4);
            mRecyclerView.setLayoutManager(lLayoutManager);
        }
    }


    @Override
    protected void initEvent() {
        super.initEvent();

        // Card id 0 gets the fixed string title. Other cards start with the stored card name,
        // which the server reply may replace.
        if (StaticObj.getCurCard().getServerId() == 0)
            mTitleView.setText(R.string.mydown);
        else mTitleView.setText(StaticObj.getCurCard().getName());

        /* 获取数据 */
        // 一起玩的id为0的卡片特指为我的下载页
        if (StaticObj.getCurCard().getServerId() == 0) {
            // false selects the stored-downloads query, where an empty result still refreshes and
            // shows an empty grid rather than the retry prompt.
            getNativeData(false);
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起玩_我的下载);
        } else {
            // Without a network, the rows stored locally for this card are shown instead. If none
            // exist, the retry prompt appears.
            if (HttpUtil.isNetworkAvailable())
                getNetData();
            else
                getNativeData(true);
        }

    }


    private void getNetData() {
        Map<String, String> lParams = new HashMap<>();
        // Sends the card's server id, the category id, the user's age and the literal "1" under
        // keys taken from ServerManagerConfig.DATA_PARAMS by index. Numbers are turned into
        // strings by prefixing "".
        lParams.put(ServerManagerConfig.DATA_PARAMS[7], "" + StaticObj.getCurCard().getServerId());
        lParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
        lParams.put(ServerManagerConfig.DATA_PARAMS[30],"" + AppUtils.getAge());
        lParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");

        ServerManagerPlus lServerManager = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {

                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean)
                    aServerDataBean = (ServerDataBean) aIServerDataBean;

                // The title changes only when the reply carries a non-empty belong_data name. It
                // is also written back into the shared current card, so later reads of the card
                // name see the server's value.
                if (aServerDataBean != null &&
                        aServerDataBean.getBelong_data() != null &&
                        !TextUtils.isEmpty(aServerDataBean.getBelong_data().getName())) {

                    String lTitle = aServerDataBean.getBelong_data().getName();
                    StaticObj.getCurCard().setName(lTitle);
                    mTitleView.setText(lTitle);
                }

                // A reply that is not a ServerDataBean, or that has no detail_data, falls through
                // to the error message below.
                if (aServerDataBean != null &&
                        aServerDataBean.getDetail_data() != null) {
                    for (ServerDataBean.DetailDataBean detailDataBean : aServerDataBean.getDetail_data()) {
                        // Copies each server detail into the local bean type. Numeric fields
                        // become strings, and is_online is stored as the source id.
                        CoreDataBean.DataBean dataBean = new CoreDataBean.DataBean();
                        dataBean.setAppDesc(detailDataBean.getDesc());
                        dataBean.setAppId("" + detailDataBean.getId());
                        dataBean.setAppName(detailDataBean.getName());
                        dataBean.setPackageName(detailDataBean.getPack_name());
                        dataBean.setDownUrl(detailDataBean.getDown_url());
                        dataBean.setDuration(detailDataBean.getDuration());
                        dataBean.setIcon(detailDataBean.getIcon());
                        dataBean.setIsNew("" + detailDataBean.getIs_new());
                        dataBean.setVersionName(detailDataBean.getVersion_name());
                        dataBean.setVersionCode(detailDataBean.getVersion_code());
                        dataBean.setSourceId("" + detailDataBean.getIs_online());
                        dataBean.setPicShowType(""+detailDataBean.getPic_show_type());

                        // Only each image's URL is carried over. When the server sends no image
                        // list, the bean's images are left unset.
                        List<ServerDataBean.DetailDataBean.ImagesBean> lNewImages = detailDataBean.getImages();
                        if (lNewImages != null) {
                            List<CoreDataBean.ImagesBean> lOldImages = new ArrayList<>();
                            for (ServerDataBean.DetailDataBean.ImagesBean lNewImage : lNewImages) {
                                CoreDataBean.ImagesBean lImageBean = new CoreDataBean.ImagesBean();
                                lImageBean.setUrl(lNewImage.getImg_url());
                                lOldImages.add(lImageBean);
                            }
                            dataBean.setImages(lOldImages);
                        }
                        mDataList.add(dataBean);
                    }

                    try {
                        // Merges local download states into the fresh list. For each stored row of
                        // category 49 with DOWN_STATE 4 or 5, the first list entry with the same
                        // app id takes that state. For example, a stored row with app id "12" and
                        // state 5 makes server entry 12 show state 5 instead of the server
                        // default.
                        Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                        lSelector.expr(" CATEGORY_ID =49 AND (DOWN_STATE = 5 OR DOWN_STATE = 4)");
                        List<CoreDataBean.DataBean> ldb	= lSelector.findAll();
                        if (mDataList != null && ldb != null && mDataList.size() > 0) {
                            for (CoreDataBean.DataBean hdb : ldb) {
                                for (CoreDataBean.DataBean cdb : mDataList) {
                                    if (cdb.getAppId().equals(hdb.getAppId())) {
                                        cdb.setDownState(hdb.getDownState());
                                        break;
                                    }
                                }
                            }
                        }

                        if (mDataList != null) {
                            // A non-empty list is saved with DBUtils.saveItem before the refresh
                            // is posted. An empty detail list shows the retry prompt even though
                            // the request succeeded.
                            if (mDataList.size() > 0) {
                                DBUtils.saveItem(mDataList);
                                mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_VIEW);
                            } else {
                                mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                            }
                        }

                    } catch (Exception e) {
                        // Any database failure during merge or save ends in the retry prompt, even
                        // though mDataList may already hold the server entries.
                        LogUtil.e(TAG, e);
                        mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // A failed request only posts the error message. mDataList is left as it was.
                mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
            }
        });
        // Request code 32 selects the request. The callback above receives the reply.
        lServerManager.request(32, lParams);
    }

    /**
     * 获取本地数据
     */
    private void getNativeData(boolean aNotMyDownload) {
        // true reads the rows stored for the current card, and false reads every stored
        // category-49 row whose DOWN_STATE is 4 or 5, the same filter getNetData uses for merging.
        try {
            if (aNotMyDownload) {
                Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                // The card id and category are compared as quoted string literals built into the
                // expression.
                lSelector.expr("CARD_ID = '" + StaticObj.getCurCard().getServerId() + "' AND CATEGORY_ID = '49'");
                mDataList = lSelector.findAll();
            } else {
                Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                lSelector.expr(" CATEGORY_ID =49 AND (DOWN_STATE = 5 OR DOWN_STATE = 4)");
                List<CoreDataBean.DataBean> ldb	= lSelector.findAll();
                // Replaces the list reference instead of clearing it. The adapter built on refresh
                // therefore wraps this new list.
                mDataList = new ArrayList<>();
                if (ldb != null)
                    mDataList.addAll(ldb);
            }
            // Shows the retry prompt only when a card's own stored list is empty. The downloads
            // page (false) always refreshes, even with no rows.
            mHandler.sendEmptyMessage(ArrayUtil.isEmpty(mDataList) && aNotMyDownload ?
                    MSG_WHAT_NET_ERROR : MSG_WHAT_REFRESH_VIEW);

        } catch (Exception e) {
            LogUtil.e(TAG, e);
            mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        int i = v.getId();
        if (i == R.id.show_back) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            finish();
        }
    }

    public void ShowInAppDialog(final CoreDataBean.DataBean aData, final GetDownloadCommand aDownloadCommand) {
        // The dialog view and the Dialog are created once and reused. Text, gallery and listeners
        // are set again on each call, so the buttons always act on the latest aData and
        // aDownloadCommand.
        initDialogView();
        if (mInfoDialog == null)
            mInfoDialog = new Dialog(this, R.style.customDialog);
        mDialogHolder.dialogTitle.setText(aData.getAppName());
        // 去掉描述文本中的<br/>
        if (aData.getAppDesc() != null)
            mDialogHolder.dialogDesc.setText(aData.getAppDesc().replace("<br/>", "").replace("<br />", ""));
        else mDialogHolder.dialogDesc.setText("");
        mInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            }
        });

        mDialogHolder.mGallery.setAdapter(new DialogAppInfoAdapter(aData.getImagesList(), aData.getPicShowType()));
        // imgW is a third of AppUtils.getHei() and imgH a third of AppUtils.getWei(). The gallery
        // takes height imgH by default and for show type "1", and height imgW for show type "2".
        // For example, with getHei 1080 and getWei 1920, type "2" gives a 360-pixel-high gallery
        // and any other type gives 640.
        int imgW = AppUtils.getHei() / 3;
        int imgH = AppUtils.getWei() / 3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,imgH);
        if ("1".equals(aData.getPicShowType())) {
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, imgH);
        } else if ("2".equals(aData.getPicShowType())) {
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, imgW);
        }
        mDialogHolder.mGallery.setLayoutParams(lp);
        mDialogHolder.dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        mDialogHolder.dialodSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.getMusicUtils().playSound(R.raw.menu_button_click);
                mInfoDialog.dismiss();
                // On a connection that is not Wi-Fi, the download waits for confirmation in a
                // second dialog. Choosing no does nothing, since the info dialog is already
                // dismissed.
                if (NetUtil.isConnectedNotWifi()) {
                    DialogUtils.showUpdateDialog(GameActivity.this, getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
                        @Override
                        public void onOk() {
                            fastDownload(aData, aDownloadCommand);
                        }

                        @Override
                        public void onNo() {
                        }
                    });
                } else {
                    fastDownload(aData, aDownloadCommand);
                }
            }
        });
        mDialogHolder.dialodSure.setTag(aData);
        mInfoDialog.setContentView(mDialogView);
        // The window is sized to seven eighths of each AppUtils dimension, multiplying before
        // dividing so integer division loses less. For example, 1080 * 7 / 8 = 945.
        int W = AppUtils.getHei() * 7 / 8;
        int H = AppUtils.getWei() * 7 / 8;
        WindowManager.LayoutParams params = mInfoDialog.getWindow().getAttributes();
        params.width = W;
        params.height = H;
        mInfoDialog.getWindow().setAttributes(params);
        mInfoDialog.show();
        StaticsProxy.onEventForGoogle("一起玩列表界面", "介绍页");
    }

    /**
     * Hands the command to the download manager, then redraws the grid item whose position is
     * carried in the command's tag. That tag must be a DownloadTag, or the cast throws.
     */
    private void fastDownload(CoreDataBean.DataBean aData, GetDownloadCommand aDownloadCommand) {
        GetDownloadManager.getInstance().start(aDownloadCommand);
        mAdapter.notifyItemChanged(((DownloadTag) aDownloadCommand.getTag()).mPos);
        // Marks the entry with DOWN_STATE 5 and writes only that column. If the update throws, the
        // in-memory state is set to 2 instead. The statistics call runs either way.
        if (aData.getDownState() != 5) {
            try {
                aData.setDownState(5);
                DBManager.getInstance().getDB().update(aData, "DOWN_STATE");
            } catch (Exception e) {
                aData.setDownState(2);
                LogUtil.e(TAG, e);
            }
        }
        HttpUtil.getUtils().statistics(aData.getAppId(), StaticObj.getCategory_id(), "1", 0L);
    }

    /**
     * 加载dialog布局文件
     */
    private void initDialogView() {
        // Inflates once and keeps the holder as the view's tag. Later calls read the holder back
        // instead of looking the views up again.
        if (mDialogView == null) {
            mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_app_info, null);
            mDialogHolder = new DialogHolder();
            mDialogHolder.dialogTitle = (TextView) mDialogView.findViewById(R.id.dialog_info_title);
            mDialogHolder.dialogDesc = (TextView) mDialogView.findViewById(R.id.dialog_info_desc);

            mDialogHolder.dialogDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
            mDialogHolder.dialodSure = (Button) mDialogView.findViewById(R.id.dialog_info_sure);
            mDialogHolder.dialogCancel = (Button) mDialogView.findViewById(R.id.dialog_info_cancel);
            mDialogHolder.mGallery = (RecyclerView) mDialogView.findViewById(R.id.rv_dialog_info_gallery);
            mDialogView.setTag(mDialogHolder);
            // Applies LanguageUtil's alignment to the description once, when the view is built.
            LanguageUtil.setAfraicLeft(mDialogHolder.dialogDesc);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            // The dialog gallery scrolls sideways.
            mDialogHolder.mGallery.setLayoutManager(llm);
        } else {
            mDialogHolder = (DialogHolder) mDialogView.getTag();
        }
    }


    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        StaticsProxy.onScreenForGoogle("一起玩列表界面");
        // Marks when the screen became visible. onChildrenPause reports the elapsed milliseconds.
        mUserTime = new Date()
                .getTime();
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Sends the card id, category and time since the last resume. For example, a resume at
        // 10000 ms and a pause at 25000 ms reports 15000.
        HttpUtil.getUtils().statisticsZJ("" + StaticObj.getCurCard().getServerId(),
                StaticObj.getCategory_id(), new Date().getTime() - mUserTime);
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        // Redraws the items each time the screen starts again. Before the first load, mAdapter is
        // still null and nothing is drawn.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // A dialog left showing after its activity is destroyed leaks its window, so it is
        // dismissed first.
        if ((mInfoDialog != null)
                && mInfoDialog.isShowing()) {
            mInfoDialog.dismiss();
        }
        if (mAdapter != null)
            mAdapter.clear();
    }

    @Override
    protected void onChildrenStop() {
        super.onChildrenStop();
        // Passes the current list to FileHandleService under "file_list" each time the screen
        // stops. The cast requires mDataList to be an ArrayList.
        Intent deleteFileService = new Intent(this, FileHandleService.class);
        deleteFileService
                .putExtra("file_list", (ArrayList<CoreDataBean.DataBean>) mDataList);
        this.startService(deleteFileService);
    }

    /**
     * Caches the dialog's views so they are looked up only once, when initDialogView inflates the
     * layout.
     */
    private class DialogHolder {
        private TextView dialogTitle;
        private TextView dialogDesc;
        private Button   dialodSure;
        private Button   dialogCancel;
        private RecyclerView mGallery;
    }
}
