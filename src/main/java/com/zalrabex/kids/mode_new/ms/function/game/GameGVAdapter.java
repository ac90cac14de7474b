/*
 * Shows a list of apps as RecyclerView items and ties each adapter position to one download
 * command, kept in a per-position map. Binding creates the command, or reuses one the download
 * manager already holds. It then picks the button image in a fixed order: installed, file
 * downloaded, queued, downloading, and finally the tag state (-1 failed, 1 paused, otherwise not
 * started). Clicks launch, open a market page, install, start or pause. Long clicks on installed
 * items delete files and uninstall. Download callbacks refresh the row stored in the command's
 * DownloadTag, and clear() removes the adapter from every cached command.
 */
package com.zalrabex.kids.mode_new.ms.function.game;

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
import cn.zalrabex.baseframe.utils.AppUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.FileLockedException;

public class GameGVAdapter extends RecyclerView.Adapter<GameGVAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, GetDownloadCommand.ICallback {

    public static final String TAG = GameGVAdapter.class.getName();
    /**
     * Keyed by adapter position and filled lazily in onBindViewHolder. onClick finds the entry
     * through the position that binding writes into the item's DownData, so an item is always
     * bound before its command is looked up.
     */
    private SparseArray<GetDownloadCommand> mDownloadCommandMap = new SparseArray<>();
    private GameActivity mContext;
    private List<CoreDataBean.DataBean> baseAppInfoList;

    public GameGVAdapter(GameActivity context, List<CoreDataBean.DataBean> Infos) {
        this.mContext = context;
        this.baseAppInfoList = Infos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CoreDataBean.DataBean data = baseAppInfoList.get(position);
        ImageUtils.showImgUrl(data.getIcon(), holder.imageapp);
        GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(position);
        if(lDownloadCommand == null) {

            File lSaveDir = new File(data.getSaveDir());
            // The DownloadTag records this position and state 0. Download callbacks use the tag's
            // position to refresh the right row.
            lDownloadCommand = new GetDownloadCommand(data.getDownUrl(), lSaveDir, this, new DownloadTag(position, 0));
            // The save path comes from this new command, even when the next step swaps it for a
            // history command.
            data.setSavePath(lDownloadCommand.getSaveFile().toString());

            // Reuse a command already known to the download manager
            GetDownloadCommand lHistoryDownloadCommand = GetDownloadManager.getInstance().find(lDownloadCommand.getKeyMD5());
            if(lHistoryDownloadCommand != null) {
                // Registers this adapter on the existing command with the fresh tag, so its events
                // refresh this position.
                lHistoryDownloadCommand.addCallback(this, lDownloadCommand.getTag());
                lDownloadCommand = lHistoryDownloadCommand;
            }
            // Cached, so later binds of the same position skip creation and the manager lookup.
            mDownloadCommandMap.put(position, lDownloadCommand);
        }

        if (data.isExistDevice()) {
            holder.imagebtn.setVisibility(View.INVISIBLE);
            holder.imagecover.setVisibility(View.INVISIBLE);
            // The guard skips the database write once the item is already marked 4.
            if (data.getDownState() != 4) {
                try {
                    data.setDownState(4);
                    DBManager.getInstance().getDB().update(data, "DOWN_STATE");
                } catch (Exception e) {
                    // If the write fails, the in-memory state drops to 2. It is then not 4, so the
                    // next bind tries the update again.
                    data.setDownState(2);
                }
            }

            // Unlike the item itself, the DownData record is saved with state 4 on every bind of
            // an installed item.
            try {
                CoreDataBean.DownData dd = data.getDd();
                dd.setDownState(4);
                DBManager.getInstance().getDB().saveOrUpdate(dd);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        } else {
            holder.imagebtn.setVisibility(View.VISIBLE);
            holder.imagecover.setVisibility(View.VISIBLE);

            // Order matters: a finished file wins over queue status, and the tag state is
            // consulted only when the manager is neither waiting on nor running this command.
            boolean lIsDownloaded = lDownloadCommand.isDownloaded();
            if (lIsDownloaded) {
                holder.imagebtn.setImageResource(R.mipmap.animation_downed);
                holder.imagecover.setProgress(0);
            } else if (GetDownloadManager.getInstance().findWaiting(lDownloadCommand)){
                holder.imagebtn.setImageResource(R.mipmap.animation_wait);
                holder.imagecover.setProgress(0);
            } else if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null) {
                holder.imagebtn.setImageResource(R.mipmap.animation_play_press);
                holder.imagecover.setProgress(lDownloadCommand.getProgress());
            } else {
                DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                // A stored state of 5 with a fresh tag (state 0) is shown as paused. onClick also
                // treats state 5 as resumable instead of a first download.
                if (lDownloadTag.mState == 0 && data.getDownState() == 5) {
                    lDownloadTag.mState = 1;
                }

                switch (lDownloadTag.mState) {
                    case -1:
                        holder.imagebtn.setImageResource(R.mipmap.animation_play_faild);
                        holder.imagecover.setProgress(0);
                        break;
                    case 1:
                        holder.imagebtn.setImageResource(R.mipmap.animation_play_puase);
                        holder.imagecover.setProgress(0);
                        break;
                    default:
                        holder.imagebtn.setImageResource(R.mipmap.app_download);
                        holder.imagecover.setProgress(0);
                        break;
                }
            }
        }
        holder.tv_title.setText(data.getAppName());
        // Stores the position on the item so onClick and the dialog callbacks can find the cached
        // command and refresh this row.
        data.getDd().setPosation(position);
        // The bound item travels as the view tag; onClick and onLongClick read it back from here.
        holder.rl_box.setTag(data);
        holder.rl_box.setOnClickListener(this);
        holder.rl_box.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return baseAppInfoList == null ? 0 : baseAppInfoList.size();
    }


    @Override
    public void onClick(View v) {
        CoreDataBean.DataBean data = (CoreDataBean.DataBean) v.getTag();
        MusicUtils.getMusicUtils().playSound(R.raw.connect_15);
        StaticsProxy.onEventForSinoAndUmeng("02_03", "click", data.getAppId() + "");
        // Looks up the command by the position saved during the last bind.
        GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(data.getDd().getPosation());
        if (data.isExistDevice()) {
            AppUtil.startActivityNewTask(mContext, data.getIntent());
            HttpUtil.getUtils().statistics(data.getAppId(), StaticObj.getCategory_id(), "2", 0l);
        } else if ("99".equals(data.getSourceId())) {
            AppUtil.openAppMarket(mContext, data.getDownUrl());
        } else {
            if (lDownloadCommand.isDownloaded()){
                DownManagerUtil.installApp(data);
            } else {
                DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                // When the command is neither running nor queued, the click starts it. Otherwise
                // the else branch pauses it.
                if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null
                        && !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                    // A first download (state not 5 and no history entry in the manager) goes
                    // through the activity's dialog. A resume starts directly, after a
                    // confirmation dialog when the connection is mobile data rather than Wi-Fi.
                    if (data.getDownState() != 5 && GetDownloadManager.getInstance().findHistory(lDownloadCommand.getKeyMD5()) == null) {
                        mContext.ShowInAppDialog(data, lDownloadCommand);
                    } else if (NetUtil.isConnectedNotWifi()) {
                        DialogUtils.showUpdateDialog(mContext, mContext.getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
                            @Override
                            public void onOk() {
                                // The tag goes back to 0 before starting, so a later bind does not
                                // show a stale failed or paused icon.
                                lDownloadTag.mState = 0;
                                GetDownloadManager.getInstance().start(lDownloadCommand);
                                notifyItemChanged(data.getDd().getPosation());
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                    } else {
                        lDownloadTag.mState = 0;
                        GetDownloadManager.getInstance().start(lDownloadCommand);
                        notifyItemChanged(data.getDd().getPosation());
                    }
                } else {
                    // Marks the tag paused before stopping, so the refreshed row shows the pause
                    // icon. onCancelled also sets 1.
                    lDownloadTag.mState = 1;
                    GetDownloadManager.getInstance().stop(lDownloadCommand, null);
                    notifyItemChanged(data.getDd().getPosation());
                }
            }
        }
    }


    @Override
    public boolean onLongClick(View view) {
        CoreDataBean.DataBean data = (CoreDataBean.DataBean) view.getTag();
        // The save directory is deleted first. The database update, uninstall and file deletion
        // run only if that deletion succeeds.
        final File file = new File(data.getSaveDir());
        // Only installed items get the delete dialog.
        if (data.isExistDevice()) {
            DialogUtils.YesOrNoDialog(mContext, R.string.querenshanchukapian, new DialogUtils.YeOrOnListener() {
                @Override
                public void onOk() {
                    if (DownManagerUtil.deleteAllFile(file)) {
                        MusicUtils.getMusicUtils().playSound(R.raw.removing_creatures_8);
                        try {
                            data.setDownState(1);
                            DBManager.getInstance().getDB().update(data, "DOWN_STATE");
                            AppUtils.uninstallApplication(mContext, data.getPackageName());
                            DownManagerUtil.deleteAllFile(new File(data.getSavePath()));
                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                        }
                        // Refreshes the whole list, not just this row.
                        notifyDataSetChanged();
                    } else {
                        InfoUtil.show(R.string.del_no);
                    }
                }

                @Override
                public void onNo() {
                }
            });

        }
        // Returning true consumes the long press for every item, so Android does not also deliver
        // a click.
        return true;
    }

    @Override
    public void onWaiting(GetDownloadCommand aCommand) {

    }

    @Override
    public void onStarted(GetDownloadCommand aCommand) {

    }

    @Override
    public void onLoading(GetDownloadCommand aCommand, long total, long current, int progress, boolean aIsDownloading) {
        // Rows are refreshed only for progress reported while actually downloading.
        if(aIsDownloading) {
            notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
        }
    }

    @Override
    public void onSuccess(GetDownloadCommand aCommand, File result) {
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
        // Installation is attempted only if the saved file is present.
        if(aCommand.getSaveFile().exists()) {
            DownManagerUtil.installApp(aCommand.getSaveFile().getPath());
        }
    }

    @Override
    public void onError(GetDownloadCommand aCommand, Throwable ex, boolean isOnCallback) {
        ((DownloadTag) aCommand.getTag()).mState = ex instanceof FileLockedException ? 1 : -1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    @Override
    public void onCancelled(GetDownloadCommand aCommand, Callback.CancelledException cex) {
        ((DownloadTag) aCommand.getTag()).mState = 1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    @Override
    public void onFinished(GetDownloadCommand aCommand) {

    }

    /**
     * Unregisters this adapter from each cached command. Commands found through the download
     * manager can outlive the adapter and would otherwise keep refreshing it.
     */
    public void clear() {
        for (int i = 0; i < mDownloadCommandMap.size(); i++) {
            mDownloadCommandMap.valueAt(i).removeCallback(this);
        }
    }

    /**
     * Holds the row views. The ProgressBar named imagecover shows download progress and is set to
     * 0 in every state except downloading.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_box;
        private ImageView imageapp;
        private ProgressBar imagecover;
        private ImageView imagebtn;
        private TextView tv_title;

        public ViewHolder(View convertView) {
            super(convertView);
            rl_box = (RelativeLayout) convertView.findViewById(R.id.rl_box);
            imageapp = (ImageView) convertView.findViewById(R.id.item_painting_image);
            imagecover = (ProgressBar) convertView.findViewById(R.id.item_painting_cover);
            imagebtn = (ImageView) convertView.findViewById(R.id.item_painting_btn);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        }
    }
}
