/*
 * Shows a paged list of courses in a horizontal two-row grid, filled from the server or, when
 * offline, from a cache keyed by the user's session. Both sources go through handelResultData. It
 * converts each item into a CoreDataBean.DataBean in mOldDataList and copies down states from
 * matching database records before saving the list. It then appends the raw items to mDataList,
 * advances mPage and rewrites the cache. mRequestState is 0 when idle, 1 while a request is
 * running and 2 once loading is finished, so getData starts a request only at 0. animHandler
 * switches between the loading view, a retry prompt and an empty box. On stop, the converted list
 * is handed to FileHandleService.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.zalrabex.FileHandleService;
import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.data.SPManager;
import cn.zalrabex.baseframe.server.JsonUtil;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.db.DataFormatConvert;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.user.UserManager;

import com.alibaba.fastjson.JSON;
import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.DBUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

public class ExcellentCourseActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = ExcellentCourseActivity.class.getName();

    private RecyclerView recyclerView;
    private ExcellentCourseAdapter showAppAdpter;
    private View mLoadingView;
    private View mBoxViewParent;
    /**
     * Raw server items, shared by reference with the adapter and written to the cache as JSON.
     */
    private List<ServerDataBean.DetailListBean> mDataList = new ArrayList<>();
    /**
     * The converted beans. The adapter shares this list, the database save writes it and the
     * service on stop receives it. It grows across pages.
     */
    private List<CoreDataBean.DataBean> mOldDataList = new ArrayList<>();
    /**
     * The next page to request. It starts at 1 and goes up only after a non-empty result. For
     * example, if page 1 brings 10 items, the next request asks for page 2. An empty page 1 shows
     * the empty box.
     */
    private int mPage = 1;
    private int mRequestState = 0;
    private ImageView iv_back;


    @Override
    protected int getLayoutID() {
        return R.layout.activity_excellentcourses;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initChildrenView() {

        // Before any list loads, a card built here with server id -2 and free flag 1 becomes the
        // current card in shared state.
        ChildLocalDataStruct lCard = new ChildLocalDataStruct();
        lCard.setServerId(-2);
        lCard.setName("我的购买");
        lCard.setFree(1);
        StaticObj.setCurCard(lCard);

        iv_back = (ImageView) findViewById(R.id.course_btn_back);
        recyclerView = (RecyclerView) findViewById(R.id.course_ryc);
        mBoxViewParent = findViewById(R.id.course_box_view_parent);
        mLoadingView = findViewById(R.id.course_loading);
        findViewById(R.id.course_to_syllabus_view).setOnClickListener(this);

        iv_back.setOnClickListener(this);
        AppUtils.setBtnAnmi(iv_back);

        // A span count of 2 with horizontal orientation lays items out in two rows that scroll
        // sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        showAppAdpter = new ExcellentCourseAdapter(this, mDataList,mOldDataList);
        recyclerView.setAdapter(showAppAdpter);
        // With no item animator, the many notifyDataSetChanged calls redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);

        // Offline, only the cache is read and no request is made. Online, the loading view shows
        // until the first result or failure.
        if (NetUtil.isNetworkNotConnected()) {
            getLocalData();
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            getData();
        }
    }

    private void getLocalData() {

        SPManager lSPManager = new SPManager("ExcellentCourse");
        String lAddStr;
        // The cache key is "cache" plus the session key. With no user info the key is just
        // "cache", so each logged-in session has its own entry.
        if (UserManager.getInstance().getUserInfo() == null) {
            lAddStr = "";
        } else {
            lAddStr = UserManager.getInstance().getUserInfo().getSession_key();
        }

        String lJson = lSPManager.getString("cache" + lAddStr, "");
        // The cache is parsed as a plain list. Each element is turned back into text and parsed
        // again into a DetailListBean; elements that fail to parse are dropped.
        List lList = JsonUtil.parse(lJson, List.class);
        lSPManager.destroy();
        if (lList != null) {
            List<ServerDataBean.DetailListBean> serversData = new ArrayList<>();
            for (Object o : lList) {
                ServerDataBean.DetailListBean lItem = JsonUtil.parse(o.toString(), ServerDataBean.DetailListBean.class);
                if (lItem != null) {
                    serversData.add(lItem);
                }
            }
            if(serversData.size()>0){
                handelResultData(serversData);
                // State 2 after cached data loads stops any later getData call from asking the
                // server for more.
                mRequestState = 2;
            }
        }
        // If the cache is missing, unparsable or empty, message 2 hides the loading view and shows
        // the empty box.
        if (mRequestState != 2) {
            animHandler.sendEmptyMessage(2);
        }
    }

    void getData() {
        // Runs only when idle, so taps or calls made while a request runs, or after loading has
        // finished, do nothing.
        if (mRequestState == 0) {
            mRequestState = 1;
            Map<String, String> params = new HashMap<>();
            params.put(ServerManagerConfig.DATA_PARAMS[12], mPage + "");
            ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
                @Override
                public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {

                    ServerDataBean bean = null;
                    if (aIServerDataBean instanceof ServerDataBean) {
                        bean = (ServerDataBean) aIServerDataBean;
                    }
                    if (bean != null) {
                        List<ServerDataBean.DetailListBean> serversData = bean.getDetail_list();
                        handelResultData(serversData);

                    }
                    // An empty page sets state 2 inside handelResultData, and that state is kept
                    // here. Any other success returns to 0 so the next page can be requested.
                    if (mRequestState != 2) {
                        mRequestState = 0;
                    }
                }

                @Override
                public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                    // Message 1 shows the retry prompt and makes the loading view clickable, and
                    // that click calls getData again.
                    mRequestState = 0;
                    animHandler.sendEmptyMessage(1);
                }
            });
            lServerManagerPlus.request(22, params);
        }
    }

    private void handelResultData(List<ServerDataBean.DetailListBean> serversData) {
        // A null list is ignored. An empty list ends paging, and if it is the first page the empty
        // box is shown.
        if (serversData != null) {
            if (serversData.size() > 0) {
                for (int i = 0; i < serversData.size(); i++) {
                    // Every item must have target info with a non-null image list, because both
                    // are dereferenced without checks.
                    ServerDataBean.DetailListBean.TargetInfoBean lTargetInfo = serversData.get(i).getTarget_info();
                    CoreDataBean.DataBean dataBean = new CoreDataBean.DataBean();
                    dataBean.setCtId(serversData.get(i).getCategory_id());
                    dataBean.setPackageName(lTargetInfo.getPack_name());
                    dataBean.setCategoryID(serversData.get(i).getCategory_id() + "");
                    dataBean.setAppId(serversData.get(i).getTarget_id() + "");
                    dataBean.setVersionCode(lTargetInfo.getVersion_code());
                    dataBean.setVersionName(lTargetInfo.getVersion_name());
                    dataBean.setAppName(serversData.get(i).getTitle());
                    dataBean.setDownUrl(lTargetInfo.getDown_url());
                    dataBean.setCardID("" + lTargetInfo.getCard_id());
                    dataBean.setPicShowType("" + lTargetInfo.getPic_show_type());
                    dataBean.setIcon(serversData.get(i).getThumb());
                    List<CoreDataBean.ImagesBean> imagesData = new ArrayList<>();
                    for (ServerDataBean.DetailListBean.TargetInfoBean.ImagesBean bean : lTargetInfo.getImages()) {
                        CoreDataBean.ImagesBean imgBean = new CoreDataBean.ImagesBean();
                        imgBean.setUrl(bean.getImg_url());
                        imagesData.add(imgBean);
                    }
                    dataBean.setImages(imagesData);
                    dataBean.setAppDesc(lTargetInfo.getDesc());
                    dataBean.setAlbumAges(DataFormatConvert.getAgeRange(lTargetInfo.getAlbum_ages()));
                    dataBean.setDuration(lTargetInfo.getDuration());
                    dataBean.setCateZh(lTargetInfo.getCategory_names());
                    mOldDataList.add(dataBean);
                }
                try {
                    Selector<CoreDataBean.DataBean> lSelector = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
                    // Matching is by app id. Each stored row with category 49 and down state 5
                    // gives its down state to the first loaded bean with the same app id.
                    lSelector.expr(" CATEGORY_ID =49 AND DOWN_STATE = 5");
                    List<CoreDataBean.DataBean> lStoredList = lSelector.findAll();
                    if (mOldDataList != null && lStoredList != null && mOldDataList.size() > 0) {
                        for (CoreDataBean.DataBean lStored : lStoredList) {
                            for (CoreDataBean.DataBean lLoaded : mOldDataList) {
                                if (lLoaded.getAppId().equals(lStored.getAppId())) {
                                    lLoaded.setDownState(lStored.getDownState());
                                    break;
                                }
                            }
                        }
                    }
                    // The whole accumulated list is saved, earlier pages included. If the query or
                    // the save throws, the error is only logged, and the steps below still run.
                    DBUtils.saveItem(mOldDataList);
                    animHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }

                // The raw items are appended only after conversion. The adapter shares both lists,
                // so a single notify shows them.
                mDataList.addAll(serversData);
                showAppAdpter.notifyDataSetChanged();
                animHandler.sendEmptyMessage(0);
                mPage++;

                // The cache is rewritten with the full accumulated raw list, under the same
                // session-keyed name that getLocalData reads.
                SPManager lSPManager = new SPManager("ExcellentCourse");
                Object lJson = JSON.toJSON(mDataList);
                String lSessionKey;
                if (UserManager.getInstance().getUserInfo() == null) {
                    lSessionKey = "";
                } else {
                    lSessionKey = UserManager.getInstance().getUserInfo().getSession_key();
                }
                lSPManager.edit().clear().putString("cache" + lSessionKey, lJson.toString()).apply();
                lSPManager.destroy();
            } else {
                mRequestState = 2;
                if (mPage == 1) {
                    animHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.course_btn_back) {
            finish();
        } else if (id == R.id.course_to_syllabus_view) {
            startActivity(new Intent(this,SyllabusActivity.class));
            finish();
        } else if (id == R.id.course_loading) {
            // The listener is removed before retrying so repeated taps do not start more calls. A
            // failure adds it back through message 1.
            mLoadingView.setOnClickListener(null);
            getData();
        }
    }



    /**
     * Message 0 hides the loading view and refreshes the list. Message 1 offers a retry. Message 2
     * hides the loading view and shows the empty box.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mLoadingView.setVisibility(View.GONE);
                    showAppAdpter.notifyDataSetChanged();
                    break;
                case 1:
                    InfoUtil.showRetry();
                    mLoadingView.setOnClickListener(ExcellentCourseActivity.this);
                    break;
                case 2:
                    mLoadingView.setVisibility(View.GONE);
                    mBoxViewParent.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        // Redraws the list every time the activity starts again, once the adapter exists.
        if (showAppAdpter != null) {
            showAppAdpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // State 2 blocks any further getData call. Removing queued messages keeps the handler from
        // touching views after destroy.
        mRequestState = 2;
        animHandler.removeCallbacksAndMessages(null);
        mDataList.clear();
        mOldDataList.clear();
        if (showAppAdpter != null) {
            showAppAdpter.clear();
        }

    }

    @Override
    protected void onChildrenStop() {
        super.onChildrenStop();
        Intent deleteFileService = new Intent(this, FileHandleService.class);
        // The converted list goes as a Serializable extra under "file_list", so its elements are
        // serialized with it. This happens on every stop, including stops before destroy.
        deleteFileService.putExtra("file_list", (ArrayList) mOldDataList);
        startService(deleteFileService);
    }

}
