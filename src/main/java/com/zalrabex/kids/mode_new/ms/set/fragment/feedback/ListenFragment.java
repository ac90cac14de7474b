/*
 * Loads the feedback reasons and songs for the listen category from the server (request 18) into
 * lists that the spinner and grid adapters hold by reference, so appending to them and notifying
 * redraws both. The user toggles songs by position in checkList, picks a reason and can type one
 * when the last reason is picked. Send needs at least one checked song and a non-empty contact; it
 * then maps each checked position to its feed id and posts them as a JSON array with the contact,
 * the reason and the typed text (request 19). Offline, the refresh icon shows instead, and tapping
 * it once connected loads again.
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
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.adapter.ListenAdapter;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback page for songs (category 51): pick the songs and a reason, leave a contact, send.
 */
public class ListenFragment extends BaseFragment implements View.OnClickListener, GeneralRecyclerView.OnItemClickListener {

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
    private ListenAdapter listenAdapter;

    /**
     * Backs spinnerAdapter; its last entry is the one that opens the typed-reason field.
     */
    private List<String> causeInfo = new ArrayList<>();
    /**
     * Backs listenAdapter; the positions in checkList index into it.
     */
    private List<ServerDataBean.InfoListBean> infolist = new ArrayList<>();
    /**
     * Stays empty until the spinner reports a selection, and is sent as the chosen reason.
     */
    private String cause = "";
    /**
     * Positions of the checked songs, shared with ListenAdapter; onItemClick toggles them, so each
     * position is held at most once.
     */
    private List<Integer> checkList = new ArrayList<>();

    /**
     * Sends the listen category id, the child's age as text and the fixed value "1"; on success
     * the reasons and songs are appended to the lists the two adapters already hold.
     */
    private void getData() {
        Map<String, String> feedBackParams = new HashMap<>();
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.CATEGORY_ID_LISTEN);
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[30], AppUtils.getAge() + "");
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
        ServerManagerPlus getFeedBack = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean,
                                  Object... aObjects) {
                ServerDataBean bean = null;
                // A null bean or another bean type leaves the lists unchanged, but both adapters
                // are still notified.
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                if (bean != null) {
                    if (bean.getCause() != null && bean.getCause().size() > 0) {
                        causeInfo.addAll(bean.getCause());

                    }
                    if (bean.getInfo_list() != null && bean.getInfo_list().size() > 0) {
                        infolist.addAll(bean.getInfo_list());
                    }
                }
                spinnerAdapter.notifyDataSetChanged();
                listenAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // A failed load only shows the refresh icon; tapping it retries through onClick.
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
            // Its callback notifies spinnerAdapter and listenAdapter, which are only created
            // further down in this method.
            getData();
        }

        //初始化view
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner_title_item, causeInfo);
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
        play_spinner.setAdapter(spinnerAdapter);
        play_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kept as cause for the send.
                cause = play_spinner.getSelectedItem().toString();
                // The typed-reason field shows only for the last reason; e.g. with 4 reasons it
                // shows at position 3 and hides at 0 to 2.
                play_user_reason_parent.setVisibility((position == causeInfo.size() - 1 ? View.VISIBLE : View.GONE));
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        // A one-row grid laid out horizontally, so the songs scroll sideways in a single line.
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        layout_feedback_recycleview.setLayoutManager(manager);
        // The adapter gets the same infolist and checkList objects, so changes made here reach it
        // after a notify.
        listenAdapter = new ListenAdapter(infolist, getActivity(), checkList);
        layout_feedback_recycleview.setAdapter(listenAdapter);
        // 25 dp between neighbouring songs, half of it on each side of each item.
        layout_feedback_recycleview.addItemDecoration(new ItemDecoration(getActivity()).setSpace(25));
        layout_feedback_recycleview.setOnItemClickListener(this);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked songs are tested first, so with none checked the contact is not
                // looked at.
                if (checkList.isEmpty()) {
                    InfoUtil.show(getActivity(), R.string.feedback_error);
                } else {
                    // 参数1：筛选了哪些项目的id
                    // 参数2：联系方式
                    // 参数3：用户选择了什么原因
                    // 参数4：用户输入了什么原因
                    String contactStr = contact.getText().toString();
                    // Only emptiness is checked, not the contact's format.
                    if (TextUtils.isEmpty(contactStr)) {
                        InfoUtil.show(ListenFragment.this.getString(R.string.youxianngyouwu));
                    } else {
                        List<String> list = new ArrayList<String>();
                        // Positions are read in the order they were checked, so the feed ids are
                        // sent in that order too.
                        for (int pos : checkList) {
                            //根据当前点击的位置获取item id
                            list.add(infolist.get(pos).getFeed_id());
                        }
                        // The typed reason is sent even when its field is hidden because another
                        // reason is picked.
                        submitFeedback(JSON.toJSON(list).toString(), contactStr, cause, play_user_reason.getText().toString(), StaticObj.CATEGORY_ID_LISTEN);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView aRecyclerView, RecyclerView.ViewHolder aViewHolder, int aPosition,
                            float aRawX, float aRawY) {
        if (checkList.contains(aPosition)) {
            // Integer.valueOf makes this remove the element equal to the position; remove(int)
            // would instead remove the element at that index.
            checkList.remove(Integer.valueOf(aPosition));
        } else {
            checkList.add(aPosition);
        }
        // Only the tapped cell is redrawn, since only its checked state changed.
        listenAdapter.notifyItemChanged(aPosition);
    }

    @Override
    protected void refreshData() {

        // The logged-in user's email is filled in only while the field is empty, so text the user
        // typed is kept each time the page is shown.
        if ((contact.length() == 0) && (UserManager.getInstance().getUserInfo() != null)) {
            contact.setText(UserManager.getInstance().getUserInfo().getEmail());
        }
    }

    /**
     * Nothing is released while hidden, so the checked songs and typed text survive switching
     * pages.
     */
    @Override
    protected void clearData() {

    }

    /**
     * 提交feedback
     */
    private void submitFeedback(String feed_id, String email, String cause, String content, String category_id) {
        Map<String, String> submit = new HashMap<>();
        // Keys 20 to 23 carry the feed ids, contact, reason and typed text, and key 6 the
        // category.
        submit.put(ServerManagerConfig.DATA_PARAMS[20], feed_id);
        submit.put(ServerManagerConfig.DATA_PARAMS[21], email);
        submit.put(ServerManagerConfig.DATA_PARAMS[22], cause);
        submit.put(ServerManagerConfig.DATA_PARAMS[23], content);
        submit.put(ServerManagerConfig.DATA_PARAMS[6], category_id);

        ServerManagerPlus submitPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean,
                                  Object... aObjects) {
                // Only a result of "1" counts as sent; any other result shows nothing and keeps
                // the checks.
                ServerDataBean bean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                //判断返回的数据是否为空，返回1说明提交成功
                if (bean != null && !bean.getResult().isEmpty() && bean.getResult().equals("1")) {
                    //提醒用户已经提交
                    InfoUtil.show(getActivity(), R.string.feedback_send_hint);
                    //刷新列表
                    listenAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // A null result bean shows nothing; flag 101001 shows the xiandenglu message and
                // any other flag the retry hint.
                if (aServerResultBean != null) {
                    if (aServerResultBean.getFlag() == 101001) {
                        InfoUtil.show(R.string.xiandenglu);
                    } else {
                        InfoUtil.showRetry();
                    }
                }
            }
        });
        submitPlus.request(19, submit);
    }

    @Override
    public void onClick(View v) {
        if (v == layout_feedback_refresh_iv) {
            // While still offline the icon stays shown, so a tap then does nothing.
            if (!NetUtil.isNetworkNotConnected()) {
                layout_feedback_refresh_iv.setVisibility(View.GONE);
                getData();
            }
        }
    }
}
