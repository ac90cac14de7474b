/*
 * A settings screen that lists content for four category tabs in a four-column grid. Picking a tab
 * clears the shown list, stamps mRequestTime, drops pending handler messages, then either reads
 * downloaded entries from the local database (getNativeData) or asks the server for the category
 * list (getNetCardList). Both paths post a message to the handler, which builds the matching
 * adapter on the handler's thread and dismisses the progress dialog. Server callbacks are ignored
 * unless they carry the current mRequestTime. A package-removed receiver, live from onCreateView
 * to onDestroyView, deletes the files and rows of the item held in StaticObj.dataIng; mContext
 * comes from onAttach, which runs before onCreateView.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.DataConfig;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.set.adapter.ContextAdapter;
import com.zalrabex.kids.mode_new.ms.set.adapter.ContextGameAdapter;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;

public class ContextFragment extends Fragment {
    public static final String TAG = ContextFragment.class.getName();
    private RecyclerView rv_list;
    private TextView iv_down;
    private List<ServerDataBean.SubcateListBean> mDataList;
    private Context mContext;
    private List<CoreDataBean.DataBean> mGameDataList;
    private ContextAdapter ca;
    private ContextGameAdapter cga;
    private View mNoNetView;
    private AppUninstallReceiver receiver;

    /**
     * Stamp of the latest tab switch, sent as the request extra. The callbacks compare it with ==
     * on Object and Long, which is an identity test: a result counts only if it carries the very
     * Long object now in this field, and each switch boxes a new one.
     */
    private Long mRequestTime = 0L;
    /**
     * Message codes: 0 means the server list is in mDataList, 1 means the local game list is in
     * mGameDataList, and 2 means the server request failed. The no-argument Handler binds to the
     * thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://网络列表请求成功
                    try {
                        // A fresh adapter is built on each result instead of refilling the old
                        // one; any exception leaves the previous adapter in place.
                        ca = new ContextAdapter(mContext, mDataList);
                        rv_list.setAdapter(ca);
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        // Drops entries whose app is no longer on the device before the notice is
                        // chosen and the adapter gets the list.
                        filterUnInstallApk();
                        // iv_down is the empty notice, shown only when no downloaded game is still
                        // installed after filtering.
                        if (null == mGameDataList || mGameDataList.size() == 0) {
                            iv_down.setVisibility(View.VISIBLE);
                        } else {
                            iv_down.setVisibility(View.GONE);
                        }
                        cga = new ContextGameAdapter(mContext, mGameDataList);
                        rv_list.setAdapter(cga);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    InfoUtil.showRetry();
                    break;
            }
            // Runs after every message code, including codes not handled above.
            DialogUtils.dismissProgressDialog();
        }
    };

    /**
     * 过滤掉未安装的apk
     */
    private void filterUnInstallApk() {
        // Removes through the iterator so the list can shrink while it is walked. The list must be
        // non-null; getNativeData always assigns a new list before it sends message 1.
        for (Iterator<CoreDataBean.DataBean> iterator = mGameDataList.iterator(); iterator.hasNext(); ) {
            CoreDataBean.DataBean data = iterator.next();
            if (!data.isExistDevice()) {
                iterator.remove();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout params from the container are not
        // applied to the root.
        final View view = inflater.inflate(R.layout.fragment_context, null);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        RadioGroup rg_btn = (RadioGroup) view.findViewById(R.id.rg_btn);
        iv_down = (TextView) view.findViewById(R.id.iv_down);
        mNoNetView = view.findViewById(R.id.set_connect_no_net);
        // Uses mContext, which is only set once onAttach has run.
        rv_list.setLayoutManager(new GridLayoutManager(mContext, 4));
        rg_btn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Stays -1 for an unknown button id, in which case the switch does nothing at all.
                int lCategoryId = -1;
                // Each branch maps its button to a category id and logs the same tap to three
                // analytics channels.
                if (checkedId == R.id.rb_1) {
                    lCategoryId = DataConfig.CATEGORY_PLAY;
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.内容管理_一起玩);
                    StaticsProxy.onEventForGoogle("设置内容管理", "一起玩");
                    StaticsProxy.onEventForSinoAndUmeng("04_02_02");
                } else if (checkedId == R.id.rb_2) {
                    lCategoryId = DataConfig.CATEGORY_LOOK;
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.内容管理_一起看);
                    StaticsProxy.onEventForGoogle("设置内容管理", "一起看");
                    StaticsProxy.onEventForSinoAndUmeng("04_02_03");
                } else if (checkedId == R.id.rb_3) {
                    lCategoryId = DataConfig.CATEGORY_BOOK;
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.内容管理_讲故事);
                    StaticsProxy.onEventForGoogle("设置内容管理", "讲故事");
                    StaticsProxy.onEventForSinoAndUmeng("04_02_01");
                } else if (checkedId == R.id.rb_4) {
                    lCategoryId = DataConfig.CATEGORY_MUSIC;
                    HttpUtil.getUtils().equeStatistics(Constant.StaticType.内容管理_一起听);
                    StaticsProxy.onEventForGoogle("设置内容管理", "一起听");
                    StaticsProxy.onEventForSinoAndUmeng("04_02_04");
                }
                if (-1 != lCategoryId) {
                    //点击切换时先将目前列表清空
                    if (rv_list!=null){
                        RecyclerView.Adapter adapter = rv_list.getAdapter();
                        // Empties the lists the current adapter was built from and notifies it, so
                        // the old tab's items disappear before the new data arrives.
                        if ((adapter instanceof ContextAdapter)||(adapter instanceof ContextGameAdapter)){
                            if (adapter.getItemCount()>0){
                                if (mDataList!=null){
                                    mDataList.clear();
                                }
                                if (mGameDataList!=null){
                                    mGameDataList.clear();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    iv_down.setVisibility(View.GONE);
                    mNoNetView.setVisibility(View.GONE);
                    // Stored as a string; getNetCardList reads it back as a request parameter.
                    StaticObj.setCategory_id("" + lCategoryId);
                    mRequestTime = System.currentTimeMillis();
                    // Drops any result already queued for the previous tab, so it cannot replace
                    // the new tab's list.
                    handler.removeCallbacksAndMessages(null);
                    // The play category is read from the local database, and every other category
                    // comes from the server.
                    if (lCategoryId == DataConfig.CATEGORY_PLAY) {
                        getNativeData();
                    } else {
                        getNetCardList();
                    }
                }
            }
        });
        // Checking rb_1 after the listener is set fires onCheckedChanged, so the play list loads
        // as soon as the view is created.
        rg_btn.check(R.id.rb_1);
        // A tap on the empty area of the page clears the mark in whichever adapter is active.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter the list shows takes its mark off.
                if (ca != null && rv_list.getAdapter() == ca) {
                    ca.refish();
                } else if (cga != null) {
                    cga.refish();
                }
            }
        });

        //广播接收者
        receiver = new AppUninstallReceiver();
        //过滤--筛选
        IntentFilter filter = new IntentFilter();
        //什么动作或何种什么指令
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        //系统自己的东西，安装的应用程序的程序包管理 专门用来管理和记录安装的应用
        filter.addDataScheme("package");
        // Each onCreateView registers a new receiver on the attach context; the unregister in
        // onDestroyView is what balances it.
        mContext.registerReceiver(receiver, filter);
        return view;
    }

    private void getNetCardList() {
        // With no network the no-net view is shown and no request is sent.
        if (NetUtil.isNetworkNotConnected()) {
            InfoUtil.showNoNet();
            mNoNetView.setVisibility(View.VISIBLE);
        } else {
            mNoNetView.setVisibility(View.GONE);
            // Keys come from fixed indices into DATA_PARAMS; the values are the stored category
            // id, the child's age and a constant "1".
            Map<String, String> lParams = new HashMap<>();
            lParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
            lParams.put(ServerManagerConfig.DATA_PARAMS[30], "" + AppUtils.getAge());
            lParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
            ServerManagerPlus lServerManagerPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
                @Override
                public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                    if (aObjects != null && aObjects.length == 1 && aObjects[0] == mRequestTime) {//只处理最近一次请求的结果
                        ServerDataBean aServerDataBean = null;
                        if (aIServerDataBean instanceof ServerDataBean) {
                            aServerDataBean = (ServerDataBean) aIServerDataBean;
                        }
                        LogUtil.i(TAG, "--->>>> onSuccess aServerDataBean = " + aServerDataBean);
                        if (aServerDataBean != null && aServerDataBean.getSubcate_list() != null) {
                            mDataList = aServerDataBean.getSubcate_list();
                            // The break stops at the first entry with id -1, so only that one
                            // entry is removed.
                            for (Iterator<ServerDataBean.SubcateListBean> ic = mDataList.iterator(); ic.hasNext(); ) {
                            	ServerDataBean.SubcateListBean bead = ic.next();
                            	if (-1 == bead.getId()) {
									ic.remove();
									break;
								}
                            }
                            // A message is posted only when a list came back; an empty or mistyped
                            // response posts nothing.
                            handler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                    if (aObjects != null && aObjects.length == 1 && aObjects[0] == mRequestTime) {//只处理最近一次请求的结果
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            // mRequestTime is the extra that onSuccess and onFail compare against.
            lServerManagerPlus.request(26, lParams, mRequestTime);
        }

    }

    /**
     * 获取数据
     */
    private void getNativeData() {
        try {

            /**
             * 取下载成功的数据
             */
            Selector<CoreDataBean.DownData> lSelectorDD = DBManager.getInstance().getDB().selector(CoreDataBean.DownData.class);
            // Reads only DownData rows that have these fixed CATEGORY_ID and DOWN_STATE values.
            lSelectorDD.expr(" CATEGORY_ID =49 AND DOWN_STATE = 4");
            List<CoreDataBean.DownData> ldd = lSelectorDD.findAll();


            /**
             * 取改分类所有数据
             */
            Selector<CoreDataBean.DataBean> lSelectorDB = DBManager.getInstance().getDB().selector(CoreDataBean.DataBean.class);
            lSelectorDB.expr(" CATEGORY_ID =49");
            List<CoreDataBean.DataBean> ldb = lSelectorDB.findAll();

            /**
             * 下载成功的数据进行筛选
             */
            mGameDataList = new ArrayList<>();
            if (ldd != null) {
                for (CoreDataBean.DownData dd : ldd) {
                    if (ldb != null) {
                        for (CoreDataBean.DataBean db : ldb) {
                            if (dd.getAppId().equals(db.getAppId())) {
                                db.setDd(dd);
                                mGameDataList.add(db);
                                break;
                            }
                        }
                    }

                }
            }
            // Entries that are no longer installed are removed later, in the handler's case 1, not
            // here.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * An inner class, so it can reach mGameDataList and cga of the fragment that registered it.
     */
    public class AppUninstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // StaticObj.dataIng marks the item being uninstalled; only the removal of its own
                // package cleans up that item. The field is then cleared, so later removals do nothing.
                CoreDataBean.DataBean data = StaticObj.dataIng;
                // The package name comes from the intent's data URI, as in "package:name", whose
                // scheme-specific part is the name.
                if (data != null && data.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                    // Downloaded files are kept under savePath followed by the app id.
                    File file = new File(DownManagerUtil.getInstance().savePath + data.getAppId());
                    DownManagerUtil.deleteAllFile(file);
                    // Removal uses equals against the list, so the item must be the same entry the
                    // list holds.
                    mGameDataList.remove(data);
                    try {
                        // Rows are deleted by the attached download's app id and by the bean's own
                        // app id. A failure here is ignored, so the list still updates.
                        DBManager.getInstance().getDB().deleteById(CoreDataBean.DownData.class, data.getDd().getAppId());
                        DBManager.getInstance().getDB().deleteById(CoreDataBean.DataBean.class, data.getAppId());
                    } catch (Exception e) {
                    }
                    // Assumes the game adapter exists, which holds once the play tab has loaded.
                    cga.notifyDataSetChanged();
                    StaticObj.dataIng = null;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for view setup, receiver registration and adapter creation.
        mContext = context;
    }
}
