/*
 * Shows the content of one schedule tab, chosen by mTagID, as a horizontally scrolling two-row
 * grid fetched from the server page by page. initViews builds the grid over mDataList, a list it
 * shares with SyllabusRecyclerViewAdapter, and loads page 1. Later pages load when a touch ends or
 * scrolling stops while the list is at its end. mRequestState (0 idle, 1 in flight, 2 nothing
 * more) and mPage guard getNetData so that only one request runs at a time and the page advances
 * only after a non-empty result. A tap opens a video or details screen for unbought items or
 * launches the bought content, then logs a click for the tab; a purchase reported back from the
 * details screen replays the tap.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.zalrabex.baseframe.server.ServerManagerCache;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.db.DataFormatConvert;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingActivity;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.BaseFragment;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 课程表内容 Fragment
 */

public class SyllabusFragment extends BaseFragment implements GeneralRecyclerView.OnItemClickListener, View.OnTouchListener, GeneralRecyclerView.OnScrollStateChangedListener {
    /** (99、精品； 1、语言； 2、认知； 3、数学； 4、艺术； 5、生活) */
    private int mTagID;

    private GeneralRecyclerView mRecyclerView;
    private SyllabusRecyclerViewAdapter mRecyclerViewAdapter;
    /** 加载中... */
    private GifImageView mLoadingView;
    /** 当前页码 */
    private int mPage = 1;
    /** 请求状态：0 空闲，1 请求中，2 已无更多数据 */
    private int mRequestState = 0;

    private List<ServerDataBean.ScheduleTagContentListBean> mDataList;

    /**
     * Returns the fragment itself so the call can be chained after the constructor; the id must be
     * set before initViews, because the first request reads it.
     */
    public Fragment setTagID(int aTagID) {
        mTagID = aTagID;
        return this;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_syllabus;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

        mRecyclerView = (GeneralRecyclerView) view.findViewById(R.id.fragment_syllabus_item_recycler_view);
        mLoadingView = (GifImageView) view.findViewById(R.id.fragment_syllabus_item_loading);

        mDataList = new ArrayList<>();

        // A span count of 2 with horizontal orientation gives two rows that scroll sideways.
        GridLayoutManager lLayoutManager = new GridLayoutManager(getContext(), 2);
        lLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(lLayoutManager);
        mRecyclerViewAdapter = new SyllabusRecyclerViewAdapter(getContext(), mDataList);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnTouchListener(this);
        mRecyclerView.setOnScrollStateChangedListener(this);

        mLoadingView.setVisibility(View.VISIBLE);

        refreshData();
    }

    @Override
    protected void refreshData() {
        // Fetches only while idle and still on page 1, so the first page is requested once. After
        // a successful first page mPage moves past 1, and an empty first page sets state 2, so
        // later calls do nothing.
        if (0 == mRequestState && 1 == mPage) {
            getNetData();
        }
    }

    @Override
    protected void clearData() {

    }

    private void getNetData() {
        mLoadingView.setImageResource(R.mipmap.base_loading_anim);

        // Marking the request in flight first makes onTouch, onScrollStateChanged and refreshData
        // skip while it is pending.
        mRequestState = 1;

        Map<String, String> lParams = new HashMap<>();
        // The tab id and the page number are sent as strings under two keys taken from the shared
        // parameter table.
        lParams.put(ServerManagerConfig.DATA_PARAMS[24], "" + mTagID);
        lParams.put(ServerManagerConfig.DATA_PARAMS[12], "" + mPage);

        ServerManagerPlus lServerManagerPlus = new ServerManagerCache(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {

                ServerDataBean aServerDataBean = null;

                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }

                if (null != aServerDataBean) {
                    if (null != aServerDataBean.getSchedule_tag_content_list() && aServerDataBean.getSchedule_tag_content_list().size() > 0) {

                        // Once the view is destroyed, onDestroy has nulled mRecyclerView, so no
                        // rows are added; the page bookkeeping below still runs.
                        if (null != mRecyclerView) {

                            // The first page hides the loading animation and redraws everything.
                            // Later pages append, so only the new range is announced: with 20 rows
                            // held and 10 arriving, positions 20 to 29 are inserted.
                            if (SyllabusFragment.this.mPage == 1) {

                                SyllabusFragment.this.mLoadingView.setVisibility(View.GONE);
                                SyllabusFragment.this.mDataList.addAll(aServerDataBean.getSchedule_tag_content_list());
                                SyllabusFragment.this.mRecyclerViewAdapter.notifyDataSetChanged();

                            } else {
                                int lStartIndex = SyllabusFragment.this.mDataList.size();
                                SyllabusFragment.this.mDataList.addAll(aServerDataBean.getSchedule_tag_content_list());
                                SyllabusFragment.this.mRecyclerViewAdapter.notifyItemRangeInserted(lStartIndex, aServerDataBean.getSchedule_tag_content_list().size());
                            }
                        }

                        // With total_page 3, a result for page 3 gives 4 > 3 and marks the list
                        // finished. A result for page 2 leaves the state in flight, so the next
                        // step moves mPage to 3.
                        if (SyllabusFragment.this.mPage + 1 > aServerDataBean.getTotal_page()) {
                            SyllabusFragment.this.mRequestState = 2;
                        }

                        // Only a request still in flight advances the page and returns to idle, so
                        // a finished list is never requested again.
                        if (1 == SyllabusFragment.this.mRequestState) {
                            SyllabusFragment.this.mPage++;
                            SyllabusFragment.this.mRequestState = 0;
                        }
                    } else {
                        // An empty or missing page also ends paging for this tab.
                        SyllabusFragment.this.mRequestState = 2;
                    }
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // A failure returns to idle with mPage unchanged, so the next scroll or touch at
                // the end asks for the same page again. With no network, a notice appears and the
                // loading view switches to an error image.
                if (1 == mRequestState) {
                    mRequestState = 0;
                }
                if (NetUtil.isNetworkNotConnected()) {
                    InfoUtil.showNoNet();
                    mLoadingView.setImageResource(R.mipmap.bg_connect_error);
                }
            }
        });

        lServerManagerPlus.request(20, lParams);
    }

    /** 当前被点击的 item 位置(position 从 0 开始) */
    private int mClickPosition;

    @Override
    public void onItemClick(RecyclerView aRecyclerView, RecyclerView.ViewHolder aViewHolder, int aPosition, float aRawX, float aRawY) {
        // Kept so that onActivityResult can find and update the item that opened the details
        // screen.
        mClickPosition = aPosition;

        ServerDataBean.ScheduleTagContentListBean mData = mDataList.get(aPosition);

        // Case 0 is unbought and case 1 is bought; any other value opens nothing and only logs the
        // click below.
        switch (mData.getIs_buy()) {

            //未购买
            case 0:
                ChildLocalDataStruct lCard = new ChildLocalDataStruct();
                lCard.setServerId(mData.getTarget_id());
                lCard.setName(mData.getTarget_name());
                // 设置一级菜单Id
                lCard.setCategoryId(mData.getCategory_id());

                // An unbought item stores a minimal card, holding server id, name and category, as
                // the current card before opening anything.
                StaticObj.setCurCard(lCard);

                // Target types 1 to 3 open MonsterVideoActivity with the video and image urls and
                // the ids passed as string extras. Type 4 opens the configured course-details
                // activity for a result with request code 0, and other types open nothing.
                switch (mData.getTarget_type()) {
                    case 1:
                    case 2:
                    case 3:
                        Intent videoIntent = new Intent(getActivity(), MonsterVideoActivity.class);
                        videoIntent.putExtra("videoUrl", mData.getVideo_url());
                        videoIntent.putExtra("imgUrl", mData.getImg_url());
                        videoIntent.putExtra("CategoryId", "" + mData.getCategory_id());
                        videoIntent.putExtra("TargetType", "" + mData.getTarget_type());
                        videoIntent.putExtra("TargetId", "" + mData.getTarget_id());
                        videoIntent.putExtra("ItemLangId", "" + mData.getLang_id());
                        startActivity(videoIntent);
                        break;

                    case 4:
                        Intent coursesDetailIntent = new Intent(getActivity(), App.getInstance().getConfigAdapter().getCoursesDetailsActivity());
                        coursesDetailIntent.putExtra("target_id", mData.getTarget_id());
                        startActivityForResult(coursesDetailIntent, 0);
                        break;
                }

                break;

            //已购买
            case 1:
                // A bought item gets a full card built from target_info, marked free with 1, and
                // its age range is derived from the album ages.
                ServerDataBean.ScheduleTagContentListBean.TargetInfoBean targetInfoBean = mData.getTarget_info();

                ChildLocalDataStruct lCardData = new ChildLocalDataStruct();
                lCardData.setServerId(targetInfoBean.getCard_id());
                lCardData.setName(mData.getTarget_name());
                lCardData.setIconUrl(targetInfoBean.getIcon());
                lCardData.setAgeDesc(ArrayUtil.toString(targetInfoBean.getAlbum_ages()));
                lCardData.setAgeRange(DataFormatConvert.getAgeRange(targetInfoBean.getAlbum_ages()));
                lCardData.setDesc(targetInfoBean.getDesc());
                lCardData.setDuration(targetInfoBean.getDuration());
                lCardData.setSubCategoryName(targetInfoBean.getCategory_names());
                lCardData.setFree(1);
                lCardData.setCategoryId(mData.getCategory_id());

                // The category and card are stored globally only for target types 3 and 4 with
                // category 50, 51 or 62, the same combinations that open the look, music or
                // painting screens below.
                if (mData.getTarget_type() == 3 || mData.getTarget_type() == 4) {
                    if (mData.getCategory_id() == 62 || mData.getCategory_id() == 50 ||
                            mData.getCategory_id() == 51) {
                        StaticObj.setCategory_id("" + mData.getCategory_id());
                        StaticObj.setCurCard(lCardData);
                    }
                }

                // Type 1, and type 4 with category 49, launch the installed app by package name,
                // or open ExcellentCourseActivity when it is absent. Types 3 and 4 send categories
                // 50 and 51 to the configured look and music activities and 62 to
                // PaintingActivity. Any other combination opens nothing.
                switch (mData.getTarget_type()) {
                    //应用
                    case 1:
                        if (isExistDevice(mData.getTarget_info().getPack_name())) {
                            StartupApp(mData.getTarget_info().getPack_name());
                        } else {
                            startActivity(new Intent(getContext(), ExcellentCourseActivity.class));
                        }
                        break;

                    case 3:
                        switch (mData.getCategory_id()) {
                            //动画
                            case 50:
                                intent2Activity(App.getInstance().getConfigAdapter().getLookActivity());
                                break;

                            //音乐
                            case 51:
                                intent2Activity(App.getInstance().getConfigAdapter().getMusicActivity());
                                break;

                            //电子教材
                            case 62:
                                intent2Activity(PaintingActivity.class);
                                break;
                        }
                        break;

                    case 4:
                        switch (mData.getCategory_id()) {
                            //应用
                            case 49:
                                if (isExistDevice(mData.getTarget_info().getPack_name())) {
                                    StartupApp(mData.getTarget_info().getPack_name());
                                } else {
                                    startActivity(new Intent(getContext(), ExcellentCourseActivity.class));
                                }
                                break;

                            //动画
                            case 50:
                                intent2Activity(App.getInstance().getConfigAdapter().getLookActivity());
                                break;

                            //音乐
                            case 51:
                                intent2Activity(App.getInstance().getConfigAdapter().getMusicActivity());
                                break;

                            //电子教材
                            case 62:
                                intent2Activity(PaintingActivity.class);
                                break;
                        }
                        break;
                }

                break;
        }

        // Runs for every tap, including taps that opened nothing; the tab id picks the event code
        // and the item id is sent with it.
        switch (mTagID) {
            // (99、精品； 1、语言； 2、认知； 3、数学； 4、艺术； 5、生活)
            case 1:
                StaticsProxy.onEventForSinoAndUmeng("03_02", "click", "" + mData.getId());
                break;

            case 2:
                StaticsProxy.onEventForSinoAndUmeng("03_03", "click", "" + mData.getId());
                break;

            case 3:
                StaticsProxy.onEventForSinoAndUmeng("03_04", "click", "" + mData.getId());
                break;

            case 4:
                StaticsProxy.onEventForSinoAndUmeng("03_05", "click", "" + mData.getId());
                break;

            case 5:
                StaticsProxy.onEventForSinoAndUmeng("03_06", "click", "" + mData.getId());
                break;

            case 99:
                StaticsProxy.onEventForSinoAndUmeng("03_01", "click", "" + mData.getId());
                break;
        }

    }

    /** 课程详情页返回购买成功(resultCode 8)时，标记为已购买并重新执行点击 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 8 marks the clicked item bought, redraws its row so the badge appears, and
        // replays the tap. The bounds check guards against a list that changed meanwhile.
        // onItemClick reads only the position, so null views are fine, and with is_buy now 1 the
        // replay takes the bought branch and logs a second click.
        if (8 == resultCode && mRecyclerViewAdapter != null &&
                mClickPosition >= 0 && mClickPosition < mDataList.size()) {

            ServerDataBean.ScheduleTagContentListBean lScheduleTagContentListBean = mDataList.get(mClickPosition);
            lScheduleTagContentListBean.setIs_buy(1);
            mRecyclerViewAdapter.notifyItemChanged(mClickPosition);

            onItemClick(null, null, mClickPosition, 0, 0);

        }
    }

    private void StartupApp(String packagename) {
        // When the package has no launch intent, nothing happens.
        Intent intent = getAppIntent(packagename);
        if (null != intent) {
            // 在新任务中启动，必要时重置任务栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Loads the next page when a finger lifts while idle and the list reports it is at its
        // end. Returning false leaves the event to the RecyclerView, so scrolling and item taps
        // still work.
        if (MotionEvent.ACTION_UP == event.getAction() && 0 == mRequestState && mRecyclerView.isScrollEnd()) {
            getNetData();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView aRecyclerView, int aState) {
        // Covers a fling that comes to rest at the end, where no touch ends at that point.
        if (RecyclerView.SCROLL_STATE_IDLE == aState && 0 == mRequestState && mRecyclerView.isScrollEnd()) {
            getNetData();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling these makes a response that arrives after destruction skip the view updates in
        // getNetData.
        mRecyclerView = null;
        mRecyclerViewAdapter = null;
        super.onDestroy();
    }

    /**
     * 该包名是否存在设备上
     */
    public boolean isExistDevice(String packageName) {
        PackageInfo packageInfo = null;
        try {

            PackageManager packageManager = App.getInstance().getPackageManager();
            // getPackageInfo throws when the package is not installed; any exception leaves
            // packageInfo null, so the result is false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        return packageInfo != null;

    }


    /**
     * 获取该包名的启动 Intent
     */
    protected Intent getAppIntent(String packageName) {
        Intent intent = null;
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            // Yields null when the package has no launcher entry, and also when any exception is
            // caught here.
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
        }

        return intent;
    }
}
