/*
 * Lets the user tick items in a sideways list loaded from the server, pick a cause from a spinner,
 * enter a contact and send all of it as feedback. initViews finds the views and starts getData
 * when a network is available. It then wires the spinner, the list and the send button. The server
 * callback appends to causeInfo and infolist, which are the same lists that back spinnerAdapter
 * and lookAdapter. Taps toggle positions in checkList, the same instance given to LookAdapter, and
 * the send handler turns those positions into feed ids for submitFeedback. When the fetch fails or
 * there is no network, the refresh view appears and its click runs getData again.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment.feedback;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.user.UserManager;

import com.alibaba.fastjson.JSON;
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.adapter.LookAdapter;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈 fragment
 *
 */
public class LookFragment extends BaseFragment implements View.OnClickListener, GeneralRecyclerView.OnItemClickListener {

    private GeneralRecyclerView layout_feedback_recycleview;
    private View layout_feedback_common_top_play;
    private View layout_feedback_common_bottom_play;
    private View play_user_reason_parent;
    private View layout_feedback_refresh_iv;

    private EditText play_user_reason;
    private Spinner play_spinner;
    private EditText contact;
    private Button send;

    private ArrayAdapter<String> spinnerAdapter;
    private LookAdapter lookAdapter;

    /**
     * Backing list of spinnerAdapter; getData appends to it, so the spinner shows whatever has
     * been added so far.
     */
    private List<String> causeInfo = new ArrayList<>();
    private List<ServerDataBean.InfoListBean> infolist = new ArrayList<>();
    /**
     * Text of the last spinner choice, sent as the cause; it stays empty until onItemSelected
     * fires.
     */
    private String cause = "";
    /**
     * Positions in infolist that are ticked, in tap order; LookAdapter reads this same instance.
     */
    private List<Integer> checkList = new ArrayList<>();

    /**
     * Requests causes and items with request code 18, sending the look category id, the age from
     * AppUtils and "1" under the DATA_PARAMS keys at indices 6, 30 and 31.
     */
    private void getData() {
        Map<String, String> feedBackParams = new HashMap<>();
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.CATEGORY_ID_LOOK);
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[30], AppUtils.getAge() + "");
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
        ServerManagerPlus getFeedBack = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean,
                                  Object... aObjects) {
                ServerDataBean bean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                if (bean != null) {
                    if (bean.getCause() != null && bean.getCause().size() > 0) {
                        // Appends without clearing first, so each successful call adds to what is
                        // already listed.
                        causeInfo.addAll(bean.getCause());

                    }
                    if (bean.getInfo_list() != null && bean.getInfo_list().size() > 0) {
                        infolist.addAll(bean.getInfo_list());
                    }
                }
                // Runs even when the bean is missing or empty. Both adapters are created in
                // initViews after its getData call, so this relies on the response arriving after
                // initViews has returned.
                spinnerAdapter.notifyDataSetChanged();
                lookAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // Shows the refresh view so the user can retry through onClick; the lists are left
                // as they were.
                layout_feedback_refresh_iv.setVisibility(View.VISIBLE);
            }
        });
        getFeedBack.request(18, feedBackParams);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_feedback_layout_common;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

        layout_feedback_recycleview = (GeneralRecyclerView) view.findViewById(R.id.layout_feedback_recycleview);
        layout_feedback_common_top_play = view.findViewById(R.id.layout_feedback_common_top_play);
        layout_feedback_common_bottom_play = view.findViewById(R.id.layout_feedback_common_bottom_play);
        play_user_reason_parent = view.findViewById(R.id.play_user_reason_parent);
        layout_feedback_refresh_iv = view.findViewById(R.id.layout_feedback_refresh_iv);
        play_user_reason = (EditText) layout_feedback_common_top_play.findViewById(R.id.play_user_reason);
        play_spinner = (Spinner) layout_feedback_common_top_play.findViewById(R.id.play_spinner);
        contact = (EditText) layout_feedback_common_bottom_play.findViewById(R.id.feedback_et_contact);
        send = (Button) layout_feedback_common_bottom_play.findViewById(R.id.feedback_btn_send);

        //设置按钮动画
        AppUtils.setBtnAnmi(send);

        layout_feedback_refresh_iv.setOnClickListener(this);

        //判断有无网络连接
        if (NetUtil.isNetworkNotConnected()) {
            //无网络连接
            layout_feedback_refresh_iv.setVisibility(View.VISIBLE);
        } else {
            // With no network, no request is made and only the refresh view appears.
            getData();
        }

        //初始化view
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner_title_item, causeInfo);
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
        play_spinner.setAdapter(spinnerAdapter);
        play_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cause = play_spinner.getSelectedItem().toString();
                // Only the last cause opens the free-text reason field. With causes [A, B, C],
                // position 2 equals size - 1 and shows the field, while positions 0 and 1 hide it.
                play_user_reason_parent.setVisibility((position == causeInfo.size() - 1 ? View.VISIBLE : View.GONE));
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        layout_feedback_recycleview.setLayoutManager(manager);
        lookAdapter = new LookAdapter(infolist, getActivity(), checkList);
        layout_feedback_recycleview.setAdapter(lookAdapter);
        layout_feedback_recycleview.addItemDecoration(new ItemDecoration(getActivity()).setSpace(25));
        layout_feedback_recycleview.setOnItemClickListener(this);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one item must be ticked before anything is sent.
                if (checkList.isEmpty()) {
                    InfoUtil.show(getActivity(), R.string.feedback_error);
                } else {
                    // 参数1：筛选了哪些项目的id
                    // 参数2：联系方式
                    // 参数3：用户选择了什么原因
                    // 参数4：用户输入了什么原因
                    String contactStr = contact.getText().toString();
                    if (TextUtils.isEmpty(contactStr)) {
                        InfoUtil.show(LookFragment.this.getString(R.string.youxianngyouwu));
                    } else {
                        List<String> list = new ArrayList<String>();
                        // Maps each ticked position to its feed id. Ticking position 2 and then
                        // position 0 yields the ids of items 2 and 0, in that order.
                        for (int pos : checkList) {
                            //根据当前点击的位置获取item id
                            list.add(infolist.get(pos).getFeed_id());
                        }
                        // The ids go out as a JSON array string such as ["a","b"]; the typed
                        // reason is sent even when its field is hidden.
                        submitFeedback(JSON.toJSON(list).toString(), contactStr, cause, play_user_reason.getText().toString(), StaticObj.CATEGORY_ID_LOOK);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView aRecyclerView, RecyclerView.ViewHolder aViewHolder, int aPosition,
                            float aRawX, float aRawY) {
        // A tap toggles the position in checkList, and notifyItemChanged redraws only that item.
        if (checkList.contains(aPosition)) {
            // Integer.valueOf makes remove drop the matching value instead of the element at index
            // aPosition.
            checkList.remove(Integer.valueOf(aPosition));
        } else {
            checkList.add(aPosition);
        }
        lookAdapter.notifyItemChanged(aPosition);
    }

    @Override
    protected void refreshData() {

        // Puts the user's email into the contact field only when the field is empty and user info
        // exists, so typed text is kept.
        if ((contact.length() == 0) && (UserManager.getInstance().getUserInfo() != null)) {
            contact.setText(UserManager.getInstance().getUserInfo().getEmail());
        }
    }

    @Override
    protected void clearData() {

    }

    /**
     * 提交feedback
     */
    private void submitFeedback(String feed_id, String email, String cause, String content, String category_id) {
        // Sends the feed-id JSON, contact, chosen cause, typed reason and category id under
        // DATA_PARAMS indices 20, 21, 22, 23 and 6.
        Map<String, String> submit = new HashMap<>();
        submit.put(ServerManagerConfig.DATA_PARAMS[20], feed_id);
        submit.put(ServerManagerConfig.DATA_PARAMS[21], email);
        submit.put(ServerManagerConfig.DATA_PARAMS[22], cause);
        submit.put(ServerManagerConfig.DATA_PARAMS[23], content);
        submit.put(ServerManagerConfig.DATA_PARAMS[6], category_id);

        ServerManagerPlus submitPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean,
                                  Object... aObjects) {
                // Only a result of "1" counts as success and shows the sent hint; any other result
                // shows nothing.
                ServerDataBean bean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                //判断返回的数据是否为空，返回1说明提交成功
                if (bean != null && !bean.getResult().isEmpty() && bean.getResult().equals("1")) {
                    //提醒用户已经提交
                    InfoUtil.show(getActivity(), R.string.feedback_send_hint);
                    //刷新列表
                    lookAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // A null result shows nothing. Flag 101001 shows the xiandenglu string, and any
                // other flag shows the retry prompt.
                if (aServerResultBean != null) {
                    if (aServerResultBean.getFlag() == 101001) {
                        InfoUtil.show(R.string.xiandenglu);
                    } else {
                        InfoUtil.showRetry();
                    }
                }
            }
        });
        // Request code 19 is the submit call, unlike code 18 used by getData.
        submitPlus.request(19, submit);
    }

    @Override
    public void onClick(View v) {
        if (v == layout_feedback_refresh_iv) {
            // Retries only when a network is present; otherwise the refresh view stays visible.
            if (!NetUtil.isNetworkNotConnected()) {
                layout_feedback_refresh_iv.setVisibility(View.GONE);
                getData();
            }
        }
    }
}
