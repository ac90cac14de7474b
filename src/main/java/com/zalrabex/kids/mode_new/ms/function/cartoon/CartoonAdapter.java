/*
 * Shows a grid of cartoon items and runs two modes: in mode 0 a tap plays the item or opens a
 * player page, and in mode 1 taps toggle items for batch download. Three lists of positions
 * (selected, downloading, downloaded) track each row and are kept in step by the download
 * callbacks that this adapter receives. One download command per position is cached in a
 * SparseArray; if the download manager already holds a task with the same key, that task is
 * reused. Callbacks call notifyItemChanged, and onBindViewHolder then works out each row's icons
 * again from the command state. A long press deletes a finished download after a confirm dialog; a
 * Handler message then drops the row and shifts the cached commands and positions down.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.DetailListRootData;
import cn.zalrabex.mosterclass.ui.MonsterVideoActivity;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.DBUtils;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.FileLockedException;

/**
 * The adapter is its own click listener, long-click listener and download callback. Each cached
 * command holds a reference back to it until clear() detaches them.
 */
public class CartoonAdapter extends RecyclerView.Adapter<CartoonAdapter.ViewItem> implements View.OnClickListener, View.OnLongClickListener, GetDownloadCommand.ICallback {
    public static final String TAG = CartoonActivity.class.getName();

    private CartoonActivity mContext;
    private List<CoreDataBean.DataBean> baseAppInfoList;//源数据
    /**
     * These lists hold Integer positions into baseAppInfoList, not indexes into the lists
     * themselves. Removals therefore go through Integer.valueOf so that List.remove(Object) is
     * used rather than remove(int).
     */
    private List<Integer> mSelectedList;//已选中的位置
    private List<Integer> mDownloadingList;//下载中的位置
    private List<Integer> mDownloadedList;//已下载的位置
    /**
     * Filled lazily by checkGetCommand and keyed by row position. The delete handler is the only
     * place that moves entries to new keys.
     */
    private SparseArray<GetDownloadCommand> mDownloadCommandMap = new SparseArray<>();

    private int mSelectState = 0;//状态(0:路过看看|1:缓存动画)

    public CartoonAdapter(CartoonActivity mContext, List<CoreDataBean.DataBean> baseAppInfoList) {
        this.mContext = mContext;
        this.baseAppInfoList = baseAppInfoList;

        this.mSelectedList = new ArrayList<>();
        this.mDownloadingList = new ArrayList<>();
        this.mDownloadedList = new ArrayList<>();

        // This must run after the three lists are created, because it clears and fills them.
        initDownloadStateList();
    }

    /**
     * Rebuilds the downloading and downloaded lists from the download manager. It creates or
     * reuses a command for every position, which also registers this adapter as a callback and
     * writes each bean's save path. A position counts as downloading if the manager reports it
     * active by MD5 key or queued as waiting. Finished positions are removed from the selection.
     */
    private void initDownloadStateList() {
        mDownloadedList.clear();
        mDownloadingList.clear();

        CoreDataBean.DataBean lDataBean;
        GetDownloadCommand lDownloadCommand;
        for (int i = 0; i < baseAppInfoList.size(); i++) {
            lDataBean = baseAppInfoList.get(i);
            lDownloadCommand = checkGetCommand(i, lDataBean);

            if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null || GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                if (!mDownloadingList.contains(i)) {
                    mDownloadingList.add(i);//下载过程中
                }

            }
            if (lDownloadCommand.isDownloaded()) {
                if (!mDownloadedList.contains(i)) {
                    mDownloadedList.add(i);//下载完成的
                    mSelectedList.remove(Integer.valueOf(i));
                }

            }
            // This runs on every pass of the loop. removeAll followed by addAll keeps each
            // downloading position in the selection exactly once. For example, downloading [1,3]
            // and selected [3,5] give [5,1,3].
            if (mDownloadingList.size() > 0) {
                mSelectedList.removeAll(mDownloadingList);    //删除列表重复下载项
                mSelectedList.addAll(mDownloadingList);
            }
        }
    }


    /**
     * Only stores the mode. Rows show it the next time they are bound.
     */
    public void setSelectState(int aSelectState) {
        this.mSelectState = aSelectState;
    }

    @Override
    public ViewItem onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating with no parent drops the root's XML layout params. The box size is set in code
        // just below instead.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_cartoon, null);

        //动态设置宽高
        View box = itemView.findViewById(R.id.cartoon_item_kuang);
        int width = AppUtils.getHei() / 4;//每屏4个
        // The box keeps a 44:25 ratio to fit four per screen. With getHei() of 1080, width is 270
        // and height is 270 * 25 / 44 = 153, so the box is 270 wide and 153 tall.
        int height = (int) (width * 25d / 44d);
        box.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        ViewItem item = new ViewItem(itemView);
        // All rows share this listener. The row's position comes back from the rl_box tag that
        // onBindViewHolder sets.
        item.rl_box.setOnClickListener(this);

        return item;
    }

    /**
     * Returns the cached command for a position, or builds one from the item's URL and save
     * directory with DownloadTag(position, 0). As a side effect, it writes the save file path back
     * into the bean. If the manager already knows a task with the same MD5 key, that task replaces
     * the new one. This adapter is then added to it as a callback with the new tag, so progress
     * from an earlier download reaches this list.
     */
    private GetDownloadCommand checkGetCommand(int position, CoreDataBean.DataBean data) {
        GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(position);
        if (lDownloadCommand == null) {
            File lSaveDir = new File(data.getSaveDir());
            lDownloadCommand = new GetDownloadCommand(
                    data.getDownUrl(),
                    lSaveDir,
                    1,
                    CartoonAdapter.this,
                    new DownloadTag(position, 0));
            data.setSavePath(lDownloadCommand.getSaveFile().toString());

            GetDownloadCommand lHistoryDownloadCommand = GetDownloadManager.getInstance().find(lDownloadCommand.getKeyMD5());
            if (lHistoryDownloadCommand != null) {
                lHistoryDownloadCommand.addCallback(this, lDownloadCommand.getTag());
                lDownloadCommand = lHistoryDownloadCommand;
            }

            // Caching means repeated binds, clicks and batch calls for one position all work on
            // the same command object.
            mDownloadCommandMap.put(position, lDownloadCommand);
        }
        return lDownloadCommand;
    }

    @Override
    public void onBindViewHolder(ViewItem item, int position) {
        CoreDataBean.DataBean data = baseAppInfoList.get(position);
        // The position is stored on the bean's dd so that nextItem and the delete handler can
        // later find where this item sits.
        data.getDd().setPosation(position);
        item.tv_title.setText(data.getAppName() == null ? "" : data.getAppName());
        ImageUtils.showImgUrl(data.getIcon(), item.imageapp);//图片

        // onClick and onLongClick read this tag back to find the row.
        item.rl_box.setTag(position);            //设置标记

        boolean lIsLock = false;//判断是否被锁
        // Every row except the first shows the lock when the current card's free value is 0.
        if (position != 0 && StaticObj.getCurCard().getFree() == 0) {
            lIsLock = true;
        }
        //sourceId=1表示缓存资源,2优酷,4网页
        if (TextUtils.equals(String.valueOf(1), data.getSourceId())) {
            // Only source-1 rows accept a long press for deletion.
            item.rl_box.setOnLongClickListener(this);
            if (mSelectState == 0) { //路过看看
                item.iv_selected.setVisibility(View.GONE);
                item.btn.setVisibility(View.VISIBLE);

                if (lIsLock) {
                    item.item_isee.setVisibility(View.GONE);
                    item.iv_black_bg.setBackground(null);
                    item.btn.setImageResource(R.mipmap.base_res_lock);
                } else {
                    if (data.getDd().iseed()) {
                        item.item_isee.setVisibility(View.VISIBLE);
                        item.iv_black_bg.setBackgroundResource(R.drawable.bk_round_wr);
                        item.btn.setImageResource(R.mipmap.onlineplay);
                    } else {
                        item.item_isee.setVisibility(View.GONE);
                        item.iv_black_bg.setBackground(null);
                        item.btn.setImageResource(R.mipmap.onlineplay);
                    }
                }
            }
            // Cache mode works out the row in this order: finished first, then locked, waiting,
            // downloading, and otherwise the DownloadTag state (-1 failed, 1 paused, anything else
            // not started).
            if (mSelectState == 1) { //缓存动画
                GetDownloadCommand lDownloadCommand = checkGetCommand(position, data);
                boolean lIsDownloaded = lDownloadCommand.isDownloaded();
                if (lIsDownloaded) {
                    // Binding also records a finished download and drops it from the selection, so
                    // the lists agree with what is drawn.
                    if (!mDownloadedList.contains(position)) {
                        mDownloadedList.add(position);
                        mSelectedList.remove(Integer.valueOf(position));
                    }
                }

                if (lIsDownloaded) {
                    item.iv_selected.setVisibility(View.GONE);
                } else {
                    item.iv_selected.setVisibility(View.VISIBLE);
                    // A row that is selected and also downloading gets the "selecting" icon. A row
                    // that is only selected gets the plain selected icon.
                    if (mSelectedList.contains(position)) {
                        if (mDownloadingList.contains(position)) {
                            item.iv_selected.setImageResource(R.mipmap.detail_list_item_selecting);
                        } else {
                            item.iv_selected.setImageResource(R.mipmap.detail_list_item_selected);
                        }
                    } else {
                        item.iv_selected.setImageResource(R.mipmap.detail_list_item_not_selected);
                    }
                }

                // INVISIBLE, unlike GONE, keeps the progress bar and button taking up space, so
                // the row layout does not shift once a download finishes.
                item.imagecover.setVisibility(lIsDownloaded ? View.INVISIBLE : View.VISIBLE);
                item.btn.setVisibility(lIsDownloaded ? View.INVISIBLE : View.VISIBLE);
                if (!lIsDownloaded) {
                    item.iv_black_bg.setBackgroundResource(R.drawable.bk_round);
                    if (lIsLock) {
                        item.btn.setImageResource(R.mipmap.base_res_lock);
                        // Progress is reset explicitly because recycled views may still show a
                        // previous row's progress.
                        item.imagecover.setProgress(0);
                    } else if (GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                        //等待中
                        item.btn.setImageResource(R.mipmap.animation_wait);//正等待
                        item.imagecover.setProgress(lDownloadCommand.getProgress());
                    } else if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null) {
                        //下载中
                        item.imagecover.setProgress(lDownloadCommand.getProgress());
                        item.btn.setImageResource(R.mipmap.animation_play_press);
                    } else {
                        //未下载或是已暂停或是下载失败
                        DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                        // mState is set by startDownload (0), by stopDownload and onCancelled (1),
                        // and by onError (-1, or 1 for FileLockedException).
                        switch (lDownloadTag.mState) {
                            case -1:
                                item.btn.setImageResource(R.mipmap.animation_play_faild);
                                item.imagecover.setProgress(0);
                                break;
                            case 1:
                                item.btn.setImageResource(R.mipmap.animation_play_puase);
                                item.imagecover.setProgress(0);//暂停
                                break;
                            default:
                                item.btn.setImageResource(R.mipmap.app_download);
                                item.imagecover.setProgress(0);
                                break;
                        }
                    }
                    item.item_isee.setVisibility(View.GONE);
                } else {
                    item.btn.setImageResource(R.mipmap.onlineplay);
                    item.item_isee.setVisibility(data.getDd().iseed() ? View.VISIBLE : View.GONE);
                    if (data.getDd().iseed()) {
                        item.iv_black_bg.setBackgroundResource(R.drawable.bk_round_wr);
                    } else {
                        item.iv_black_bg.setBackground(null);
                    }
                }
            }

        } else {
            // A recycled view may still carry the long-click listener from a source-1 row, so it
            // is removed here.
            item.rl_box.setOnLongClickListener(null);
            item.iv_selected.setVisibility(View.GONE);//第三方资源不受选择状态影响
            if (lIsLock) {
                item.item_isee.setVisibility(View.GONE);
                item.iv_black_bg.setBackground(null);
                item.btn.setImageResource(R.mipmap.base_res_lock);
            } else {
                if (data.getDd().iseed()) {
                    item.item_isee.setVisibility(View.VISIBLE);
                    item.iv_black_bg.setBackgroundResource(R.drawable.bk_round_wr);
                    item.btn.setImageResource(R.mipmap.onlineplay);
                } else {
                    item.item_isee.setVisibility(View.GONE);
                    item.iv_black_bg.setBackground(null);
                    item.btn.setImageResource(R.mipmap.onlineplay);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return baseAppInfoList == null ? 0 : baseAppInfoList.size();
    }

    @Override
    public void onClick(View v) {
        // nextItem and fastItem build bare Views with only this tag set, so they can reuse this
        // click path.
        int lSelectPosition = (Integer) v.getTag();
        MusicUtils.getMusicUtils().playSound(R.raw.connect_15);
        //判断是否被锁
        boolean lAllowExecute = false;
        // A click goes ahead for the first item, or for any item when the card's free value is 1.
        // Otherwise the else branch returns result 5 and closes the activity.
        if (lSelectPosition == 0) {
            lAllowExecute = true;
        }
        if (StaticObj.getCurCard().getFree() == 1) {
            lAllowExecute = true;
        }

        if (lAllowExecute) {
            CoreDataBean.DataBean lData = baseAppInfoList.get(lSelectPosition);

            // StaticObj.dataIng keeps the clicked item. The non-Wi-Fi dialog callbacks and
            // nextItem read it later.
            StaticObj.dataIng = lData;

            StaticsProxy.onEventForSinoAndUmeng("02_04", "click", lData.getAppId() + "");

            //sourceId=1表示缓存资源,2优酷,4网页
            if (TextUtils.equals(String.valueOf(1), lData.getSourceId())) {
                GetDownloadCommand lDownloadCommand = checkGetCommand(lSelectPosition, lData);

                if (mSelectState == 0) {//路过看看
                    // A finished download plays from its local save file; otherwise the download
                    // URL is streamed. Both paths open MonsterVideoActivity with the icon, and the
                    // item is then marked as watched.
                    if (lDownloadCommand.isDownloaded()) {
                        Intent lIntent = new Intent(mContext, MonsterVideoActivity.class);
                        lIntent.putExtra("videoUrl", lDownloadCommand.getSaveFile().toString());
                        lIntent.putExtra("imgUrl", lData.getIcon());
                        mContext.startActivity(lIntent);
                    } else {
                        Intent lIntent = new Intent(mContext, MonsterVideoActivity.class);
                        lIntent.putExtra("videoUrl", lData.getDownUrl());
                        lIntent.putExtra("imgUrl", lData.getIcon());
                        mContext.startActivity(lIntent);
                    }
                    addToLooked(lData);//新增观看
                }
                if (mSelectState == 1) {//缓存动画

                    // The selection can only be toggled while no batch download is running and the
                    // item is not already finished.
                    if (ArrayUtil.isEmpty(mDownloadingList) && !lDownloadCommand.isDownloaded()) {
                        if (mSelectedList.contains(lSelectPosition)) {
                            mSelectedList.remove(Integer.valueOf(lSelectPosition));
                        } else {
                            mSelectedList.add(lSelectPosition);
                        }
                        notifyItemChanged(lSelectPosition);//刷新下载状态

                        // The menu codes are 0 for nothing selected, 1 when selected plus
                        // downloaded cover the whole list, and 2 for a partial selection.
                        if (mSelectedList.size() == 0) {//根据选择、未选择状态修改全部选择的图片状态
                            mContext.updateMenuSelectView(0);
                        } else if (isSelectAll()) {
                            mContext.updateMenuSelectView(1);
                        } else {
                            mContext.updateMenuSelectView(2);
                        }
                    }

                }
            } else {
                //非缓存资源则使用网络判断
                if (TextUtils.equals(String.valueOf(2), lData.getSourceId())) {
                    // With no network, a message is shown and the method returns before the item
                    // is marked as watched. On a non-Wi-Fi connection, a confirm dialog opens the
                    // player only when OK is pressed.
                    if (NetUtil.isNetworkNotConnected()) {
                        InfoUtil.showNoNet();
                        return;
                    }
                    if (NetUtil.isConnectedNotWifi()) {
                        DialogUtils.showUpdateDialog(mContext, mContext.getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
                            @Override
                            public void onOk() {
                                // The item is read from StaticObj.dataIng, which was set to this
                                // item earlier in onClick.
                                fastToYK(StaticObj.dataIng);
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    } else {
                        fastToYK(lData);
                    }

                } else if (TextUtils.equals(String.valueOf(4), lData.getSourceId())) {

                    if (NetUtil.isNetworkNotConnected()) {
                        InfoUtil.showNoNet();
                        return;
                    }
                    if (NetUtil.isConnectedNotWifi()) {
                        DialogUtils.showUpdateDialog(mContext, mContext.getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
                            @Override
                            public void onOk() {
                                fastToWEB(StaticObj.dataIng);
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    } else {
                        fastToWEB(lData);
                    }

                }
                addToLooked(lData);//新增观看
            }
        } else {
            //被锁的项直接返回上一页
            mContext.setResult(5);
            mContext.finish();
        }
    }

    /**
     * Passes the whole bean as the "data" extra, then sets StaticObj.YKAgle to 1.
     */
    private void fastToYK(CoreDataBean.DataBean aData) {
        Intent i = new Intent(mContext, YKViewActivity.class);
        i.putExtra("data", aData);
        mContext.startActivity(i);
        StaticObj.YKAgle = 1;
    }

    private void fastToWEB(CoreDataBean.DataBean aData) {
        Intent i = new Intent(mContext, WEBViewActivity.class);
        i.putExtra("data", aData);
        mContext.startActivity(i);
    }

    /**
     * Adds the selected and downloaded counts and compares the sum with the list size. For
     * example, 6 items with 2 downloaded and 4 selected gives 6 >= 6, which is true. Downloaded
     * positions are removed from the selection whenever they are recorded, so the two lists do not
     * overlap.
     */
    public boolean isSelectAll() {
        int lDownloadAndSelectSize = mSelectedList.size() + mDownloadedList.size();
        return lDownloadAndSelectSize >= baseAppInfoList.size();
    }

    /**
     * Marks the item as watched and saves its dd row. On any exception, it logs the error and
     * falls back to DBUtils.updateDD().
     */
    private void addToLooked(CoreDataBean.DataBean aData) {
        try {
            aData.getDd().setIseed(true);//设为true
            DBManager.getInstance().getDB().saveOrUpdate(aData.getDd());
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            DBUtils.updateDD();
        }

    }

    /**
     * 批量开始下载
     */
    public void startDownload() {
        // For each selected position, this sets DOWN_STATE 5 on the bean and updates only that
        // column by id in the database. If the update fails, the in-memory state becomes 2
        // instead. Every unfinished position is then listed as downloading, but it is only started
        // if the manager is not already running or queuing it.
        CoreDataBean.DataBean data;
        GetDownloadCommand lDownloadCommand;
        DownloadTag lDownloadTag;
        for (final int lSelectPosition : mSelectedList) {
            data = baseAppInfoList.get(lSelectPosition);
            if (data.getDownState() != 5) {
                try {
                    data.setDownState(5);
                    DetailListRootData lDetailListRootData = new DetailListRootData();
                    // A non-numeric appId throws NumberFormatException here, which the catch below
                    // handles.
                    lDetailListRootData.setId(Integer.parseInt(data.getAppId()));
                    lDetailListRootData.setDown_state(5);
                    DBManager.getInstance().getDB().update(lDetailListRootData, "DOWN_STATE");
                } catch (Exception e) {
                    data.setDownState(2);
                    LogUtil.e(TAG, e);
                }
            }
            lDownloadCommand = checkGetCommand(lSelectPosition, data);

            if (!lDownloadCommand.isDownloaded()) {
                if (!mDownloadingList.contains(lSelectPosition)) {
                    mDownloadingList.add(lSelectPosition);
                }
                // This check keeps the same task from being started twice. It also resets the tag
                // to 0 so that a failed or paused icon gives way to the normal one.
                if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null && !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                    //未在下载中或缓存中，且未缓存完成
                    lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                    // Resetting to 0 makes onBindViewHolder stop showing a failed or paused icon
                    // for this row.
                    lDownloadTag.mState = 0;
                    GetDownloadManager.getInstance().start(lDownloadCommand);
                    notifyItemChanged(lSelectPosition);
                }
            }
        }
    }

    /**
     * 批量停止下载
     */
    public void stopDownload() {
        // Only commands already in the cache are touched. Each active or waiting one is marked
        // paused (1) and stopped. Afterwards the downloading list is cleared outright, so
        // isDownloading returns false at once.
        GetDownloadCommand lDownloadCommand;
        DownloadTag lDownloadTag;
        for (final int lSelectPosition : mSelectedList) {
            lDownloadCommand = mDownloadCommandMap.get(lSelectPosition);
            if (lDownloadCommand != null && !lDownloadCommand.isDownloaded()) {
                if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null || GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {//未缓存完成，且位于下载任务中
                    lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                    lDownloadTag.mState = 1;
                    GetDownloadManager.getInstance().stop(lDownloadCommand, null);
                    notifyItemChanged(lSelectPosition);

                }
            }

        }
        mDownloadingList.clear();
    }

    /**
     * 全选
     *
     * @return 1为已全选、0为已取消全选
     */
    public int selectAllSwitch() {
        // Switches between all and none. If everything was already covered, the selection is
        // emptied and 0 is returned; otherwise every position not yet downloaded is selected and 1
        // is returned. For example, 4 items with 1 downloaded and none selected selects 3, so the
        // next call sees 1+3 = 4 and clears. An empty list returns 0 and changes nothing.
        int result = 0;
        int lBaseSize = baseAppInfoList.size();
        if (lBaseSize > 0) {
            boolean lPreviousSelectAll = isSelectAll();
            mSelectedList.clear();

            if (!lPreviousSelectAll) {
                for (int index = 0; index < lBaseSize; index++) {
                    if (!mDownloadedList.contains(index) && !mSelectedList.contains(index)) {
                        mSelectedList.add(index);
                    }
                }
            }

            notifyDataSetChanged();

            if (!lPreviousSelectAll) {
                result = 1;
            } else {
                result = 0;
            }

        }
        return result;
    }


    @Override
    public boolean onLongClick(View view) {

        // While any download is running, a long press is consumed and does nothing.
        if (isDownloading()) {
            return true;
        }

        final int lSelectPosition = (int) view.getTag();
        final CoreDataBean.DataBean data = baseAppInfoList.get(lSelectPosition);
        // The file checked for deletion is built from DownManagerUtil's savePath plus the appId,
        // not from the command's save file.
        final File tempFile = new File(DownManagerUtil.getInstance().savePath + data.getAppId());
        final GetDownloadCommand lDownloadCommand = checkGetCommand(lSelectPosition, data);

        // Only finished downloads offer the delete dialog. Any other long press is simply
        // consumed.
        if (lDownloadCommand != null && lDownloadCommand.isDownloaded()) {
            DialogUtils.YesOrNoDialog(mContext, R.string.querenshanchukapian, new DialogUtils.YeOrOnListener() {
                @Override
                public void onOk() {
                    if (DownManagerUtil.deleteAllFile(tempFile)) {

                        //删除成功：修改数据库状态 (mHandler shows the toast and plays the sound)
                        try {
                            data.setDownState(1);
                            data.getDd().setIseed(false);
                            DetailListRootData lDetailListRootData = new DetailListRootData();
                            lDetailListRootData.setId(Integer.parseInt(data.getAppId()));
                            lDetailListRootData.setDown_state(1);
                            DBManager.getInstance().getDB().update(lDetailListRootData, "DOWN_STATE");
                            DBManager.getInstance().getDB().delete(data.getDd());
                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                        }

                        //页面干掉此条
                        data.getDd().setPosation(lSelectPosition);
                        // The bean is passed in obj, and the handler reads its stored position
                        // from there.
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_DELETE_SUCCEED;
                        message.obj = data;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }
                }

                @Override
                public void onNo() {

                }
            });
        }
        return true;
    }

    @Override
    public void onWaiting(GetDownloadCommand aCommand) {

    }

    @Override
    public void onStarted(GetDownloadCommand aCommand) {

    }

    @Override
    public void onLoading(GetDownloadCommand aCommand, long aTotal, long aCurrent, int aProgress, boolean aIsDownloading) {
        // The row is only redrawn while a download is running. onBindViewHolder reads the new
        // progress from the command itself.
        if (aIsDownloading) {
            notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
        }
    }

    @Override
    public void onSuccess(GetDownloadCommand aCommand, File aResult) {
        // The tag's mPos is the position at this moment, because the delete handler renumbers tags
        // when rows shift.
        int lPos = ((DownloadTag) aCommand.getTag()).mPos;
        if (aCommand.isDownloaded()) {
            if (!mDownloadedList.contains(lPos)) {
                mDownloadedList.add(lPos);
                mSelectedList.remove(Integer.valueOf(lPos));
            }
        }

        notifyItemChanged(lPos);
    }

    @Override
    public void onError(GetDownloadCommand aCommand, Throwable aEx, boolean aIsOnCallback) {
        ((DownloadTag) aCommand.getTag()).mState = aEx instanceof FileLockedException ? 1 : -1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    @Override
    public void onCancelled(GetDownloadCommand aCommand, Callback.CancelledException aEx) {
        ((DownloadTag) aCommand.getTag()).mState = 1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    @Override
    public void onFinished(GetDownloadCommand aCommand) {
        // Drops the position from the downloading list. When the last one finishes, the activity
        // is told through downloadEnd.
        int lPos = ((DownloadTag) aCommand.getTag()).mPos;
        mDownloadingList.remove(Integer.valueOf(lPos));
        notifyItemChanged(lPos);

        if (mContext != null && ArrayUtil.isEmpty(mDownloadingList)) {
            mContext.downloadEnd();
        }
    }

    public int getSelectedSize() {
        return mSelectedList.size();
    }

    public boolean isDownloading() {
        return !ArrayUtil.isEmpty(mDownloadingList);
    }

    /**
     * An empty list never counts as all downloaded.
     */
    public boolean isDownloadedAll() {
        return baseAppInfoList.size() != 0 && mDownloadedList.size() == baseAppInfoList.size();
    }

    /**
     * 下一个点击
     */
    public void nextItem() {
        // Clicks the item after the last one clicked, unless it is past the end or its dd
        // downState is 2 or 5. For example, with 5 items and current position 3, position 4 is
        // clicked; at position 4, nothing happens.
        if (StaticObj.dataIng.getDd().getPosation() + 1 < baseAppInfoList.size()) {
            CoreDataBean.DataBean nextD = baseAppInfoList.get(StaticObj.dataIng.getDd().getPosation() + 1);
            if (nextD.getDd().getDownState() != 2 && nextD.getDd().getDownState() != 5) {
                View v = new View(mContext);
                v.setTag(StaticObj.dataIng.getDd().getPosation() + 1);
                onClick(v);
            }
        }
    }


    /**
     * 返回视频第一项
     */
    public void fastItem() {
        // Goes back to the first item, which onClick always lets through.
        if (!ArrayUtil.isEmpty(baseAppInfoList)) {
            View v = new View(mContext);
            v.setTag(0);
            onClick(v);
        }
    }

    /**
     * Detaches this adapter from every cached command, so the manager's commands stop calling it.
     */
    public void clear() {
        for (int i = 0; i < mDownloadCommandMap.size(); i++) {
            mDownloadCommandMap.valueAt(i).removeCallback(this);
        }
    }

    private static final int MSG_DELETE_FAILED = 0x01;
    private static final int MSG_DELETE_SUCCEED = 0x00;

    /**
     * The message loop handles deletion results and the updates to the lists and views that follow
     * them.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_SUCCEED:
                    CoreDataBean.DataBean data = (CoreDataBean.DataBean) msg.obj;
                    InfoUtil.show(R.string.del_ok);
                    // This is the position stored on dd just before the message was sent.
                    int lRemovePos = data.getDd().getPosation();
                    mDownloadedList.remove(Integer.valueOf(lRemovePos));
                    if (mContext != null) {
                        mContext.delItemEnd();
                    }
                    MusicUtils.getMusicUtils().playSound(R.raw.removing_creatures_8);
                    // When serverId is 0, the row is removed and later positions are renumbered.
                    // Otherwise the row stays and is redrawn as not downloaded.
                    if (StaticObj.getCurCard().getServerId() == 0) {
                        baseAppInfoList.remove(data);
                        if (baseAppInfoList.size() > 0) {
                            // Each later command is copied one key down, with its tag and downloaded
                            // mark. Removing position 2 of 5 leaves 4 items, and keys 2 and 3 take
                            // the old entries 3 and 4.
                            for (int i = lRemovePos; i < baseAppInfoList.size(); i++) {
                                mDownloadCommandMap.put(i, mDownloadCommandMap.get(i + 1));
                                ((DownloadTag) mDownloadCommandMap.get(i).getTag()).mPos = i;
                                if (mDownloadedList.remove(Integer.valueOf(i + 1))) {
                                    mDownloadedList.add(i);
                                }
                            }
                            // After the shift, the last key repeats the entry before it and is
                            // dropped. Removing position 2 of 5 leaves 4 items and removes key 4.
                            mDownloadCommandMap.remove(baseAppInfoList.size());
                        }
                        // Positions have shifted, so the selection is emptied and the menu is
                        // reset to "none selected".
                        mSelectedList.clear();
                        if (mContext != null) {
                            mContext.updateMenuSelectView(0);
                        }
                        notifyDataSetChanged();
                    } else {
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
     * Holds the row views, looked up once each time a row is inflated.
     */
    public class ViewItem extends RecyclerView.ViewHolder {

        private ImageView imageapp;

        private TextView item_isee;

        private ProgressBar imagecover;

        private TextView tv_title;

        private ImageView btn;
        private ImageView iv_black_bg;

        private RelativeLayout rl_box;

        private ImageView iv_selected;//未选中、选中、选中并下载的图片

        public ViewItem(View convertView) {
            super(convertView);

            imageapp = (ImageView) convertView.findViewById(R.id.cartoon_item_app);
            item_isee = (TextView) convertView.findViewById(R.id.item_isee);
            // This ProgressBar draws download progress in cache mode.
            imagecover = (ProgressBar) convertView.findViewById(R.id.cartoon_item_lock);
            btn = (ImageView) convertView.findViewById(R.id.item_painting_btn);

            iv_black_bg = (ImageView) convertView.findViewById(R.id.iv_black_bg);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            // This is the sized box from onCreateViewHolder, and it is also the click and
            // long-click target that carries the position tag.
            rl_box = (RelativeLayout) convertView.findViewById(R.id.cartoon_item_kuang);//父布局
            iv_selected = (ImageView) convertView.findViewById(R.id.detail_list_item_selected_iv);
        }
    }
}
