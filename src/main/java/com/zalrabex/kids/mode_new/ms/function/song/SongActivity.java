/*
 * Shows the track list of the current card and plays its stored files, along with a download menu
 * driven by the list adapter. The list comes from the local database in getNativeData or from a
 * server request in getNetData. Both routes post a message to mHandler, and its REFRESH message
 * calls showViewData to push the list into SongRVAdapter. The current card and the item being
 * played are shared through StaticObj. StaticObj.dataIng is set by playNextOrUpM, used for
 * statistics, and cleared in onChildrenDestroy. Player callbacks update the time label, seek bar,
 * animations and listening statistics, and mSelectState with the adapter callbacks keeps the menu
 * icons in step with selection and download state.
 */
package com.zalrabex.kids.mode_new.ms.function.song;

import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LanguageUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.baseframe.utils.SystemUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.exframe.server.ServerDataBean.DetailDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean.DataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DBUtils;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

import pl.droidsonroids.gif.GifImageView;

/**
 * 一起听列表页
 */
public class SongActivity extends BaseFragmentActivity implements View.OnClickListener
{

    public static final String TAG = SongActivity.class.getName();
    /**
     * Intent extra key. When its value is not empty, getNetData uses it as the icon of every item
     * it builds from the server answer.
     */
    public static final String SMALL_ICON_URL_KEY = "SMALL_ICON_URL";

    /**
     * Rows are indexed by menu button: 0 select, 1 start, 2 pause, 3 download. In row 0, indexes 0
     * and 2 (select all, cancel) are used while no download runs, and 1 and 3 while one runs. In
     * row 1, index 0 is used when nothing is selected and 1 otherwise. In row 3, index 0 is used
     * when the card is not free or everything is downloaded, 1 while the menu is closed, and 2
     * while it is open.
     */
    private static final int[][] mMenuIcons = new int[][]
            {
                    {R.mipmap.detail_list_menu_select_all_available, R.mipmap.detail_list_menu_select_all_disabled, R.mipmap.detail_list_menu_select_null_available, R.mipmap.detail_list_menu_select_null_disabled},
                    {R.mipmap.detail_list_menu_start_disabled, R.drawable.detail_list_menu_start_selector_bg},
                    {R.mipmap.detail_list_menu_pause_disabled, R.drawable.detail_list_menu_pause_selector_bg},
                    {R.mipmap.detail_list_menu_download_disabled, R.mipmap.detail_list_menu_download_available, R.mipmap.detail_list_menu_download_used}
            };


    private RecyclerView mRecyclerView;
    private ImageView mAlbumView;
    private ImageView mBackView;// 返回箭头图标
    /**
     * Views 1 and 2 switch between the getPlayingGif and getStopGif resources on each player state
     * change; view 3 is cleared when playback stops.
     */
    protected GifImageView mPlayingGifView1;
    protected GifImageView mPlayingGifView2;
    protected GifImageView mPlayingGifView3;
    private TextView mTitleView;
    private ImageView mInfoView;// 详情图标

    private View mMenuLL;
    private View mMenuSelectLL;
    private ImageView mMenuSelectView;
    private TextView mMenuSelectTV;
    private View mMenuStartLL;
    private ImageView mMenuStartView;
    private View mMenuPauseLL;
    private ImageView mMenuPauseView;
    private ImageView mMenuDownloadView;

    /**
     * Written only by the player callbacks in initEvent, with the time text and progress the
     * player reports.
     */
    private TextView tv_time;
    /**
     * The bar is enabled on the first onPlaying. Its position is handed to the player only when
     * the user releases it.
     */
    private SeekBar sb_player;

    private SongRVAdapter mAdapter;
    private GifImageView mLoadingGifView;//下边的进度条

    /**
     * Read once in initEvent and copied onto items built in getNetData.
     */
    private String mSmallIconUrl;
    /**
     * 0 means the download menu is closed and 1 means it is open. Every change is passed to the
     * adapter with setSelectState so the items can show selection.
     */
    private int mSelectState = 0;

    /**
     * List order drives playNextOrUpM. getNativeData replaces the list, onChildrenStart resets it
     * before a refetch, and the getNetData callback appends to it, so the list must be emptied
     * before each new request.
     */
    private List<DataBean> mDataList = new ArrayList<>();

    /**
     * mUserTime marks the last resume; onChildrenPause reports the time elapsed since then for the
     * card.
     */
    private long mUserTime, mListenStartTime;
    /**
     * Server id of the card whose list was last requested, as text, or empty when no request
     * stands.
     */
    private String mCardID = "";
    /**
     * The player returned by MediaPlayerUtils.getMPU(). Its callbacks are bound in initEvent and
     * it is destroyed in onChildrenDestroy.
     */
    MediaPlayerUtils mediaPlayerUtils;

    /**
     * The two message codes are picked by the load paths and read only by mHandler.
     */
    private static final int MSG_WHAT_REFRESH_VIEW = 0;
    private static final int MSG_WHAT_NET_ERROR = 1;

    /**
     * Messages are ignored once the activity is finishing, so a late load result never touches
     * torn-down views. Either message hides the loading indicator. An error clears mCardID, so
     * onChildrenStart asks the server again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_WHAT_REFRESH_VIEW:
                        showViewData();
                        break;

                    case MSG_WHAT_NET_ERROR:
                        InfoUtil.showRetry();
                        mCardID = "";
                        break;
                }
                mLoadingGifView.setVisibility(View.GONE);
            }
        }
    };

    /*
    * 对页面的数据进行展示
    * */
    private void showViewData() {
        // isClick controls whether the info icon and the description dialog may appear. It becomes
        // false only for a card with a non-zero id whose description or list is empty.
        boolean isClick = true;
        mAdapter.setSelectState(mSelectState);
        mAdapter.setDate(mDataList);
        // The download button is shown only for a card with a non-zero id and a non-empty list. Id
        // 0 is the view built from local downloaded rows.
        if (StaticObj.getCurCard().getServerId() != 0 && !ArrayUtil.isEmpty(mDataList)) {
            mMenuDownloadView.setVisibility(View.VISIBLE);
            if (mAdapter.getSelectedSize() > 0) {
                // Start is only ever enabled here, never disabled, so a selection the adapter
                // already holds keeps it active after a refresh.
                mMenuStartView.setImageResource(mMenuIcons[1][1]);

            }
            // While a download runs, pause replaces start and the select icon takes its disabled
            // variant, index 1 or 3. onClick ignores select clicks during a download.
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
        // Example: a card with id 7 and an empty description gives isClick false, so neither the
        // info icon nor the dialog appears. A card with id 0 always keeps isClick true.
        if ((TextUtils.isEmpty(StaticObj.getCurCard().getDesc()) || ArrayUtil.isEmpty(mDataList)) && (StaticObj.getCurCard().getServerId() != 0)) {
            isClick = false;
        }

        // Id -1 never shows the info icon; initEvent also sets it invisible for that id.
        if (isClick && StaticObj.getCurCard().getServerId() != -1) {
            mInfoView.setVisibility(View.VISIBLE);
        }
        // The key joins the category id text and the card id, e.g. "51" and 7 give "517". When
        // getIsExists returns true, putIsExists records the same key and, unless the id is -1, the
        // description dialog opens. Its start button calls mAdapter.fastItem().
        if (isClick && AppUseInfo.getIsExists(StaticObj.getCategory_id() + StaticObj.getCurCard().getServerId())) {
            AppUseInfo.putIsExists(StaticObj.getCategory_id() + StaticObj.getCurCard().getServerId());
            if (StaticObj.getCurCard().getServerId() != -1) {
                DialogUtils.showDesDialog(this, getWindow(), R.string.btn_kaishishouting, new DialogUtils.BtnStartListener() {
                    @Override
                    public void onDoSome() {
                        mAdapter.fastItem();
                    }
                });
            }
        }
    }


    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        // The screen stays on while this window is visible, so playback is not cut off by the
        // display sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_third;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // Read before getNetData starts below, because its callback copies this URL onto each
        // item.
        mSmallIconUrl = getIntent().getStringExtra(SMALL_ICON_URL_KEY);//返回封面的图片的字符串URL

        if (StaticObj.getCurCard().getServerId() == 0) {
            mTitleView.setText(R.string.mydown);
        } else {
            mTitleView.setText(StaticObj.getCurCard().getName());
        }

        // Id 0 loads only from the database. Any other id asks the server when a network is
        // available and otherwise falls back to the rows stored for that card.
        if (StaticObj.getCurCard().getServerId() == 0) {
            getNativeData(false);
            // The album image for id 0 is a fixed remote image picked by the language type.
            String path = "http://cdn.example/icons/subject/mine/mine" + LanguageUtil.getLanguageType() + ".png";
            ImageUtils.showImgUrl(path, mAlbumView);
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起听_我的下载);
        } else {
            if (HttpUtil.isNetworkAvailable()) {
                getNetData();
                // mCardID is set only when the list is asked of the server, and a failed answer
                // clears it. A card opened offline leaves it empty, so onChildrenStart fetches
                // again once the network is available.
                mCardID = StaticObj.getCurCard().getServerId() + "";

                ImageUtils.showImgUrl(StaticObj.getCurCard().getIconUrl(), mAlbumView);
            } else {
                // When no row is stored for the card, getNativeData posts NET_ERROR. That shows
                // the retry hint and leaves mCardID empty, so onChildrenStart refetches once
                // online.
                getNativeData(true);
                ImageUtils.showImgUrl(StaticObj.getCurCard().getIconUrl(), mAlbumView);
            }
        }
        if (StaticObj.getCurCard().getServerId() == -1) {
            mInfoView.setVisibility(View.INVISIBLE);
        }

        // The adapter is created after loading has started. Results reach showViewData only
        // through mHandler, which runs after this method returns, so mAdapter is set by then.
        mAdapter = new SongRVAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Animations are off because every player state change calls notifyDataSetChanged on the
        // whole list.
        mRecyclerView.setItemAnimator(null);

        mediaPlayerUtils = MediaPlayerUtils.getMPU();
        mediaPlayerUtils.setZMPULinister(new MediaPlayerUtils.ZMPULinister() {
            @Override
            public void showTime(String time) {
                LogUtil.i(TAG, "----->>>> ZMPULinister showTime time = " + time);
                tv_time.setText(time);
            }

            @Override
            public void showPross(int p) {
                LogUtil.i(TAG, "----->>>> ZMPULinister showPross pross = " + p);
                sb_player.setProgress(p);
            }

            // Any track the player prepares, including one set by playNextOrUpM, starts as soon as
            // it is ready.
            @Override
            public void onPrepared() {
                LogUtil.i(TAG, "----->>>> ZMPULinister onPrepared");
                mediaPlayerUtils.startMP();
            }

            @Override
            public void onCompletion() {
                LogUtil.i(TAG, "----->>>> ZMPULinister onCompletion");
                // A finished track moves forward, wrapping to the start of the list; see
                // playNextOrUpM.
                playNextOrUpM(true);
            }


            @Override
            public void onPlaying() {
                LogUtil.i(TAG, "----->>>> ZMPULinister onPlaying");
                // The whole list is redrawn so the adapter can mark the item now playing.
                mAdapter.notifyDataSetChanged();
                sb_player.setEnabled(true);
                mPlayingGifView1.setImageResource(getPlayingGifLeft());
                mPlayingGifView2.setImageResource(getPlayingGifRight());
                mPlayingGifView3.setImageResource(R.mipmap.music3);

                // This is the start time of the current listening stretch. onPauseOrStop reports
                // the elapsed milliseconds for dataIng, once; 0 means no stretch is running.
                mListenStartTime = new Date().getTime();

                // afChangeListener is handed to SystemUtil.closeMusic at every playback start, as
                // well as once at the end of initEvent.
                SystemUtil.closeMusic(afChangeListener);
            }

            @Override
            public void onPauseOrStop() {
                LogUtil.i(TAG, "----->>>> ZMPULinister onPauseOrStop");
                mAdapter.notifyDataSetChanged();
                mPlayingGifView1.setImageResource(getStopGifLeft());
                mPlayingGifView2.setImageResource(getStopGifRight());
                mPlayingGifView3.setImageBitmap(null);

                if (mListenStartTime != 0) {
                    // Example: playback started at 10000 ms and paused at 70000 ms, so 60000 ms
                    // are reported for StaticObj.dataIng and the start time goes back to 0.
                    statisticsData(new Date().getTime() - mListenStartTime);
                    mListenStartTime = 0;
                }
            }
        });

        // Same hand-over as in onPlaying, done once when the screen is set up.
        SystemUtil.closeMusic(afChangeListener);


    }

    /**
     * The four resource hooks are protected so a subclass can swap the animations. onPlaying and
     * onPauseOrStop read them on every state change.
     */
    protected int getPlayingGifLeft() {
        return R.mipmap.music1_gif;
    }

    protected int getStopGifLeft() {
        return R.mipmap.music1;
    }

    protected int getPlayingGifRight() {
        return R.mipmap.music2_gif;
    }

    protected int getStopGifRight() {
        return R.mipmap.music2;
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        // Runs on every resume, before listening starts.
        MusicUtils.getMusicUtils().playOrPauseBgsc(false);
        StaticsProxy.onScreenForGoogle("一起听列表界面");
        // Start of the screen time that onChildrenPause reports.
        mUserTime = new Date().getTime();
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        // Any category other than "51" closes the screen at once, so the rest of this method only
        // runs for that category.
        if (!TextUtils.equals(StaticObj.getCategory_id(), "51")) {
            finish();
        } else {
            // Refetches only for a non-zero card id that differs from mCardID, and only online.
            // Example: mCardID is "12" and StaticObj now points at card 15, so the list is reset
            // and requested again. Returning to card 12 does nothing. After a failure mCardID is
            // "", so any non-zero card is fetched.
            if (!("0".equals(StaticObj.getCurCard().getServerId() + "") || mCardID.equals(StaticObj.getCurCard().getServerId() + "")) && HttpUtil.isNetworkAvailable()) {
                mLoadingGifView.setVisibility(View.VISIBLE);
                mInfoView.setVisibility(View.GONE);
                mTitleView.setText(StaticObj.getCurCard().getName());
                // The list must be emptied first, because the getNetData callback appends to it
                // rather than replacing it.
                mDataList = new ArrayList<>();
                getNetData();
                mCardID = StaticObj.getCurCard().getServerId() + "";
            }
            // Guards the case where mAdapter has not been created yet.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onChildrenPause() {
        super.onChildrenPause();
        // Playback pauses whenever the screen is left. The pause callback then reports the
        // listening stretch.
        mediaPlayerUtils.pauseMP();
        // Reports the milliseconds since the last resume for the current card and category.
        HttpUtil.getUtils().statisticsZJ(StaticObj.getCurCard().getServerId() + "", StaticObj.getCategory_id(), (new Date().getTime() - mUserTime));
    }

    /**
     * 判断是否播放下一首还是上一首
     *
     * @param flage true 下一首
     *              false 上一首
     */
    private void playNextOrUpM(boolean flage) {
        // With nothing playing there is no position to move from.
        if (StaticObj.dataIng == null) {
            return;
        }
        // The position is taken again from the current list, since the list may have been rebuilt.
        // If the item is not in the list, indexOf gives -1: the forward scan then covers the whole
        // list, the wrap scan covers nothing, and the backward scan finds nothing.
        StaticObj.dataIng.getDd().setPosation(mDataList.indexOf(StaticObj.dataIng));
        if (flage) {
            // Items whose file is missing are skipped. Example: four items, item 2 playing, only
            // item 0 on disk. The first loop checks 3, then the wrap loop checks 0 to 2 and picks
            // 0. If only the current file exists, the wrap loop reaches it and replays it.
            for (int i = StaticObj.dataIng.getDd().getPosation() + 1; i < mDataList.size(); i++) {// 循环下一项，看看是否存在
                if (mDataList.get(i).isFileExist()) {
                    mediaPlayerUtils.setDataSource(mDataList.get(i).getSavePath(), mDataList.get(i).getDuration());
                    StaticObj.dataIng = mDataList.get(i);
                    return;
                }
            }
            for (int i = 0; i < StaticObj.dataIng.getDd().getPosation() + 1; i++) {// 从头循环，看看是否存在
                if (mDataList.get(i).isFileExist()) {
                    mediaPlayerUtils.setDataSource(mDataList.get(i).getSavePath(), mDataList.get(i).getDuration());
                    StaticObj.dataIng = mDataList.get(i);
                    return;
                }
            }
            // No downloaded item was found anywhere, so playback stops where it is.
            mediaPlayerUtils.pauseMP();

        } else {
            // Going back does not wrap: from the first item, or when nothing earlier exists, the
            // player only pauses.
            for (int i = StaticObj.dataIng.getDd().getPosation() - 1; i >= 0; i--) {// 循环上一项，看看是否存在
                if (mDataList.get(i).isFileExist()) {
                    mediaPlayerUtils.setDataSource(mDataList.get(i).getSavePath(), mDataList.get(i).getDuration());
                    StaticObj.dataIng = mDataList.get(i);
                    return;
                }
            }
            mediaPlayerUtils.pauseMP();
        }
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        // Without a current card no view is bound. Every other method reads
        // StaticObj.getCurCard(), so the screen ends before any of them run.
        if (StaticObj.getCurCard() == null) {
            stopFlow();
            finish();
        } else {
            mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
            mAlbumView = (ImageView) findViewById(R.id.iv_zhuanji);
            mBackView = (ImageView) findViewById(R.id.child_more_back);
            mInfoView = (ImageView) findViewById(R.id.iv_info);
            mMenuSelectView = (ImageView) findViewById(R.id.detail_list_menu_select_iv);
            mMenuSelectTV = (TextView) findViewById(R.id.detail_list_menu_select_tv);
            mMenuStartView = (ImageView) findViewById(R.id.detail_list_menu_start_iv);
            mMenuPauseView = (ImageView) findViewById(R.id.detail_list_menu_pause_iv);
            mMenuDownloadView = (ImageView) findViewById(R.id.detail_list_menu_download_iv);
            mMenuLL = findViewById(R.id.detail_list_menu_ll);
            mMenuSelectLL = findViewById(R.id.detail_list_menu_select_ll);
            mMenuStartLL = findViewById(R.id.detail_list_menu_start_ll);
            mMenuPauseLL = findViewById(R.id.detail_list_menu_pause_ll);

            mPlayingGifView1 = (GifImageView) findViewById(R.id.iv_anmi1);
            mPlayingGifView2 = (GifImageView) findViewById(R.id.iv_anmi2);
            mPlayingGifView3 = (GifImageView) findViewById(R.id.iv_anmi3);
            sb_player = (SeekBar) findViewById(R.id.sb_player);

            mLoadingGifView = (GifImageView) findViewById(R.id.gib_bar);
            mTitleView = (TextView) findViewById(R.id.tv_title);

            tv_time = (TextView) findViewById(R.id.tv_time);

            mBackView.setOnClickListener(this);
            mInfoView.setOnClickListener(this);

            sb_player.setOnSeekBarChangeListener(seekBarChangeListener);
            LinearLayoutManager rlm = new LinearLayoutManager(this);
            rlm.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(rlm);
            mMenuSelectLL.setOnClickListener(this);
            mMenuStartView.setOnClickListener(this);
            mMenuPauseView.setOnClickListener(this);
            mMenuDownloadView.setOnClickListener(this);

            // Starting state: menu closed, download button hidden until showViewData, start
            // disabled, and select showing "select all".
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
            // A card whose getFree() is 0 gets the disabled download icon. onClick then answers
            // that button with the buy hint.
            if (StaticObj.getCurCard().getFree() == 0) {
                mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
            } else {
                mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
            }
        }
    }

    /**
     * 获取本地数据
     *
     * @param aNotMyDownload true-指定卡片，false-我的下载
     */
    private void getNativeData(boolean aNotMyDownload) {
        try {
            // true reads every stored row for this card id in category 51. false reads rows in
            // category 51 with DOWN_STATE 5, from any card.
            if (aNotMyDownload) {
                Selector<DataBean> lSelector = DBManager.getInstance().getDB().selector(DataBean.class);
                lSelector.expr("CARD_ID = '" + StaticObj.getCurCard().getServerId() + "' AND CATEGORY_ID = '51'");
                mDataList = lSelector.findAll();
            } else {
                Selector<DataBean> lSelector = DBManager.getInstance().getDB().selector(DataBean.class);
                lSelector.expr(" CATEGORY_ID =51 AND DOWN_STATE = 5");
                List<DataBean> ldb = lSelector.findAll();
                mDataList = new ArrayList<DataBean>();
                if (ldb != null) {
                    for (DataBean data : ldb) {
                        // A row is kept only when a GetDownloadCommand for its URL and save
                        // directory reports the file as downloaded.
                        File lSaveDir = new File(data.getSaveDir());
                        GetDownloadCommand lDownloadCommand = new GetDownloadCommand(data.getDownUrl(), lSaveDir, 1
                                , null
                                , null);
                        if (lDownloadCommand.isDownloaded()) {
                            mDataList.add(data);
                        }
                    }
                }

            }

            // An empty list is an error only for a specific card. For the downloads view (false)
            // an empty list still refreshes and shows nothing. Example: getNativeData(true) with
            // no rows posts NET_ERROR, while getNativeData(false) with no rows posts REFRESH.
            mHandler.sendEmptyMessage(ArrayUtil.isEmpty(mDataList) && aNotMyDownload ?
                    MSG_WHAT_NET_ERROR
                    : MSG_WHAT_REFRESH_VIEW);
        } catch (Exception e) {
            // Any failure while reading the database takes the error path, which also clears
            // mCardID.
            mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
        }
    }

    /**
     * 获取服务器数据
     */
    public void getNetData() {

        // The request sends the card id, the category id, the age from AppUtils and a fixed "1".
        // The keys are taken by index from ServerManagerConfig.DATA_PARAMS.
        Map<String, String> lParams = new HashMap<>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[7], StaticObj.getCurCard().getServerId() + "");
        lParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
        lParams.put(ServerManagerConfig.DATA_PARAMS[30], "" + AppUtils.getAge());
        lParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
        ServerManagerPlus ThridCardListPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {

                ServerDataBean aServerDataBean = null;
                // An answer of any other type leaves aServerDataBean null, which ends in NET_ERROR
                // below.
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }

                if (aServerDataBean != null
                        && aServerDataBean.getBelong_data() != null
                        && !TextUtils.isEmpty(aServerDataBean.getBelong_data().getName())) {

                    // A non-empty name in the answer replaces the name on the shared card as well
                    // as the title.
                    String lTitle = aServerDataBean.getBelong_data().getName();
                    StaticObj.getCurCard().setName(lTitle);
                    mTitleView.setText(lTitle);
                }


                if (aServerDataBean != null && aServerDataBean.getDetail_data() != null) {

                    // Each detail entry becomes a new DataBean appended to mDataList. getIs_online
                    // is stored as the source id and getPic_show_type as the picture show type,
                    // both as text.
                    for (DetailDataBean detailDataBean : aServerDataBean.getDetail_data()) {
                        DataBean dataBean = new DataBean();
                        dataBean.setAppDesc(detailDataBean.getDesc());
                        dataBean.setAppId(detailDataBean.getId() + "");
                        dataBean.setAppName(detailDataBean.getName());
                        dataBean.setDownUrl(detailDataBean.getDown_url());
                        dataBean.setDuration(detailDataBean.getDuration());
                        if (!TextUtils.isEmpty(mSmallIconUrl)) {
                            dataBean.setIcon(mSmallIconUrl);
                        }
                        dataBean.setIsNew(detailDataBean.getIs_new() + "");
                        dataBean.setVersionName(detailDataBean.getVersion_name());
                        dataBean.setVersionCode(detailDataBean.getVersion_code());

                        dataBean.setSourceId(detailDataBean.getIs_online() + "");

                        dataBean.setPicShowType(detailDataBean.getPic_show_type() + "");

                        mDataList.add(dataBean);
                    }

                    // 更新下载数据库的状态
                    try {

                        // Download state is copied from stored rows with DOWN_STATE 5 by matching
                        // app id. Example: a stored row with app id "8" sets the state of the
                        // first new item with app id "8". Items with no stored match keep their
                        // default state.
                        Selector<DataBean> lSelector = DBManager.getInstance().getDB().selector(DataBean.class);
                        lSelector.expr(" CATEGORY_ID =51 AND DOWN_STATE = 5");
                        List<DataBean> ldb = lSelector.findAll();

                        if (mDataList != null) {
                            if (ldb != null) {
                                if (mDataList.size() > 0) {
                                    for (DataBean hdb : ldb) {
                                        for (DataBean cdb : mDataList) {
                                            if (cdb.getAppId().equals(hdb.getAppId())) {
                                                cdb.setDownState(hdb.getDownState());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (mDataList.size() > 0) {
                                // The list is stored through DBUtils.saveItem before the refresh.
                                // The refresh is posted 1000 ms later rather than at once.
                                DBUtils.saveItem(mDataList);

                                mHandler.sendEmptyMessageDelayed(MSG_WHAT_REFRESH_VIEW, 1000);
                            } else {
                                // An answer without any detail entry counts as a failure and
                                // clears mCardID.
                                mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                            }


                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                        mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                    }

                } else {
                    mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // Every server failure shows the retry hint and clears mCardID, so the next
                // onChildrenStart asks again.
                mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
            }
        });

        ThridCardListPlus.request(32, lParams);

    }

    @Override
    public void onClick(View arg0) {
        int i = arg0.getId();
        // Back plays a click sound before closing.
        if (i == R.id.child_more_back) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            finish();
        } else if (i == R.id.iv_anmi) {
            MusicUtils.getMusicUtils().playSound(R.raw.supergem_chainreaction_2);

        } else if (i == R.id.iv_info) {
            onInfoListener();

        } else if (i == R.id.detail_list_menu_select_ll) {
            // Select toggles only while the menu is open and no download runs. The value returned
            // by selectAllSwitch picks the icons.
            if (mSelectState == 1 && !mAdapter.isDownloading()) {
                updateMenuSelectView(mAdapter.selectAllSwitch());
            }

        } else if (i == R.id.detail_list_menu_start_iv) {
            // Start needs an open menu, no running download and at least one selected item. On a
            // connection that is not Wi-Fi the user is asked first, and choosing no does nothing.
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

        } else if (i == R.id.detail_list_menu_pause_iv) {
            // Stops the downloads and shows start again. The select icon goes back to its enabled
            // variant, index 0 or 2.
            if (mSelectState == 1) {
                mAdapter.stopDownload();
                mMenuStartLL.setVisibility(View.VISIBLE);
                mMenuPauseLL.setVisibility(View.GONE);
                if (mAdapter.isSelectAll()) {
                    mMenuSelectView.setImageResource(mMenuIcons[0][2]);
                    mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
                } else {
                    mMenuSelectView.setImageResource(mMenuIcons[0][0]);
                    mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
                }
            }

        } else if (i == R.id.detail_list_menu_download_iv) {
            // The download button has three outcomes. A card that is not free shows the buy hint.
            // A closed menu opens, unless everything is already downloaded. An open menu closes.
            if (StaticObj.getCurCard().getFree() == 0) {
                InfoUtil.show(R.string.detail_list_menu_info_buy);
            } else if (mSelectState == 0) {
                // When everything is downloaded, the icon is disabled and a hint shown instead of
                // opening the menu.
                if (mAdapter.isDownloadedAll()) {
                    mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
                    InfoUtil.show(R.string.detail_list_menu_info_ignore);
                } else {
                    mSelectState = 1;
                    mMenuDownloadView.setImageResource(mMenuIcons[3][2]);
                    mMenuLL.setVisibility(View.VISIBLE);
                    // Opening the menu while downloads still run shows pause and the disabled
                    // select variants, matching what showViewData sets.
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
                        if (mAdapter.isSelectAll()) {
                            mMenuSelectView.setImageResource(mMenuIcons[0][2]);
                            mMenuSelectTV.setText(R.string.detail_list_menu_select_cancel);
                        } else {
                            mMenuSelectView.setImageResource(mMenuIcons[0][0]);
                            mMenuSelectTV.setText(R.string.detail_list_menu_select_all);
                        }
                    }
                    mAdapter.setSelectState(mSelectState);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mSelectState = 0;
                mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
                mMenuLL.setVisibility(View.GONE);
                mAdapter.setSelectState(mSelectState);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void fastStartSelectItem() {
        // Select icons switch to the disabled variants because select clicks are ignored once the
        // download starts below.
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
     * Called with the adapter's new selection state. 1 shows "cancel" and enables start; 0 shows
     * "select all" and disables start. Any other value shows "select all" with start enabled,
     * since the two checks differ.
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
     * When everything is downloaded, the menu closes and the state returns to 0. Otherwise start
     * replaces pause and the icons follow the adapter's current selection.
     */
    public void downloadEnd() {
        if (mAdapter.isDownloadedAll()) {
            mMenuDownloadView.setImageResource(mMenuIcons[3][0]);
            mMenuLL.setVisibility(View.GONE);
            mSelectState = 0;
            mAdapter.setSelectState(mSelectState);
            mAdapter.notifyDataSetChanged();
        } else {
            mMenuStartLL.setVisibility(View.VISIBLE);
            mMenuPauseLL.setVisibility(View.GONE);
            updateSelectAndStart();

        }
    }

    /**
     * Enabled select variants (index 0 or 2) are used because this runs only when no download is
     * in progress.
     */
    private void updateSelectAndStart() {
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
     * Resets the download icon to its available variant and refreshes the select and start icons
     * from the adapter.
     */
    public void delItemEnd() {
        mMenuDownloadView.setImageResource(mMenuIcons[3][1]);
        updateSelectAndStart();
    }

    private void onInfoListener() {
        // The start-listening flag is off only around this showDesDialog call and set back right
        // after, so other callers of showDesDialog see it on.
        DialogUtils.setShowStartListenBtn(false);
        DialogUtils.showDesDialog(this, getWindow(), R.string.btn_kaishishouting, new DialogUtils.BtnStartListener() {
            @Override
            public void onDoSome() {
                mAdapter.fastItem();
            }
        });
        DialogUtils.setShowStartListenBtn(true);
        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起听_i按钮);
        StaticsProxy.onEventForGoogle("一起听列表界面", "介绍页");
    }

    /**
     * 统计
     */
    private void statisticsData(long time) {
        // With nothing playing, nothing is reported. Otherwise the item's app id, the category, a
        // fixed "2" and the elapsed milliseconds are sent.
        if (StaticObj.dataIng == null) {
            return;
        }
        HttpUtil.getUtils().statistics(StaticObj.dataIng.getAppId(), StaticObj.getCategory_id(), "2", time);
    }

    /**
     * 播放进度拖动监听
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Only the final position on release reaches the player; changes while dragging are
            // ignored.
            mediaPlayerUtils.setSeeKBarVal(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }
    };


    private OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
        /**
         * 音量焦点改变监听
         * 　　　　　音量焦点改变时的回调，有三种音量焦点，对应三种处理方式。
         *
         * 　　　　　参数：focusChange 指示音频焦点的改变的类型
         　　　　 完全失去焦点：AUDIOFOCUS_LOSS
         　　　　 暂时失去焦点：AUDIOFOCUS_LOSS_TRANSIENT
         　　　　 暂时失去焦点，但允许继续播放(降低播放音量)：AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
         　　　　 获得了焦点：AUDIOFOCUS_GAIN
         */
        public void onAudioFocusChange(int focusChange) {
            // Only AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK pause the player. A
            // transient loss and a gain only print a line, so playback runs on through a transient
            // loss and is not resumed on gain.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                //　　　　　　　　　暂时失去焦点的处理
                System.out.println("暂时失去焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                //　　　　　　　　　获得焦点的处理
                System.out.println("获得了焦点");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //　　　　　　　　　完全失去焦点的处理
                System.out.println("彻底失去焦点");
                // mediaPlayerUtils is null until initEvent assigns it, so a focus change before
                // then does nothing.
                if (mediaPlayerUtils != null) {
                    mediaPlayerUtils.pauseMP();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                //　　　　　　　　　暂时失去焦点，降低播放音量
                System.out.println("暂时失去焦点，降低播放音量,,此处直接暂停");//采用直接暂停
                if (mediaPlayerUtils != null) {
                    mediaPlayerUtils.pauseMP();
                }
            } else {
                System.out.println("其它状态变化:" + focusChange);
            }
        }
    };

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // The dialog is cleared first. Removing pending messages stops a delayed refresh from
        // reaching views after destroy, and clearing StaticObj.dataIng keeps a later screen from
        // seeing this screen's playing item. The player is destroyed and the adapter cleared last.
        DialogUtils.clearDesDialog();
        mHandler.removeCallbacksAndMessages(null);
        StaticObj.dataIng = null;
        mediaPlayerUtils.destory();
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }
}
