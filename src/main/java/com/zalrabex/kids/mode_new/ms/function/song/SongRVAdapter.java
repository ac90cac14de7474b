/*
 * Binds song data beans to RecyclerView rows and runs two modes: playing a tapped song, or
 * multi-selecting songs to download. Each row position is paired with a download command, built
 * lazily by checkGetCommand and cached in a sparse array. The command's DownloadTag carries the
 * row position and a small state code that the bind step reads. Three integer lists of positions
 * (downloaded, downloading, selected) are rebuilt by setDate and the delete handler, and changed
 * by clicks, startDownload, stopDownload and the download callbacks. Each download callback
 * redraws the row whose position its tag holds, and setDate supplies the list that every other
 * method indexes into.
 */
package com.zalrabex.kids.mode_new.ms.function.song;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.download.GetDownloadManager;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.ImageUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;
import com.zalrabex.kids.mode_new.ms.util.ThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.FileLockedException;

/**
 * 专辑列表Adapter
 */
public class SongRVAdapter extends RecyclerView.Adapter<SongRVAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener ,
        GetDownloadCommand.ICallback {

    /**
     * Log tag for the failures logged by startDownload and the delete worker.
     */
    public final static String TAG = SongRVAdapter.class.getName();

    /**
     * 数据集合类
     */
    private List<CoreDataBean.DataBean> baseAppInfoList;

    /**
     * Positions whose command reports a finished file; isSelectAll and isDownloadedAll count them,
     * and selectAllSwitch never selects them.
     */
    private List<Integer> mDownloadedList;// 已经下载列表,不可点击
    /**
     * Positions started here or found downloading or waiting in the manager; while this list is
     * non-empty, taps in select mode change nothing and long presses do nothing.
     */
    private List<Integer> mDownloadingList;
    /**
     * Positions chosen for download; startDownload and stopDownload walk this list.
     */
    private List<Integer> mSelectedList;

    /**
     * 下载任务列表
     */
    private SparseArray<GetDownloadCommand> mDownloadCommandMap = new SparseArray<>();

    /**
     * 当前选择状态：0 播放，1 多选下载
     */
    private int mSelectState = 0;

    /**
     * The hosting activity, used for resources, dialogs and finish(), and called back through
     * updateMenuSelectView, delItemEnd and downloadEnd.
     */
    private SongActivity mContext;

    /**
     * Only 0 and 1 have effect; with any other value onBindViewHolder sets only the text, album
     * and tag, and onClick stops after the command lookup.
     */
    public void setSelectState(int aSelectState) {
        this.mSelectState = aSelectState;
    }

    /**
     * The state lists start empty; rows appear only once setDate supplies data.
     */
    public SongRVAdapter(SongActivity context) {
        this.mContext = context;
        this.mSelectedList = new ArrayList<>();//已经选择列表
        this.mDownloadingList = new ArrayList<>();//下载中列表
        this.mDownloadedList = new ArrayList<>();//已经下载列表
    }

    /**
     * 假更新，只更新当前item里固定的几个card字段
     */
    public void setDate(List<CoreDataBean.DataBean> dataList) {
        // The caller's list object itself is stored, so the removal in the delete handler acts on
        // that same list.
        baseAppInfoList = dataList;
        // 假更新，只更新当前item里固定的几个card字段
        for (CoreDataBean.DataBean dat : StaticObj.ld) {
            // For each bean in StaticObj.ld, only the first bean here with an equal app id takes
            // its Dd value; the break leaves any later duplicates untouched.
            for (CoreDataBean.DataBean dataBean : dataList) {
                if (dataBean.getAppId().equals(dat.getAppId())) {
                    dataBean.setDd(dat.getDd());
                    break;
                }
            }
        }

        // 重新初始化状态
        initDownloadStateList();
        // Runs after the lists are rebuilt, so every row redraws against the new state.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the downloaded and downloading lists from scratch, but does not clear the selected
     * list: it only drops downloaded positions from it and adds the downloading ones. It calls
     * checkGetCommand for every row, so commands exist for all positions, not only visible ones.
     */
    private void initDownloadStateList() {
        mDownloadedList.clear();
        mDownloadingList.clear();
        for (int i = 0; i < baseAppInfoList.size(); i++) {
            // 获取downloadCommand
            CoreDataBean.DataBean lDataBean = baseAppInfoList.get(i);
            GetDownloadCommand lDownloadCommand = checkGetCommand(i, lDataBean);
            // A row counts as in progress when the manager has its command running, looked up by
            // MD5 key, or queued.
            if ((GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null
                    || GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) && !mDownloadingList.contains(i)) {
                mDownloadingList.add(i);
            }
            // 添加已下载的任务
            if (lDownloadCommand.isDownloaded() && !mDownloadedList.contains(i)) {
                mDownloadedList.add(i);
                // Integer.valueOf makes remove drop the matching value rather than the element at
                // that index; removing position 3 from [3, 7] leaves [7].
                mSelectedList.remove(Integer.valueOf(i));
            }

            // removeAll followed by addAll keeps each downloading position in the selected list
            // exactly once; selected [2] with downloading [2, 5] becomes [2, 5].
            if(mDownloadingList.size() > 0) {
                mSelectedList.removeAll(mDownloadingList);
                mSelectedList.addAll(mDownloadingList);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rl = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_songlist, viewGroup, false);
        // Replaces the inflated params so each row fills the width and wraps its height.
        rl.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        ViewHolder vh = new ViewHolder(rl);
        // One listener serves every row; onClick and onLongClick recover the row from the Integer
        // tag set in onBindViewHolder.
        rl.setOnClickListener(this);
        rl.setOnLongClickListener(this);

        return vh;
    }

    /**
     * 检索Command
     */
    private GetDownloadCommand checkGetCommand(int position, CoreDataBean.DataBean data) {
        // The cache is keyed by list position, so it has to stay aligned with the list; the delete
        // handler shifts entries when a row is removed.
        GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(position);
        if (lDownloadCommand == null) {
            File lSaveDir = new File(data.getSaveDir());
            // A new command gets the bean's URL and save directory plus a DownloadTag holding this
            // position and state 0, and the bean records the file path the command will save to.
            lDownloadCommand = new GetDownloadCommand(data.getDownUrl(), lSaveDir, 1,
                                                      this, new DownloadTag(position, 0));
            data.setSavePath(lDownloadCommand.getSaveFile().toString());
            // 在事物执行过程中，判断任务有没有在下载管理器里存在
            GetDownloadCommand lHistoryDownloadCommand = GetDownloadManager.getInstance().find(lDownloadCommand.getKeyMD5());
            // When the manager already holds a command with the same MD5 key, this adapter is
            // added to it as a callback with the new tag, and that existing command is cached
            // instead, so a download started earlier keeps reporting to these rows.
            if (lHistoryDownloadCommand != null) {
                lHistoryDownloadCommand.addCallback(this, lDownloadCommand.getTag());
                lDownloadCommand = lHistoryDownloadCommand;
            }
            mDownloadCommandMap.put(position, lDownloadCommand);
        }
        return lDownloadCommand;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CoreDataBean.DataBean data = baseAppInfoList.get(position);
        // Stores the row position in the bean's Dd so the delete handler can find the row from the
        // bean alone.
        data.getDd().setPosation(position);
        viewHolder.tv_title.setText(data.getAppName());
        viewHolder.tv_time.setText(data.getDuration());
        viewHolder.rl.setTag(position);
        // Album art shows only when the current card's server id is 0; the same test decides in
        // the delete handler whether a row leaves the list.
        if (StaticObj.getCurCard().getServerId() == 0) {
            viewHolder.iv_album.setVisibility(View.VISIBLE);
            ImageUtil.load(mContext, viewHolder.iv_album, data.getIcon());
        }
        else{
            viewHolder.iv_album.setVisibility(View.GONE);
        }
        GetDownloadCommand lDownloadCommand = checkGetCommand(position, data);
        // Play mode: the selection mark is hidden and the progress bar is zeroed.
        if (mSelectState == 0) {
            viewHolder.iv_selected.setVisibility(View.GONE);
            viewHolder.pb_music.setProgress(0);
            // The song the player currently holds is matched by either its local file path or its
            // download URL, and only that row is drawn white with a play or pause icon.
            if (MediaPlayerUtils.getMPU().isSamePath(lDownloadCommand.getSaveFile().toString(), data.getDownUrl())) {
                // 只有在为当前选中的DownloadCommand才需要设置状态
                viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.font_white));
                viewHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.font_white));
                if(MediaPlayerUtils.getMPU().isPlaying()){
                    viewHolder.iv_icon.setImageResource(R.mipmap.music_icon_puase_w);
                } else {
                    viewHolder.iv_icon.setImageResource(R.mipmap.music_playing);
                }
                viewHolder.tv_title.setSelected(true);
            } else {
                viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.font_brown));
                viewHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.font_brown));
                // Every row but the first shows a lock while the card's free flag is 0, matching
                // the rule onClick uses to close the activity.
                if(position != 0 && StaticObj.getCurCard().getFree() == 0){
                    viewHolder.iv_icon.setImageResource(R.mipmap.base_res_lock);
                }else {
                    viewHolder.iv_icon.setImageResource(R.mipmap.music_playing);
                }
                viewHolder.tv_title.setSelected(false);
            }
        }
        // Download-select mode: the selection mark, status icon and progress show the download
        // state.
        if (mSelectState == 1) {
            // 选中的状态
            boolean lIsDownloaded = lDownloadCommand.isDownloaded();
            // Binding also records a download that finished since the lists were last built, and
            // takes it out of the selection.
            if (lIsDownloaded && !mDownloadedList.contains(position)) {
                mDownloadedList.add(position);
                mSelectedList.remove(Integer.valueOf(position));
            }
            if (lIsDownloaded) {
                viewHolder.iv_selected.setVisibility(View.GONE);
            } else {
                // 设置当前选中状态
                viewHolder.iv_selected.setVisibility(View.VISIBLE);
                // A selected row that is also downloading gets the selecting icon, a selected idle
                // row gets the selected icon, and an unselected row gets the empty mark.
                if (mSelectedList.contains(position)) {
                    // 添加到了选中的集合里面
                    if (mDownloadingList.contains(position)) {
                        viewHolder.iv_selected.setImageResource(R.mipmap.detail_list_item_selecting);
                    } else {
                        viewHolder.iv_selected.setImageResource(R.mipmap.detail_list_item_selected);
                    }
                } else {
                    // 没有选中
                    viewHolder.iv_selected.setImageResource(R.mipmap.detail_list_item_not_selected);
                }
            }
            if (lIsDownloaded) {
                // 已经下载了，应该显示正在播放状态
                if (MediaPlayerUtils.getMPU().isSamePath(lDownloadCommand.getSaveFile().toString(), data.getDownUrl())) {
                    // 只有在为当前选中的DownloadCommand才需要设置状态
                    viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.font_white));
                    viewHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.font_white));
                    if(MediaPlayerUtils.getMPU().isPlaying()){
                        viewHolder.iv_icon.setImageResource(R.mipmap.music_icon_puase_w);
                        viewHolder.tv_title.setSelected(true);
                    } else {
                        viewHolder.iv_icon.setImageResource(R.mipmap.music_playing);
                        viewHolder.tv_title.setSelected(true);
                    }
                } else {
                    viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.font_brown));
                    viewHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.font_brown));
                    viewHolder.iv_icon.setImageResource(R.mipmap.music_icon_paly);
                    viewHolder.tv_title.setSelected(false);
                }
                // A downloaded row always shows a full bar.
                viewHolder.pb_music.setProgress(100);
            } else {
                // 没有下载,应该显示为继续播放状态
                viewHolder.tv_title.setSelected(false);
                if(position != 0 && StaticObj.getCurCard().getFree() == 0) {
                    viewHolder.iv_icon.setImageResource(R.mipmap.base_res_lock);
                    viewHolder.pb_music.setProgress(0);
                }
                else {
                    // Checked in order: queued in the manager, then running, then the tag state
                    // for a row that is neither.
                    if (GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                        viewHolder.iv_icon.setImageResource(R.mipmap.animation_wait_b);
                        viewHolder.pb_music.setProgress(lDownloadCommand.getProgress());
                    } else if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null) {
                        // 正在下载中
                        viewHolder.iv_icon.setImageResource(R.mipmap.music_icon_dowing);
                        viewHolder.pb_music.setProgress(lDownloadCommand.getProgress());
                    } else {
                        // 标记已经下载的，但是当前没有继续下载
                        DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                        // Tag state -1 marks a failure (onError), 1 a pause (stopDownload,
                        // onCancelled, a locked file), and 0 not started. A tag still at 0 whose
                        // bean has the stored down state 5 set by startDownload is shown as paused
                        // with its saved progress.
                        if (lDownloadTag.mState == 0 && data.getDownState() == 5/*downloading*/) {
                            lDownloadTag.mState = 1;
                        }
                        switch (lDownloadTag.mState) {
                            case -1:
                                viewHolder.iv_icon.setImageResource(R.mipmap.animation_play_faild_b);
                                viewHolder.pb_music.setProgress(lDownloadCommand.getProgress());
                                break;
                            case 1:
                                viewHolder.iv_icon.setImageResource(R.mipmap.music_icon_puase);
                                viewHolder.pb_music.setProgress(lDownloadCommand.getProgress());
                                break;
                            default:
                                viewHolder.iv_icon.setImageResource(R.mipmap.music_icon_nodow);
                                viewHolder.pb_music.setProgress(0);
                                break;
                        }
                        viewHolder.tv_title.setTextColor(mContext.getResources().getColor(R.color.font_brown));
                        viewHolder.tv_time.setTextColor(mContext.getResources().getColor(R.color.font_brown));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero before setDate has supplied a list.
        return baseAppInfoList == null ? 0 : baseAppInfoList.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in onBindViewHolder; fastItem passes a fresh view tagged
        // 0.
        final int lSelectPosition = (int) v.getTag();
        MusicUtils.getMusicUtils().playSound(R.raw.connect_15);
        // Only the first row is open unless the card's free flag is 1; any other tap finishes the
        // activity with result code 5.
        boolean lAllowExecute = lSelectPosition == 0 || StaticObj.getCurCard().getFree() == 1;
        if (!lAllowExecute) {
            mContext.setResult(5);
            mContext.finish();
        }
        else {
            final CoreDataBean.DataBean data = baseAppInfoList.get(lSelectPosition);
            //多少专辑正在被打开
            StaticsProxy.onEventForSinoAndUmeng("02_05","click",""+data.getAppId());

            GetDownloadCommand lDownloadCommand = checkGetCommand(lSelectPosition, data);
            // Play mode, in order: a finished file plays locally. If the player is already playing
            // this same song, it is restarted from the URL. Otherwise the network is checked: no
            // connection shows a notice, mobile data asks for confirmation first, and anything
            // else streams at once.
            if (mSelectState == 0) {
                // 只是在选择播放
                if (lDownloadCommand.isDownloaded()) {
                    // 已经下载完成，直接播放
                    MediaPlayerUtils.getMPU()
                            .setDataSource(lDownloadCommand.getSaveFile().toString(), data.getDuration());
                    StaticObj.dataIng = data;
                } else if (MediaPlayerUtils.getMPU().isPlaying() && MediaPlayerUtils.getMPU()
                        .isSamePath(lDownloadCommand.getSaveFile().toString(), data.getDownUrl())) {
                    // 当前正在播放，切换url
                    fastPlay(data);
                } else {
                    boolean lCache = false;
                    if (lCache) {
                        // 当前有缓存，播放缓存
                        fastPlay(data);
                    } else if (NetUtil.isNetworkNotConnected()) {
                        // 无网提示
                        InfoUtil.showNoNet();
                    } else if (NetUtil.isConnectedNotWifi()) {
                        // 非WiFi提示
                        DialogUtils.showUpdateDialog(mContext, mContext.getString(R.string.tips_not_wifi), false
                                , new DialogUtils.YeOrOnListener() {
                                    @Override
                                    public void onOk() {
                                        fastPlay(data);
                                    }

                                    @Override
                                    public void onNo() {
                        
                                    }
                                });
                    } else {
                        // 直接播放网络数据
                        fastPlay(data);
                    }
                }

            } else if (mSelectState == 1) {
                // 多选下载状态
                if (ArrayUtil.isEmpty(mDownloadingList) && !lDownloadCommand.isDownloaded()) {
                    // 如果没有下载，并且不是下载完成的才能处理，是否选择
                    if (mSelectedList.contains(lSelectPosition)) {
                        // Removes by value, as on the delete paths, not by index.
                        mSelectedList.remove(Integer.valueOf(lSelectPosition));
                    } else {
                        mSelectedList.add(lSelectPosition);
                    }
                    notifyItemChanged(lSelectPosition);
                    // Menu codes passed to the activity: 0 nothing selected, 1 all selectable rows
                    // selected, 2 some selected.
                    if (mSelectedList.size() == 0) {
                        // 未选中任何下载项目
                        mContext.updateMenuSelectView(0);
                    } else if (isSelectAll()) {
                        // 全选
                        mContext.updateMenuSelectView(1);
                    } else {
                        // 部分选中
                        mContext.updateMenuSelectView(2);
                    }
                }
            }
        }
    }

    /**
     * Streams from the URL rather than the local file, records the song as current in
     * StaticObj.dataIng, and redraws all rows so the highlight moves.
     */
    private void fastPlay(CoreDataBean.DataBean data) {
        MediaPlayerUtils.getMPU().setDataSource(data.getDownUrl(), data.getDuration());
        StaticObj.dataIng = data;
        notifyDataSetChanged();
    }

    /**
     * 判断是否全选
     *
     * @return true 全选
     */
    public boolean isSelectAll() {
        // Counts downloaded rows as selected; with 10 rows, 3 downloaded and 7 selected, 3 + 7 >=
        // 10 gives true.
        return mSelectedList.size() + mDownloadedList.size() >= baseAppInfoList.size();
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        // For each selected row, down state 5 is written to the database before the download
        // starts, so a later bind can show an interrupted download as paused.
        for (int lSelectPosition : mSelectedList) {
            CoreDataBean.DataBean data = baseAppInfoList.get(lSelectPosition);
            if (data.getDownState() != 5/*downloading*/) {
                try {
                    data.setDownState(5);
                    // Only the DOWN_STATE column is written.
                    DBManager.getInstance().getDB().update(data, "DOWN_STATE");
                } catch (Exception e) {
                    // On a database failure the bean keeps state 2 in memory only, and the
                    // download still goes ahead.
                    data.setDownState(2);
                    LogUtil.e(TAG, e);
                }
            }
            GetDownloadCommand lDownloadCommand = checkGetCommand(lSelectPosition, data);
            if (!lDownloadCommand.isDownloaded()) {
                // 应该没有下载完成
                // 应该没有下载，也没有在任务在等待队列里，否则添加下载
                if (!mDownloadingList.contains(lSelectPosition)) {
                    // The row counts as downloading even when the manager already had it running
                    // or queued.
                    mDownloadingList.add(lSelectPosition);
                }
                if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null
                        && !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                    // 标记准备开始下载
                    DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                    // Resets any earlier failed or paused mark so the row shows as starting, not
                    // with the stale icon.
                    lDownloadTag.mState = 0;
                    GetDownloadManager.getInstance().start(lDownloadCommand);
                    notifyItemChanged(lSelectPosition);
                }
            }
        }
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // Only commands already in the cache are considered, and only running or queued ones are
        // stopped and marked paused; the selection is kept, so startDownload can resume the same
        // rows.
        for (int lSelectPosition : mSelectedList) {
            GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(lSelectPosition);
            if (lDownloadCommand == null) {
                // 可能处于想要下载状态，直接忽略
                continue;
            }
            if (lDownloadCommand.isDownloaded()) {
                continue;
            }
            if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null
                    || GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                // 标记为暂停
                DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                lDownloadTag.mState = 1;
                GetDownloadManager.getInstance().stop(lDownloadCommand, null);
                notifyItemChanged(lSelectPosition);
            }
        }
        // Cleared in full, so isDownloading returns false straight after this call.
        mDownloadingList.clear();
    }

    /**
     * 切换全选还是不选
     *
     * @return 0 取消全选或没有数据可以选择，1 全选
     */
    public int selectAllSwitch() {
        // Toggles on the state before the call. With 5 rows, downloaded [1] and selected [0], it
        // is not all selected, so the selection becomes [0, 2, 3, 4] and 1 is returned; a second
        // call clears the selection and returns 0.
        int lBaseSize = baseAppInfoList.size();
        if (lBaseSize > 0) {
            boolean lPreviousSelectAll = isSelectAll();
            mSelectedList.clear();
            if (!lPreviousSelectAll) {
                // 仅供选择的位置
                for (int i = 0; i < lBaseSize; i++) {
                    if (!mDownloadedList.contains(i) && !mSelectedList.contains(i)) {
                        // 不在已经下列表里面，也不在选中列表勇敢
                        mSelectedList.add(i);
                    }
                }
            }
            notifyDataSetChanged();
            return lPreviousSelectAll ? 0 : 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press works only while nothing is downloading, and it offers deletion only for a
        // row whose file is finished. Returning true consumes the event, so no click follows the
        // long press.
        if (!isDownloading()) {
            final int lSelectPosition = (int) v.getTag();
            final CoreDataBean.DataBean data = baseAppInfoList.get(lSelectPosition);
            GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(lSelectPosition);
            if (lDownloadCommand.isDownloaded()) {
                DialogUtils.YesOrNoDialog(mContext, R.string.querenshanchukapian, new DialogUtils.YeOrOnListener() {
                    @Override
                    public void onOk() {
                        // The file work runs on a worker thread, and the result goes through
                        // mHandler, which runs on the looper of the thread that created the
                        // adapter, so the lists and rows are changed there.
                        ThreadFactory.startThread(new Runnable() {
                            @Override
                            public void run() {
                                // Deletes the song's whole save directory; database state 1 is
                                // stored only when that deletion reports success.
                                if (DownManagerUtil.deleteAllFile(new File(data.getSaveDir()))) {
                                    try {
                                        data.setDownState(1);
                                        // A database failure is only logged; the success message
                                        // is still sent.
                                        DBManager.getInstance().getDB().update(data, "DOWN_STATE");
                                    } catch (Exception e) {
                                        LogUtil.e(TAG, e);
                                    }
                                    Message message = mHandler.obtainMessage();
                                    message.what = MSG_DELETE_SUCCEED;
                                    message.obj = data;
                                    mHandler.sendMessage(message);
                                }
                                else {
                                    mHandler.sendEmptyMessage(MSG_DELETE_FAILED);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNo() {
        
                    }
                });
            }
        }
        return true;
    }

    /**
     * Message codes used between the delete worker and mHandler.
     */
    private static final int MSG_DELETE_SUCCEED = 0;
    private static final int MSG_DELETE_FAILED = 1;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_SUCCEED:
                    CoreDataBean.DataBean data = (CoreDataBean.DataBean) msg.obj;
                    // Playback stops only if the deleted song is the current one and is still
                    // playing.
                    if (StaticObj.dataIng != null
                            && StaticObj.dataIng.getAppId().equals(data.getAppId())
                            && MediaPlayerUtils.getMPU().isPlaying()) {
                        // 如果正在删除的歌曲和正在播放的一样，停止播放。
                        MediaPlayerUtils.getMPU().stopMP();
                    }
                    InfoUtil.show(R.string.del_ok);
                    // The position comes from the Dd value stored during binding.
                    int lRemovePos = data.getDd().getPosation();
                    mDownloadedList.remove(Integer.valueOf(lRemovePos));
                    if(mContext != null) {
                        mContext.delItemEnd();
                    }
                    MusicUtils.getMusicUtils().playSound(R.raw.removing_creatures_8);
                    // With server id 0 the item leaves the list. Otherwise the row stays and is
                    // redrawn in its not-downloaded state. The later commands and their tags move
                    // up one position, and the state lists are rebuilt from them.
                    if (StaticObj.getCurCard().getServerId() == 0) {
                        baseAppInfoList.remove(data);
                        if (baseAppInfoList.size() > 0) {
                            // Removing position 1 of 5 rows leaves 4: commands at keys 2, 3 and 4
                            // move to keys 1, 2 and 3 with their tag positions updated, and key 4
                            // is dropped.
                            for (int i = lRemovePos; i < baseAppInfoList.size(); i++) {
                                GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(i + 1);
                                ((DownloadTag) lDownloadCommand.getTag()).mPos = i;
                                mDownloadCommandMap.put(i, lDownloadCommand);
                            }
                            mDownloadCommandMap.remove(baseAppInfoList.size());
                        }
                        initDownloadStateList();
                        notifyDataSetChanged();
                    }
                    else {
                        notifyItemChanged(data.getDd().getPosation());
                    }
                    break;
                case MSG_DELETE_FAILED:
                    InfoUtil.show(R.string.del_no);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Nothing changes while queued; the bind step already checks the waiting queue.
     */
    @Override
    public void onWaiting(GetDownloadCommand aCommand) {
        // 到等待队列，忽略
    }

    @Override
    public void onStarted(GetDownloadCommand aCommand) {
        // 开始下载，忽略
    }

    @Override
    public void onLoading(GetDownloadCommand aCommand, long aTotal, long aCurrent, int aProgress, boolean aIsDownloading) {
        // Redraws only while bytes are actually arriving; the bound row reads the progress from
        // the command itself.
        if (aIsDownloading) {
            // 更新进度
            notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
        }
    }

    @Override
    public void onSuccess(GetDownloadCommand aCommand, File aResult) {
        // The tag position stays correct after deletions because the delete handler rewrites mPos
        // when it shifts commands.
        int lPos = ((DownloadTag) aCommand.getTag()).mPos;
        if (aCommand.isDownloaded() && !mDownloadedList.contains(lPos)) {
            mDownloadedList.add(lPos);
            mSelectedList.remove(Integer.valueOf(lPos));
        }
        notifyItemChanged(lPos);
    }

    /**
     * A locked-file error shows the row as paused (1); any other error shows it as failed (-1).
     */
    @Override
    public void onError(GetDownloadCommand aCommand, Throwable aEx, boolean aIsOnCallback) {
        ((DownloadTag) aCommand.getTag()).mState = aEx instanceof FileLockedException ? 1 : -1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    /**
     * A cancelled download shows as paused.
     */
    @Override
    public void onCancelled(GetDownloadCommand aCommand, Callback.CancelledException aEx) {
        // 设置为暂停状态
        ((DownloadTag) aCommand.getTag()).mState = 1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    @Override
    public void onFinished(GetDownloadCommand aCommand) {
        // Drops the row from the downloading list; once that list is empty, the activity is told
        // the downloads have ended.
        int lPos = ((DownloadTag) aCommand.getTag()).mPos;
        mDownloadingList.remove(Integer.valueOf(lPos));
        notifyItemChanged(lPos);
        if (mContext != null && ArrayUtil.isEmpty(mDownloadingList)) {
            mContext.downloadEnd();
        }
    }

    /**
     * Looks up a row's child views once per inflated row; the root view must be a RelativeLayout
     * for the cast to hold.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_time;
        private ProgressBar pb_music;
        private ImageView iv_selected;
        private ImageView iv_album;

        public ViewHolder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView;
            iv_icon = (ImageView) rl.findViewById(R.id.iv_icon);
            tv_title = (TextView) rl.findViewById(R.id.tv_title);
            tv_time = (TextView) rl.findViewById(R.id.tv_time);
            pb_music = (ProgressBar) rl.findViewById(R.id.pb_music);
            iv_selected = (ImageView) rl.findViewById(R.id.detail_list_item_selected_iv);
            iv_album = (ImageView) rl.findViewById(R.id.detail_list_song_album_iv);
        }
    }

    public int getSelectedSize() {
        return mSelectedList.size();
    }

    public boolean isDownloading() {
        return !ArrayUtil.isEmpty(mDownloadingList);
    }

    /**
     * False for an empty list, even though both counts would be 0.
     */
    public boolean isDownloadedAll() {
        return baseAppInfoList.size() != 0 && mDownloadedList.size() == baseAppInfoList.size();
    }

    /**
     * Simulates a tap on the first row with a throwaway view tagged 0, so it follows the same play
     * and select rules as a real click.
     */
    public void fastItem() {
        if (!ArrayUtil.isEmpty(baseAppInfoList)) {
            View v = new View(mContext);
            v.setTag(0);
            onClick(v);
        }
    }

    /**
     * 清除多余的数据
     */
    public void clear() {
        // Detaches this adapter from every cached command so the manager stops calling back into
        // it; the commands and the lists stay as they are.
        for (int i = 0; i < mDownloadCommandMap.size(); i++) {
            mDownloadCommandMap.valueAt(i).removeCallback(this);
        }
    }
}
