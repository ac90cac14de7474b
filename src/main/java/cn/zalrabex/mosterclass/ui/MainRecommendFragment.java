/*
 * Shows up to five recommended items in fixed slots and opens the video screen for the tapped one.
 * The list is fetched from the server at most once per view lifetime, gated by mRequestState. A
 * fetch can be triggered by view creation, visibility changes, network-available events and taps
 * made before any list exists. A fetched list of at least 4 items replaces the local database
 * table. When offline, after a failure or with a shorter list, the slots are filled from that
 * table instead. Drawing and clicking both read mRecommendList, whose index matches the slot
 * index.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.frame.IObserver;
import cn.zalrabex.baseframe.frame.SingleManager;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.toolkit.NetworkStateManager;
import cn.zalrabex.baseframe.toolkit.NetworkStateReceiver;
import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.baseframe.utils.ImageUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.DataConfig;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.MainRecommendLocalDataStruct;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;
import com.zalrabex.kids.mode_new.ms.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainRecommendFragment extends Fragment implements View.OnClickListener, IObserver {
    public static final String TAG = MainRecommendFragment.class.getName();
    /**
     * Index i of each array holds one part of the i-th item frame; the views are looked up in
     * onCreateView.
     */
    private View[] mItemViews = new View[5];
    private ImageView[] mImageViews = new ImageView[5];
    private ImageView[] mFlagViews = new ImageView[5];
    private TextView[] mTextViews = new TextView[5];
    private ImageView[] mCountryViews = new ImageView[5];

    /**
     * Items in slot order. It is null until the database is read or a fetch succeeds, and it can
     * hold fewer than 4 items, in which case nothing is drawn from it.
     */
    private List<MainRecommendLocalDataStruct> mRecommendList;

    /**
     * requestData only starts a fetch while this is 0. It becomes 1 during a fetch, 2 after a
     * success, 0 again after a failure, and -1 once the view is destroyed.
     */
    private int mRequestState = 0; //0 未请求，1 请求中，2 请求完成

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_main_recommend, container, false);
        // A view made again after onDestroyView gets new slots, and its list is requested again.
        if (mItemViews == null) {
            mItemViews = new View[5];
            mImageViews = new ImageView[5];
            mFlagViews = new ImageView[5];
            mTextViews = new TextView[5];
            mRequestState = 0;
        }
        mItemViews[0] = lView.findViewById(R.id.main_recommend_item_0_frame);
        mItemViews[1] = lView.findViewById(R.id.main_recommend_item_1_frame);
        mItemViews[2] = lView.findViewById(R.id.main_recommend_item_2_frame);
        mItemViews[3] = lView.findViewById(R.id.main_recommend_item_3_frame);
        mItemViews[4] = lView.findViewById(R.id.main_recommend_item_4_frame);
        mImageViews[0] = (ImageView) lView.findViewById(R.id.main_recommend_item_0_iv);
        mImageViews[1] = (ImageView) lView.findViewById(R.id.main_recommend_item_1_iv);
        mImageViews[2] = (ImageView) lView.findViewById(R.id.main_recommend_item_2_iv);
        mImageViews[3] = (ImageView) lView.findViewById(R.id.main_recommend_item_3_iv);
        mImageViews[4] = (ImageView) lView.findViewById(R.id.main_recommend_item_4_iv);
        mCountryViews[0] = (ImageView) lView.findViewById(R.id.main_recommend_item_0_country_iv);
        mCountryViews[1] = (ImageView) lView.findViewById(R.id.main_recommend_item_1_country_iv);
        mCountryViews[2] = (ImageView) lView.findViewById(R.id.main_recommend_item_2_country_iv);
        mCountryViews[3] = (ImageView) lView.findViewById(R.id.main_recommend_item_3_country_iv);
        mCountryViews[4] = (ImageView) lView.findViewById(R.id.main_recommend_item_4_country_iv);
        mFlagViews[0] = (ImageView) lView.findViewById(R.id.main_recommend_item_0_flag);
        mFlagViews[1] = (ImageView) lView.findViewById(R.id.main_recommend_item_1_flag);
        mFlagViews[2] = (ImageView) lView.findViewById(R.id.main_recommend_item_2_flag);
        mFlagViews[3] = (ImageView) lView.findViewById(R.id.main_recommend_item_3_flag);
        mFlagViews[4] = (ImageView) lView.findViewById(R.id.main_recommend_item_4_flag);
        mTextViews[0] = (TextView) lView.findViewById(R.id.main_recommend_item_0_tv);
        mTextViews[1] = (TextView) lView.findViewById(R.id.main_recommend_item_1_tv);
        mTextViews[2] = (TextView) lView.findViewById(R.id.main_recommend_item_2_tv);
        mTextViews[3] = (TextView) lView.findViewById(R.id.main_recommend_item_3_tv);
        mTextViews[4] = (TextView) lView.findViewById(R.id.main_recommend_item_4_tv);

        // Every frame shares this fragment as its click listener; onClick tells them apart by
        // their position in mItemViews.
        for (View lItem : mItemViews) {
            lItem.setOnClickListener(this);
        }

        // This must come after the lookups above, because requestData returns early while
        // mImageViews[0] is still null.
        requestData();
        // Registers for network state changes so that update can retry the fetch; onDestroyView
        // removes the registration.
        NetworkStateManager.getInstance().checkGetRegister().addObserver(this);

        return lView;
    }

    @Override
    public void update(Object aObject) {
        // Only the wifi-available and mobile-available states retry; any other state is ignored,
        // and requestData still skips the fetch unless the state is 0.
        if (aObject == NetworkStateReceiver.State.DETAIL_WIFI_AVAILABLE
                || aObject == NetworkStateReceiver.State.DETAIL_MOBILE_AVAILABLE) {
            requestData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView; requestData then returns at once, because the slot
        // arrays hold only nulls.
        requestData();
    }

    private void getLocalData() {
        try {
            // Reads every cached row. On an error the previous mRecommendList is kept and the
            // error is only logged.
            mRecommendList = DBManager.getInstance().getDB().findAll(MainRecommendLocalDataStruct.class);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Fills the slots from mRecommendList. If that list holds fewer than 4 items, it reloads from
     * the database first. Nothing is drawn while fewer than 4 items are available. The request
     * state is left as it is, so showing the cache does not stop a later fetch.
     */
    private Runnable mShowDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecommendList == null || mRecommendList.size() < 4) {
                getLocalData();
            }

            if (mItemViews != null && mRecommendList != null && mRecommendList.size() >= 4) {
                for (int i = 0; i < mRecommendList.size(); i++) {
                    MainRecommendLocalDataStruct lRecommendListBean = mRecommendList.get(i);
                    // The category picks the small flag icon; any category other than the three
                    // listed gets the book icon.
                    switch (lRecommendListBean.getCategoryId()) {
                        case DataConfig.CATEGORY_PLAY:
                            mFlagViews[i].setImageResource(R.mipmap.main_recommend_item_flag_app_icon);
                            break;
                        case DataConfig.CATEGORY_LOOK:
                            mFlagViews[i].setImageResource(R.mipmap.main_recommend_item_flag_video_icon);
                            break;
                        case DataConfig.CATEGORY_MUSIC:
                            mFlagViews[i].setImageResource(R.mipmap.main_recommend_item_flag_music_icon);
                            break;
                        default:
                            mFlagViews[i].setImageResource(R.mipmap.main_recommend_item_flag_book_icon);
                            break;
                    }
                    mTextViews[i].setText(lRecommendListBean.getName());

                    int lLanguageID = lRecommendListBean.getLangId();
                    // Language ids are 1-based, so an id of 1 uses LANFID[0]. An id of 0, a
                    // negative id or an id above the array length clears the country image.
                    if (lLanguageID >= 1 && lLanguageID <= Constant.LANFID.length) {
                        mCountryViews[i].setImageResource(Constant.LANFID[lLanguageID - 1]);//对应是国旗
                    } else {
                        mCountryViews[i].setImageBitmap(null);
                    }

                    ImageUtil.load(mImageViews[i], lRecommendListBean.getImgUrl());
                }

                // A list of exactly 4 leaves the fifth slot empty, so it is hidden; a longer one shows it again.
                //隐藏第5个条目
                mItemViews[4].setVisibility(mRecommendList.size() == 4 ? View.GONE : View.VISIBLE);
            }

        }
    };

    private void requestData() {
        // Skips when the views are not there yet or are gone, or when a fetch is running, has
        // succeeded, or the view was destroyed.
        if (mImageViews == null || mImageViews[0] == null || mRequestState != 0) {
            return;
        }
        // Offline, the cache is shown right away on the calling thread and the state stays 0, so a
        // later network-available event can still fetch.
        if (NetUtil.isNetworkNotConnected()) {
            mShowDataRunnable.run();
            return;
        }
        // Set before the request so that calls arriving while it runs return early.
        mRequestState = 1;

        ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean aServerDataBean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    aServerDataBean = (ServerDataBean) aIServerDataBean;
                }

                // A missing data bean or a missing list leaves the slots as they are, yet the
                // state below still becomes 2, so no further fetch is made for this view.
                if (aServerDataBean != null && aServerDataBean.getRecommend_list() != null) {
                    List<ServerDataBean.RecommendListBean> lServerRecommendList = aServerDataBean.getRecommend_list();
                    List<MainRecommendLocalDataStruct> lRecommendList = new ArrayList<MainRecommendLocalDataStruct>();

                    // With fewer than 4 server items, lRecommendList stays empty and the table is
                    // untouched. For example, 3 items give an empty list, the runnable sees size
                    // 0, and it reloads the cached rows.
                    if (!ArrayUtil.isEmpty(lServerRecommendList) && lServerRecommendList.size() >= 4) {
                        for (ServerDataBean.RecommendListBean lItem : lServerRecommendList) {
                            // The thumbnail url is kept as the sub image and the video url as the
                            // download url; onClick passes both to the video screen. Target type
                            // and id are stored as strings.
                            MainRecommendLocalDataStruct lData = new MainRecommendLocalDataStruct();
                            lData.setServerId(lItem.getId());
                            lData.setCategoryId(lItem.getCategory_id());
                            lData.setName(lItem.getName());
                            lData.setLangId(lItem.getLang_id());
                            lData.setImgUrl(lItem.getImg_url());
                            lData.setSubImgUrl(lItem.getThumb_url());
                            lData.setDownUrl(lItem.getVideo_url());
                            lData.setTag(String.valueOf(lItem.getTarget_type()));
                            lData.setTagId(String.valueOf(lItem.getTarget_id()));
                            lRecommendList.add(lData);
                        }

                        try {
                            // The whole table is cleared before saving, so it holds only the
                            // latest list. If either step throws, the error is logged and the new
                            // list is still shown from memory.
                            DBManager.getInstance().getDB().delete(MainRecommendLocalDataStruct.class);
                            DBManager.getInstance().getDB().saveOrUpdate(lRecommendList);
                        } catch (Exception e) {
                            LogUtil.e(TAG, e);
                        }
                    }
                    //赋值，显示
                    mRecommendList = lRecommendList;
                    // On success, drawing is posted through the shared handler, whereas the
                    // failure path runs the runnable directly inside the callback.
                    SingleManager.POST_DELAYED_HANDLER.post(mShowDataRunnable);
                }

                mRequestState = 2;
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // Resetting to 0 lets the next trigger try again; the cached list is shown in the
                // meantime.
                mRequestState = 0; //0 未请求，1 请求中，2 请求完成
                mShowDataRunnable.run();
            }
        });
        lServerManagerPlus.request(17, null);
    }

    @Override
    public void onClick(View v) {
        // Before any list is loaded, a tap starts a fetch instead of opening anything.
        if (mRecommendList != null) {
            // The clicked frame's position in mItemViews is the index into mRecommendList. A slot
            // past the list's end opens nothing.
            int lIndex = Arrays.asList(mItemViews).indexOf(v);
            if (lIndex >= 0 && lIndex < mRecommendList.size()) {
                // Outside BaseMainActivity the item always opens; inside it, the item opens only
                // when checkToShop returns true.
                if (!(getActivity() instanceof BaseMainActivity) || ((BaseMainActivity) getActivity()).checkToShop()) {
                    Intent lIntent = new Intent(getContext(), MonsterVideoActivity.class);
                    lIntent.putExtra("imgUrl", mRecommendList.get(lIndex).getSubImgUrl());
                    lIntent.putExtra("videoUrl", mRecommendList.get(lIndex).getDownUrl());
                    // Category id and language id are ints, turned into strings by concatenation
                    // because MonsterVideoActivity reads all these extras with getStringExtra.
                    lIntent.putExtra("CategoryId", "" + mRecommendList.get(lIndex).getCategoryId());
                    lIntent.putExtra("TargetType", mRecommendList.get(lIndex).getTag());
                    lIntent.putExtra("TargetId", mRecommendList.get(lIndex).getTagId());
                    lIntent.putExtra("ItemLangId", "" + mRecommendList.get(lIndex).getLangId());
                    getContext().startActivity(lIntent);
                    LogUtil.i(TAG, lIndex + "：" + mRecommendList.get(lIndex));

                    //统计
                    switch (lIndex) {
                        case 0:
                            StaticsProxy.onEventForGoogle("主页一屏", "每日推荐0");
                            StaticsProxy.onEventForSinoAndUmeng("01_04");
                            break;
                        case 1:
                            StaticsProxy.onEventForGoogle("主页一屏", "每日推荐1");
                            StaticsProxy.onEventForSinoAndUmeng("01_05");
                            break;
                        case 2:
                            StaticsProxy.onEventForGoogle("主页一屏", "每日推荐2");
                            StaticsProxy.onEventForSinoAndUmeng("01_06");
                            break;
                        case 3:
                            StaticsProxy.onEventForGoogle("主页一屏", "每日推荐3");
                            StaticsProxy.onEventForSinoAndUmeng("01_07");
                            break;
                        case 4:
                            StaticsProxy.onEventForGoogle("主页一屏", "每日推荐4");
                            StaticsProxy.onEventForSinoAndUmeng("01_08");
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        // With -1, every later requestData call returns early until onCreateView makes the views
        // again.
        mRequestState = -1; //0 未请求，1 请求中，-1 不可请求
        // Nulling the arrays makes the runnable skip drawing for this view, and tells onCreateView
        // to allocate new slot arrays.
        mItemViews = null;
        mImageViews = null;
        mFlagViews = null;
        mTextViews = null;

        // Matches the registration in onCreateView, so update is no longer called for a view that
        // is gone.
        NetworkStateManager.getInstance().checkGetRegister().removeObserver(this);
        super.onDestroyView();
    }
}
