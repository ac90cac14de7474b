/*
 * Shows a looping pager of cards for one or more category lists and opens a detail screen for the
 * card the user taps. requestData starts one load per ID in mCardListIDs, from the server when a
 * network is available and from the local database otherwise. Each load stores its list in
 * mCardListMap, marks its slot in mCardListIDsState, and posts to mHandler once getDataState
 * allows. The handler then builds the pager through showViewData or shows the no-network view,
 * whose tap hides it and reloads. gotoActivity prepares a store intent that toBuy launches when
 * the opened screen returns TO_STORE_BUY_CODE.
 */
package com.zalrabex.kids.mode_new.ms.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.data.SPManager;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.db.DBUtilsT;
import cn.zalrabex.db.DataFormatConvert;
import cn.zalrabex.db.DetailListRootData;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.adapter.ChildPageTransformer;
import com.zalrabex.kids.mode_new.ms.core.adapter.ChildPagerAdapter;
import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingActivity;
import com.zalrabex.kids.mode_new.ms.function.game.GameActivity;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;
import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

import pl.droidsonroids.gif.GifImageView;

public class ChildActivity extends BaseFragmentActivity implements View.OnClickListener, ChildPagerAdapter.IOnItemClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = ChildActivity.class.getName();

    /**
     * Message codes for mHandler: the first builds the pager from loaded data, the second shows
     * the no-network view; any other code goes to handleOtherMsg.
     */
    protected static final int MSG_WHAT_REFRESH_VIEW = 0;
    protected static final int MSG_WHAT_NET_ERROR = 1;

    public static final int TO_STORE_BUY_CODE = 5;
    /**
     * Touch tolerance in pixels; initEvent replaces this default with a dimension resource. An up
     * event within this distance of the down point on both axes counts as a tap in onTouchEvent.
     */
    private float mMaxOffset = 3f;
    private int mPageDownX;
    private int mPageDownY;
    private ViewGroup mRootView;

    protected View mBackView;
    protected ViewPager mViewPager;
    private View mNoNetView;
    protected GifImageView mLoadingGifView;
    private String mDetailListID;
    private Intent mBuyIntent;

    protected ChildPagerAdapter mPagerAdapter;
    protected Map<String, List<ChildLocalDataStruct>> mCardListMap;
    protected String[] mCardListIDs;
    /**
     * Runs parallel to mCardListIDs, with each slot located by indexOf on the ID string: 0 means
     * pending, 1 loaded, -1 failed.
     */
    protected int[] mCardListIDsState;
    protected String mDefaultCardListID;
    protected int mPosition;
    /**
     * Stays false until the first onPageSelected after each onChildrenStart, so the initial page
     * selection plays no sound.
     */
    private boolean mFistStart;

    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message aMsg) {

            super.handleMessage(aMsg);
            switch (aMsg.what) {
                case MSG_WHAT_REFRESH_VIEW:
                    // Skips building the pager when the activity is already closing, since a load
                    // can finish after finish() was called.
                    if (!isFinishing()) {
                        showViewData();
                    }
                    break;
                case MSG_WHAT_NET_ERROR:
                    mNoNetView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // handleOtherMsg does nothing here; subclasses can override it to handle their
                    // own message codes.
                    handleOtherMsg(aMsg);
                    break;
            }
        }
    };

    protected void handleOtherMsg(Message aMsg) {
    }

    /**
     * Returns 0 while some list is still loading, 1 when all lists loaded, -1 otherwise.
     */
    protected int getDataState() {
        int lState = 0;
        int lItemState;
        int i = 0;

        if (mCardListIDsState != null) {
            for (; i < mCardListIDsState.length; i++) {
                lItemState = mCardListIDsState[i];
                if (lItemState == 0) {
                    return 0;
                } else if (lItemState > 0) {
                    lState++;
                }
            }
        }

        // Example: states {1, -1} give lState 1, which is below the length 2, so the result is -1.
        // A null state array also gives -1.
        if (mCardListIDsState != null && lState >= mCardListIDsState.length) {
            lState = 1;
        } else {
            lState = -1;
        }
        return lState;
    }

    protected void showViewData() {
        mLoadingGifView.setVisibility(View.GONE);

        // lIndex counts cards across all lists in mCardListIDs order, so for lists [a, b, c] and
        // [d, e], a match on d gives 3. A matching card is also opened at once through
        // gotoActivity.
        int lPos = 0;
        if (!TextUtils.isEmpty(mDetailListID)) {
            int lIndex = 0;
            outer:
            for (String lKey : mCardListIDs) {
                List<ChildLocalDataStruct> lList = mCardListMap.get(lKey);
                if (lList != null) {
                    for (ChildLocalDataStruct lItem : lList) {
                        if (TextUtils.equals(lItem.getServerId() + "", mDetailListID)) {
                            lPos = lIndex;
                            gotoActivity(lItem);
                            break outer;
                        } else {
                            lIndex++;
                        }
                    }
                }
            }
        }

        // If there was no match, or the match was the very first card, the start position comes
        // from ArrayUtil using the default list's index in mCardListIDs.
        if (lPos == 0) {
            lPos = ArrayUtil.getMapStartChildSize(mCardListMap, Arrays.asList(mCardListIDs).indexOf(mDefaultCardListID), mCardListIDs);
        }
        mPagerAdapter.setCardListMap(mCardListIDs, mCardListMap);
        // start far into the looping pager so it can be scrolled both ways
        setCurrentItem(ArrayUtil.getMapChildSize(mCardListMap) * 1000 + lPos);
    }

    protected void setCurrentItem(int aItemIndex) {
        // Removes child 0 of the pager's parent and later re-adds the pager at that index, so the
        // pager must be that first child. Setting the adapter while it is detached rebuilds its
        // pages.
        mRootView.removeViewAt(0);

        mViewPager.setAdapter(mPagerAdapter);
        // A negative index leaves the pager on whatever page the adapter starts on.
        if (aItemIndex >= 0) {
            mViewPager.setCurrentItem(aItemIndex, false);
        }

        mRootView.addView(mViewPager, 0);
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_child;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        // Without a default list ID the activity ends before any view is looked up, and the return
        // leaves every later field unset.
        mDefaultCardListID = initDefaultCardListID();
        if (TextUtils.isEmpty(mDefaultCardListID)) {
            stopFlow();
            finish();
            return;
        }
        mBackView = findViewById(R.id.child_back);
        mLoadingGifView = (GifImageView) findViewById(R.id.child_progressBar);
        mViewPager = (ViewPager) findViewById(R.id.vp_list);
        mRootView = (ViewGroup) mViewPager.getParent();
        mNoNetView = findViewById(R.id.child_no_net_connect_info_rl);

        // The "data" extra is the server ID of a card that showViewData should open directly once
        // the lists have loaded.
        mDetailListID = getIntent().getStringExtra("data");
        mCardListMap = new HashMap<>();
        mCardListIDs = initCardListIDs();
        // A new int array is zero-filled, so every list starts in the pending state that
        // getDataState reports as 0.
        mCardListIDsState = new int[mCardListIDs.length];

        // The loading animation depends on the default list ID; any ID not listed gets lloading4.
        switch (mDefaultCardListID) {
            case "50":
                mLoadingGifView.setImageResource(R.mipmap.lloading2);
                break;
            case "62":
                mLoadingGifView.setImageResource(R.mipmap.lloading1);
                break;
            case "51":
                mLoadingGifView.setImageResource(R.mipmap.lloading3);
                break;
            default:
                mLoadingGifView.setImageResource(R.mipmap.lloading4);
                break;
        }
    }

    /**
     * Reads the shared category from StaticObj, which gotoActivity overwrites with the category of
     * each card it opens.
     */
    protected String initDefaultCardListID() {
        return StaticObj.getCategory_id();
    }

    /**
     * Uses the default list alone; onChildrenStart reloads only when this array has exactly one
     * entry.
     */
    protected String[] initCardListIDs() {
        return new String[]{mDefaultCardListID};
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBackView.setOnClickListener(this);
        mNoNetView.setOnClickListener(this);
        mMaxOffset = getResources().getDimension(R.dimen.sw360_3dp);
        mPagerAdapter = createChildPagerAdapter();
        mPagerAdapter.setOnItemClickListener(this);
        // Keeps six pages on each side of the current one alive, so cards next to the visible one
        // stay built while the pager scrolls.
        mViewPager.setOffscreenPageLimit(6);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setPageTransformer(true, new ChildPageTransformer());
    }

    protected ChildPagerAdapter createChildPagerAdapter() {
        return new ChildPagerAdapter(this, mCardListIDs, mCardListMap);
    }

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();
        requestData();
    }

    /**
     * The data source is chosen once for all lists, and every ID in mCardListIDs gets a load call.
     */
    protected void requestData() {
        if (HttpUtil.isNetworkAvailable()) {
            for (final String lChildListID : mCardListIDs) {
                getNetCardList(lChildListID);
            }
        } else {
            for (final String lChildListID : mCardListIDs) {
                getNativeData(lChildListID);
            }
        }
    }

    private void getNetCardList(final String aCategoryID) {
        // parseInt throws on a non-numeric ID. The category goes through int and back to a string
        // for the map key and the state lookup.
        final int lCategoryID = Integer.parseInt(aCategoryID);
        Map<String, String> lParams = new HashMap<>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[6], lCategoryID + "");
        lParams.put(ServerManagerConfig.DATA_PARAMS[30], AppUtils.getAge() + "");
        lParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
        ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }
                LogUtil.i(TAG, "--->>>> onSuccess aServerDataBean = " + aServerDataBean);
                // A missing bean or a null subcategory list is handled the same way as a failed
                // request.
                if (aServerDataBean != null && aServerDataBean.getSubcate_list() != null) {
                    List<ServerDataBean.SubcateListBean> lServerChildList = aServerDataBean.getSubcate_list();
                    List<ChildLocalDataStruct> lChildList = DataFormatConvert.serverSubCateListToLocalDataStruct(lServerChildList);
                    mCardListMap.put(lCategoryID + "", lChildList);
                    // The list is saved before the download card is inserted at index 0.
                    // getNativeData adds that card again after reading from the database.
                    DBUtilsT.saveChildListData(lChildList);
                    ChildLocalDataStruct lDownloadCard = makeMyDownload(lCategoryID);
                    if (lDownloadCard != null) {
                        lChildList.add(0, lDownloadCard);
                    }
                    mCardListIDsState[Arrays.asList(mCardListIDs).indexOf(lCategoryID + "")] = 1;
                    // A refresh is posted only when every list has loaded; while any list is still
                    // pending, nothing is sent.
                    if (getDataState() > 0) {
                        mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_VIEW);
                    }
                } else {
                    mCardListIDsState[Arrays.asList(mCardListIDs).indexOf(lCategoryID + "")] = -1;
                    if (getDataState() < 0) {
                        mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                    }
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // A failed request marks this list as failed, and the error view is posted only
                // once no list is still pending.
                mCardListIDsState[Arrays.asList(mCardListIDs).indexOf(lCategoryID + "")] = -1;
                if (getDataState() < 0) {
                    mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
                }
            }
        });

        lServerManagerPlus.request(26, lParams);
    }

    private void getNativeData(final String aCategoryID) {
        int lCategoryID = Integer.parseInt(aCategoryID);
        // Reads the cached list for this category from the local database. A null or empty result
        // marks the list as failed below.
        List<ChildLocalDataStruct> lChildList = DBUtilsT.findChildListData(lCategoryID + "");
        boolean lEmptyList = ArrayUtil.isEmpty(lChildList);
        if (!lEmptyList) {
            mCardListMap.put(lCategoryID + "", lChildList);
            ChildLocalDataStruct lCard = makeMyDownload(lCategoryID);
            if (lCard != null) {
                lChildList.add(0, lCard);
            }
        }
        mCardListIDsState[Arrays.asList(mCardListIDs).indexOf(lCategoryID + "")] = lEmptyList ? -1 : 1;
        if (lEmptyList) {
            if (getDataState() < 0) {
                mHandler.sendEmptyMessage(MSG_WHAT_NET_ERROR);
            }
        } else {
            if (getDataState() > 0) {
                mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_VIEW);
            }
        }
    }

    /**
     * For category 50, a card is made only if the saved flag is nonzero or hasDownloadVideo finds
     * a finished download. Once one is found, the flag is set to 1, so later calls skip the
     * database check. Every other category always gets the card. Its server ID 0 lets
     * onResumeHandleVideo detect it, and free = 1 makes prepareBuy clear mBuyIntent.
     */
    private ChildLocalDataStruct makeMyDownload(int aCategoryID) {
        if (50 == aCategoryID) {
            SPManager lSpManager = new SPManager();
            if (lSpManager.getInt("video_download_state") == 0) {
                if (!hasDownloadVideo()) {
                    // The preferences helper is destroyed on both exit paths before the method
                    // returns.
                    lSpManager.destroy();
                    return null;
                }
            }
            lSpManager.applyInt("video_download_state", 1);
            lSpManager.destroy();
        }
        ChildLocalDataStruct lData = new ChildLocalDataStruct();
        lData.setName(getString(R.string.mydown));
        lData.setCategoryId(aCategoryID);
        lData.setServerId(0);
        lData.setDesc("");
        lData.setFree(1);
        return lData;
    }

    private boolean hasDownloadVideo() {
        try {
            // Selects category-50 rows whose DOWN_STATE is 5 and converts them to data beans. It
            // returns true at the first bean whose file GetDownloadCommand reports as downloaded.
            // Any exception is logged and the result is false.
            Selector<DetailListRootData> lSelector = DBManager.getInstance().getDB().selector(DetailListRootData.class);
            lSelector.where("CATEGORY_ID", "=", "50").and("DOWN_STATE", "=", 5);
            List<DetailListRootData> lDetailListRootDataList = lSelector.findAll();
            List<CoreDataBean.DataBean> ldb = null;
            if (lDetailListRootDataList != null) {
                ldb = DataFormatConvert.toCartoonDataList(DataFormatConvert.toDetailDataBean(lDetailListRootDataList));
            }
            if (ldb != null) {
                for (CoreDataBean.DataBean data : ldb) {
                    File lSaveDir = new File(data.getSaveDir());
                    GetDownloadCommand lDownloadCommand = new GetDownloadCommand(data.getDownUrl(), lSaveDir, 1, null, null);
                    if (lDownloadCommand.isDownloaded()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every selection after the first one since onChildrenStart plays a sound; the first one
        // only sets the flag.
        if (mFistStart) {
            MusicUtils.getMusicUtils().playSound(R.raw.objective_bar_filling);
        } else {
            this.mFistStart = true;
        }
        this.mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemClick(View view) {
        // An Integer tag on the tapped view overrides mPosition, so a tap on a card that is not
        // the selected page still opens that card.
        if (view.getTag() != null && view.getTag() instanceof Integer) {
            mPosition = (int) view.getTag();
        }
        // The pager loops, so the position is reduced modulo the total card count. Example: 10
        // cards and position 10003 give card 3.
        int lPos = mPosition % ArrayUtil.getMapChildSize(mCardListMap);
        gotoActivity(ArrayUtil.getMapChild(mCardListMap, lPos, mCardListIDs));
    }


    @Override
    public void onClick(View v) {
        int lId = v.getId();
        if (lId == R.id.child_back) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            finish();
        } else if (lId == R.id.child_no_net_connect_info_rl) {
            // Hides the error view and starts a fresh load of every list.
            mNoNetView.setVisibility(View.GONE);
            requestData();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null) {
            return super.onTouchEvent(event);
        }
        int lX = (int) event.getX();
        int lY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPageDownX = lX;
                mPageDownY = lY;
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a tolerance of 3 px, a down at (100, 200) and an up at (101, 201)
                // is a tap. A tap left of the pager's left edge goes back one page; any other tap
                // goes forward one.
                if (Math.abs(mPageDownX - lX) < mMaxOffset && Math.abs(mPageDownY - lY) < mMaxOffset) {
                    if (lX < mViewPager.getX()) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    } else {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                }
                break;
        }
        // The event is also passed to the pager so it can track drags that reach the activity.
        // Exceptions the pager throws here are logged, not rethrown.
        try {
            mViewPager.onTouchEvent(event);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        onResumeHandleVideo();
        String lPageType = "";
        // The page-type label is chosen by the default list ID; other IDs leave it empty, so only
        // the suffix is reported.
        switch (mDefaultCardListID) {
            case "50":
                lPageType = "一起看";
                break;
            case "49":
                lPageType = "一起玩";
                break;
            case "62":
                lPageType = "讲故事";
                break;
            case "51":
                lPageType = "一起听";
                break;
        }
        StaticsProxy.onScreenForGoogle(lPageType + "二级界面");
    }

    protected void gotoActivity(ChildLocalDataStruct aDataBean) {
        Intent intent = null;
        // Category IDs 49, 50, 62 and 51 each map to a screen. The screens for 50 and 51 come from
        // the app's config adapter, and 51 also receives the card's image URL.
        if (aDataBean.getCategoryId() == 49) {
            intent = new Intent(this, GameActivity.class);
        } else if (aDataBean.getCategoryId() == 50) {
            intent = new Intent(this, App.getInstance().getConfigAdapter().getLookActivity());
        } else if (aDataBean.getCategoryId() == 62) {
            intent = new Intent(this, PaintingActivity.class);
        } else if (aDataBean.getCategoryId() == 51) {
            intent = new Intent(this, App.getInstance().getConfigAdapter().getMusicActivity());
            intent.putExtra("SMALL_ICON_URL", aDataBean.getImgUrl());
        }

        // The buy intent and the shared card and category are stored before launch.
        // onChildrenActivityResult relies on the intent, and onChildrenStart compares the stored
        // category to decide whether to reload.
        prepareBuy(aDataBean);
        StaticObj.setCurCard(aDataBean);
        StaticObj.setCategory_id(aDataBean.getCategoryId() + "");
        startActivityForResult(intent, 0);
    }

    /**
     * Adds the "my downloads" card to the video list if it is not there yet.
     */
    private void onResumeHandleVideo() {
        // Applies only when the screen's default list is category 50.
        if (TextUtils.equals(String.valueOf(50), mDefaultCardListID)) {
            List<ChildLocalDataStruct> lChildLocalDataStructs = mCardListMap.get(String.valueOf(50));
            if (!ArrayUtil.isEmpty(lChildLocalDataStructs)) {
                for (ChildLocalDataStruct lChildLocalDataStruct : lChildLocalDataStructs) {
                    // A card with server ID 0 is the download card, so one is already in the list
                    // and nothing changes.
                    if (lChildLocalDataStruct.getServerId() == 0) {
                        return;
                    }
                }
                {
                    ChildLocalDataStruct lDownloadCard = makeMyDownload(50);
                    if (lDownloadCard != null) {
                        lChildLocalDataStructs.add(0, lDownloadCard);
                        // The pager is rebuilt at the loop offset with no extra position, because
                        // inserting the card shifts every index by one.
                        setCurrentItem(ArrayUtil.getMapChildSize(mCardListMap) * 1000);
                    }
                }
            }
        }
    }

    protected void prepareBuy(ChildLocalDataStruct aDataBean) {
        // Only a paid card (free == 0) builds the store intent, and only when API.API2 is
        // non-empty; otherwise the intent is cleared so toBuy does nothing. TargetType is "1" for
        // category 49 and "3" for any other.
        if (aDataBean.getFree() == 0 && !TextUtils.isEmpty(API.API2)) {
            mBuyIntent = new Intent(this, H5StoreActivity.class);
            mBuyIntent.putExtra("CategoryId", aDataBean.getCategoryId() + "");
            mBuyIntent.putExtra("TargetType", aDataBean.getCategoryId() == 49 ? "1" : "3");
            mBuyIntent.putExtra("TargetId", aDataBean.getServerId() + "");
            mBuyIntent.putExtra("ItemLangId", aDataBean.getLangId() + "");
            mBuyIntent.putExtra("BuyReturn", 1);
        } else {
            mBuyIntent = null;
        }
    }

    /**
     * Opens the store and closes this screen; without a prepared intent it does nothing.
     */
    protected void toBuy() {
        if (mBuyIntent != null) {
            startActivity(mBuyIntent);
            finish();
        }
    }

    /**
     * Subclasses can override this; here it behaves exactly like toBuy.
     */
    protected void toBuyOnReLogin() {
        toBuy();
    }

    @Override
    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
        super.onChildrenActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only the result code decides whether the store opens.
        if (resultCode == TO_STORE_BUY_CODE) {
            toBuy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The ID is stored only after views exist and takes effect the next time showViewData
        // runs.
        if (mViewPager != null) {
            mDetailListID = intent.getStringExtra("data");
        }
    }

    @Override
    protected void onChildrenStart() {
        super.onChildrenStart();
        mFistStart = false;
        // A screen with a single list reloads when the shared category has changed since the last
        // load, for example after gotoActivity set a different category. Its state goes back to
        // pending first, so getDataState waits for the new result.
        if (mCardListIDs.length == 1 && !TextUtils.equals(mDefaultCardListID, initDefaultCardListID())) {
            mDefaultCardListID = initDefaultCardListID();
            mCardListIDs[0] = mDefaultCardListID;
            mCardListIDsState[0] = 0;
            requestData();
        }
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        // Pending refresh or error messages are dropped so the handler cannot touch views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        mViewPager.setAdapter(null);
        mBuyIntent = null;
    }
}
