/*
 * Binds course items to rows in a RecyclerView and, for app items, drives their download and
 * install. Each row reads two parallel lists at the same position: the server detail list for
 * title, language, category and thumbnail, and the core data list for device state, download info
 * and click data. For app items not on the device, a GetDownloadCommand is cached per row
 * position, reused from GetDownloadManager when one already exists, and its state picks the row's
 * status icon and progress. Clicks open a viewer for book, video or music items, or launch,
 * install, start or pause an app download. Download callbacks update the DownloadTag state and
 * refresh the row whose position the tag holds.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.download.GetDownloadManager;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.DataConfig;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingActivity;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.FileLockedException;
import org.xutils.x;

/**
 * @Description：优秀课程适配器
 */
public class ExcellentCourseAdapter extends RecyclerView.Adapter<ExcellentCourseAdapter.Holder> implements View.OnClickListener , GetDownloadCommand.ICallback {
    /**
     * Used as the log tag when onClick or startActivitySafely catch an exception.
     */
    public static final String TAG = ExcellentCourseAdapter.class.getName();

    private LayoutInflater mInflater;
    /**
     * Read by index together with mCoreDataList in onBindViewHolder, so mCoreDataList must have at
     * least as many entries as this list. getItemCount counts only this list.
     */
    private List<ServerDataBean.DetailListBean> mDataList;
    private ExcellentCourseActivity mContext;
    private List<CoreDataBean.DataBean> mCoreDataList;
    /**
     * 下载管理
     * 用于避免重复创建下载对象
     */
    private SparseArray<GetDownloadCommand> mDownloadCommandMap = new SparseArray<>();

    /**
     * Keeps the given lists by reference and builds the inflater from the activity, which is also
     * used to start activities and to ask for more data.
     */
    public ExcellentCourseAdapter(ExcellentCourseActivity context, List<ServerDataBean.DetailListBean> dataList, List<CoreDataBean.DataBean> coreDataList) {
        mDataList = dataList;
        mContext = context;
        mCoreDataList = coreDataList;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 返回一个Holder对象
     * @param parent 父布局
     */
    @Override
    public ExcellentCourseAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new Holder(mInflater.inflate(R.layout.item_course_content_recycler_view, parent, false));
    }

    /**
     * 绑定holder
     * @param holder  布局对象
     * @param position 第几个item
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ServerDataBean.DetailListBean lData = mDataList.get(position);
        CoreDataBean.DataBean lCoreData = mCoreDataList.get(position);

        holder.mTitleView.setText(lData.getTitle());

        // Language ids are 1-based indexes into Constant.LANFID, so id 1 shows LANFID[0]. Id 0, a
        // negative id or one past the array's length clears the flag instead of throwing.
        int lLanguageID = lData.getLang_id() ;
        if(lLanguageID>=1&&lLanguageID<= Constant.LANFID.length){
            holder.mCountryView.setImageResource(Constant.LANFID[lLanguageID-1]);
        }else{
            holder.mCountryView.setImageBitmap(null);
        }
        // 分类：49 应用, 50 视频, 51 音乐, 62 绘本
        switch (lData.getCategory_id()){
            case DataConfig.CATEGORY_BOOK:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_book_flag_icon);
                break;
            case DataConfig.CATEGORY_LOOK:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_video_flag_icon);
                break;
            case DataConfig.CATEGORY_MUSIC:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_music_flag_icon);
                break;
            case DataConfig.CATEGORY_PLAY:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_app_flag_icon);
                break;
            default:
                holder.mTypeView.setImageBitmap(null);
                break;
        }

        // Loads the thumbnail into the row through the xUtils image loader.
        x.image().bind(holder.mImageView,lData.getThumb());
        // Only app items show the status button and the progress cover; every other category hides
        // both in the else branch.
        if(lData.getCategory_id()==DataConfig.CATEGORY_PLAY){
            // An app already on the device needs no download state, so no command is created for
            // this row.
            if(lCoreData.isExistDevice()){
                holder.imagebtn.setVisibility(View.INVISIBLE);
                holder.imagecover.setVisibility(View.INVISIBLE);
            }
            else{
                /**
                 * 判断  是否有下载管理 ， 为了防止重复
                 */
                GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(position);
                // The first bind of a position creates the command; later binds of the same
                // position reuse the cached one instead of building a new download object.
                if (lDownloadCommand == null) {
                    File lSaveDir = new File(lCoreData.getSaveDir());
                    //这个地方有两个操作 。创建下载对象 。 创建下载标志 pos 用来设置哪个位置下载了应用
                    lDownloadCommand = new GetDownloadCommand(lCoreData.getDownUrl(), lSaveDir, this, new DownloadTag(position, 0));
                    // If the manager already holds a command with the same MD5 key, this adapter
                    // joins it as a callback with the new tag, and that existing command is cached
                    // instead. Progress of a download started elsewhere then reaches this row.
                    GetDownloadCommand lHistoryDownloadCommand = GetDownloadManager.getInstance().find(lDownloadCommand.getKeyMD5());
                    if (lHistoryDownloadCommand != null) {
                        lHistoryDownloadCommand.addCallback(this, lDownloadCommand.getTag());
                        lDownloadCommand = lHistoryDownloadCommand;
                    }
                    mDownloadCommandMap.put(position, lDownloadCommand);
                }
                /**
                 * 判断当前应用是否已经下载过 。
                 * 下载过 点击后直接进行安装
                 */
                boolean lIsDownloaded = lDownloadCommand.isDownloaded();
                // States are checked in a fixed order: finished, waiting, downloading, then the
                // tag's own state. An earlier match hides the later ones.
                holder.imagebtn.setVisibility(View.VISIBLE);
                if (lIsDownloaded) {
                    holder.imagebtn.setImageResource(R.mipmap.animation_downed);
                    holder.imagecover.setProgress(0);
                } else {
                    /**
                     * 查看是否在等待下载
                     */
                    if (GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                        holder.imagebtn.setImageResource(R.mipmap.animation_wait);
                        holder.imagecover.setProgress(0);
                    } else {
                        /**
                         * 查看是否在下载
                         */
                        if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) != null) {
                            // Only an active download shows its real progress; every other state
                            // resets the cover to 0.
                            holder.imagecover.setVisibility(View.VISIBLE);
                            holder.imagecover.setProgress(lDownloadCommand.getProgress());
                            holder.imagebtn.setImageResource(R.mipmap.animation_play_press);
                        } else {
                            // 下载状态：0 未开始, 1 暂停, -1 失败
                            DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                            // A command still at state 0 that the manager has in its history is
                            // treated as paused. The tag is changed in place, so later binds keep
                            // the pause icon.
                            if (lDownloadTag.mState == 0 && GetDownloadManager.getInstance().findHistory(lDownloadCommand.getKeyMD5()) != null) {
                                lDownloadTag.mState = 1;
                            }
                            switch (lDownloadTag.mState) {
                                case 1:
                                    holder.imagebtn.setImageResource(R.mipmap.animation_play_puase);
                                    holder.imagecover.setProgress(0);
                                    break;
                                case -1:
                                    holder.imagebtn.setImageResource(R.mipmap.animation_play_faild);
                                    holder.imagecover.setProgress(0);
                                    break;
                                default:
                                    holder.imagebtn.setImageResource(R.mipmap.app_download);
                                    holder.imagecover.setVisibility(View.VISIBLE);
                                    holder.imagecover.setProgress(0);
                                    break;
                            }
                        }
                    }
                }
            }
        }else{
            holder.imagebtn.setVisibility(View.INVISIBLE);
            holder.imagecover.setVisibility(View.INVISIBLE);
        }

        // Stores the position on the core data, so onClick can find this row's cached command and
        // refresh the row later.
        lCoreData.getDd().setPosation(position);

        // The click handler reads the core data back from this tag instead of looking it up by
        // position.
        holder.mLayout.setTag(lCoreData);
        holder.mLayout.setOnClickListener(this);
        // Binding the last row asks the activity to load more items. It fires again each time that
        // row is bound.
        if (position == mDataList.size() - 1) mContext.getData();
    }

    /**
     * 获取对象的个数
     */
    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The tag is the DataBean set in onBindViewHolder, so only row layouts may use this
        // listener.
        CoreDataBean.DataBean data = (CoreDataBean.DataBean)v.getTag();
        // Sends a statistics event that carries the item's app id.
        StaticsProxy.onEventForSinoAndUmeng("02_01", "click", "" + data.getAppId());
        // The three media cases fill a ChildLocalDataStruct in the same way and hand it over
        // through StaticObj. They differ only in the category ids and the activity they open.
        switch (data.getCtId()){
            case DataConfig.CATEGORY_BOOK:
                StaticObj.setCategory_id(StaticObj.CATEGORY_ID_SPEAK);
                ChildLocalDataStruct lPaintingBean = new ChildLocalDataStruct();
                // Integer.parseInt throws NumberFormatException if the app id is not a decimal
                // integer.
                lPaintingBean.setServerId(Integer.parseInt(data.getAppId()));
                lPaintingBean.setCategoryId(DataConfig.CATEGORY_BOOK);
                lPaintingBean.setName(data.getAppName());
                lPaintingBean.setIconUrl(data.getIcon());
                lPaintingBean.setFree(1);
                // A description is copied only when it is non-empty, so an empty one leaves the
                // struct's default.
                if (!TextUtils.isEmpty(data.getAppDesc()))
                    lPaintingBean.setDesc(data.getAppDesc());
                lPaintingBean.setAgeRange(data.getAlbumAges());
                lPaintingBean.setDuration(data.getDuration());
                lPaintingBean.setSubCategoryName(data.getCateZh());
                StaticObj.setCurCard(lPaintingBean);

                mContext.startActivity(new Intent(mContext, PaintingActivity.class));
                break;
            case DataConfig.CATEGORY_LOOK:
                StaticObj.setCategory_id(StaticObj.CATEGORY_ID_LOOK);
                ChildLocalDataStruct lCartoonBean = new ChildLocalDataStruct();
                lCartoonBean.setServerId(Integer.parseInt(data.getAppId()));
                lCartoonBean.setCategoryId(DataConfig.CATEGORY_LOOK);
                lCartoonBean.setName(data.getAppName());
                lCartoonBean.setIconUrl(data.getIcon());
                lCartoonBean.setFree(1);
                if (!TextUtils.isEmpty(data.getAppDesc()))
                    lCartoonBean.setDesc(data.getAppDesc());
                lCartoonBean.setAgeRange(data.getAlbumAges());
                lCartoonBean.setDuration(data.getDuration());
                lCartoonBean.setSubCategoryName(data.getCateZh());
                StaticObj.setCurCard(lCartoonBean);
                // The video and music screens come from the app's config adapter, not from a fixed
                // class.
                mContext.startActivity(new Intent(mContext, App.getInstance().getConfigAdapter().getLookActivity()));
                break;
            case DataConfig.CATEGORY_MUSIC:
                StaticObj.setCategory_id(StaticObj.CATEGORY_ID_LISTEN);
                ChildLocalDataStruct lSongBean = new ChildLocalDataStruct();
                lSongBean.setServerId(Integer.parseInt(data.getAppId()));
                lSongBean.setCategoryId(DataConfig.CATEGORY_MUSIC);
                lSongBean.setName(data.getAppName());
                lSongBean.setIconUrl(data.getIcon());
                lSongBean.setFree(1);
                if (!TextUtils.isEmpty(data.getAppDesc()))
                    lSongBean.setDesc(data.getAppDesc());
                lSongBean.setAgeRange(data.getAlbumAges());
                lSongBean.setDuration(data.getDuration());
                lSongBean.setSubCategoryName(data.getCateZh());
                StaticObj.setCurCard(lSongBean);
                mContext.startActivity(new Intent(mContext, App.getInstance().getConfigAdapter().getMusicActivity()));
                break;
            case DataConfig.CATEGORY_PLAY:
                StaticObj.setCategory_id(StaticObj.CATEGORY_ID_PLAY);
                //播放点击音效
                MusicUtils.getMusicUtils().playSound(R.raw.connect_15);
                // Saves down state 5 to the DOWN_STATE column. If the database update throws, the
                // in-memory value is set to 2 instead.
                if(data.getDownState() != 5){
                    try {
                        data.setDownState(5);
                        DBManager.getInstance().getDB().update(data, "DOWN_STATE");
                    } catch (Exception e) {
                        data.setDownState(2);
                        LogUtil.e(TAG,e);
                    }
                }

                // Uses the position saved during bind. For an app not on the device, bind has
                // cached a command there. For an installed app this may be null, but it is read
                // only in the branches below that skip installed apps.
                GetDownloadCommand lDownloadCommand = mDownloadCommandMap.get(data.getDd().getPosation());
                //已安装在设备上则直接启动
                if (data.isExistDevice()) {
                    // Usage statistics are sent only when the launch succeeded.
                    if (startActivitySafely(data.getIntent())) {
                        HttpUtil.getUtils().statistics(data.getAppId(), StaticObj.getCategory_id(), "2", 0L);
                    }
                }
                else if (lDownloadCommand.isDownloaded()) { // 已经下载完毕，直接安装APP就可以了
                    // A finished download is installed from its saved file without downloading
                    // again.
                    DownManagerUtil.installApp(lDownloadCommand.getSaveFile().getPath());
                }
                else {
                    final DownloadTag lDownloadTag = (DownloadTag) lDownloadCommand.getTag();
                    // A click on an idle command starts it, while a click on one that is
                    // downloading or waiting pauses it.
                    if (GetDownloadManager.getInstance().findDownloading(lDownloadCommand.getKeyMD5()) == null
                            && !GetDownloadManager.getInstance().findWaiting(lDownloadCommand)) {
                        //非wifi网络下先弹窗确认再下载
                        if (NetUtil.isConnectedNotWifi()) {
                            // On a mobile connection the download starts only after the user
                            // confirms. Choosing no leaves everything as it was.
                            DialogUtils.showUpdateDialog(mContext, mContext.getString(R.string.tips_not_wifi), false, new DialogUtils.YeOrOnListener() {
                                @Override
                                public void onOk() {
                                    // Resets the tag to state 0 before starting, so a paused or
                                    // failed icon gives way to the live state on the next bind.
                                    lDownloadTag.mState = 0;
                                    GetDownloadManager.getInstance().start(lDownloadCommand);
                                    notifyItemChanged(data.getDd().getPosation());
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                        } else {
                            // Same start sequence as the dialog's confirm path, run directly on
                            // Wi-Fi or with no connection.
                            lDownloadTag.mState = 0;
                            GetDownloadManager.getInstance().start(lDownloadCommand);
                            notifyItemChanged(data.getDd().getPosation());
                        }

                    } else {
                        //正在下载或等待中，点击则暂停
                        lDownloadTag.mState = 1;
                        // Marks the tag paused first, so the refreshed row shows the pause icon
                        // once the command is no longer downloading or waiting.
                        GetDownloadManager.getInstance().stop(lDownloadCommand, null);
                        notifyItemChanged(data.getDd().getPosation());
                    }
                }
                break;
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and catches any exception, such as an intent with no matching
     * activity. It returns true only when startActivity returned normally.
     */
    private boolean startActivitySafely(Intent intent) {
        boolean started = false;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            started = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return started;
    }

    /**
     * Waiting needs no handling here, because the next bind asks the manager whether the command
     * is queued.
     */
    @Override
    public void onWaiting(GetDownloadCommand aCommand) {

    }

    @Override
    public void onStarted(GetDownloadCommand aCommand) {

    }

    /**
     * Refreshes the row on each progress report while downloading, so bind redraws the cover from
     * getProgress.
     */
    @Override
    public void onLoading(GetDownloadCommand aCommand, long aTotal, long aCurrent, int aProgress, boolean aIsDownloading) {
        if(aIsDownloading){
            notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
        }
    }

    @Override
    public void onSuccess(GetDownloadCommand aCommand, File aResult) {
        // Refreshes the row so bind shows the finished icon, then installs the file if it exists.
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
        if (aCommand.getSaveFile().exists())
            DownManagerUtil.installApp(aCommand.getSaveFile().getPath());
    }

    /**
     * A locked file or a cancellation counts as paused (state 1), so the user can resume it. Any
     * other error counts as failed (-1), which bind shows with the failed icon.
     */
    @Override
    public void onError(GetDownloadCommand aCommand, Throwable aEx, boolean aIsOnCallback) {
        ((DownloadTag) aCommand.getTag()).mState =(aEx instanceof FileLockedException || aEx instanceof Callback.CancelledException) ? 1 : -1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    /**
     * A cancelled download is shown as paused, so the next click starts it again.
     */
    @Override
    public void onCancelled(GetDownloadCommand aCommand, Callback.CancelledException aEx) {
        ((DownloadTag) aCommand.getTag()).mState = 1;
        notifyItemChanged(((DownloadTag) aCommand.getTag()).mPos);
    }

    @Override
    public void onFinished(GetDownloadCommand aCommand) {

    }
    /**
     * Detaches this adapter from every cached command, so later download events no longer refresh
     * its rows. The cache itself keeps its entries.
     */
    public void clear(){
        for (int i = 0; i < mDownloadCommandMap.size(); i++) {
            mDownloadCommandMap.valueAt(i).removeCallback(this);
        }
    }
    /**
     * Caches the row's views once, so each bind avoids repeated findViewById lookups.
     */
    public class Holder extends RecyclerView.ViewHolder{
        private LinearLayout mLayout;
        public ImageView mImageView,mCountryView,mTypeView;
        private ImageView imagebtn;
        public TextView mTitleView;
        private ProgressBar imagecover;
        public Holder(View aItemView) {
            super(aItemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.excellent_course_view);
            mImageView = (ImageView) itemView.findViewById(R.id.excellent_course_content_item_iv);
            mTitleView = (TextView) itemView.findViewById(R.id.excellent_course_content_item_title_tv);
            mCountryView = (ImageView) itemView.findViewById(R.id.excellent_course_content_item_country_iv);
            mTypeView = (ImageView) itemView.findViewById(R.id.excellent_course_content_item_type_flag_iv);
            // The progress bar overlays the thumbnail as a download cover, and the image view
            // above it shows the download status icon.
            imagecover=(ProgressBar)itemView.findViewById(R.id.item_painting_cover);
            imagebtn =(ImageView) itemView.findViewById(R.id.item_painting_btn);

        }
    }
}
