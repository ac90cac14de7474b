/*
 * Shows the feedback screen for the speak category. initViews binds the views, starts a request
 * for cause strings and feedback items, and sets up a spinner of causes and a one-row horizontal
 * list of items the user can toggle. The server response is appended into causeInfo and infolist.
 * The spinner's ArrayAdapter and SpeakAdapter hold those same lists, so the callback only has to
 * notify them. checkList stores the toggled positions and is shared with SpeakAdapter to draw the
 * markers; the send button turns those positions into feed ids and posts them with the contact,
 * cause and free text through submitFeedback.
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
import com.zalrabex.kids.mode_new.ms.set.fragment.feedback.adapter.SpeakAdapter;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 意见反馈
 */

public class SpeakFragment extends BaseFragment implements View.OnClickListener, GeneralRecyclerView.OnItemClickListener {


    /**
     * Spinner backed by causeInfo; its selection sets cause.
     */
    private Spinner play_spinner;
    private EditText play_user_reason;
    private EditText contact;
    private Button send;
    private GeneralRecyclerView layout_feedback_recycleview;

    private View layout_feedback_common_top_play;
    private View layout_feedback_common_bottom_play;
    /**
     * Container of play_user_reason; it is visible only while the spinner's last entry is
     * selected.
     */
    private View play_user_reason_parent;
    /**
     * Retry icon, shown when there is no network at start or when getData fails; onClick hides it
     * again before refetching.
     */
    private View layout_feedback_refresh_iv;




    /**
     * Backing list of spinnerAdapter. getData fills it in place and never replaces it, so the
     * adapter keeps seeing the same list.
     */
    private List<String> causeInfo = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Items shown by speakAdapter; the positions in checkList index into this list.
     */
    private List<ServerDataBean.InfoListBean> infolist = new ArrayList<>();
    /**
     * Starts empty and then holds whatever the spinner last selected; the send button passes it on
     * unchanged.
     */
    private String cause = "";
    private SpeakAdapter speakAdapter;
    /**
     * Selected positions in click order. It holds no duplicates, because onItemClick removes a
     * position that is already present instead of adding it again. The same list is shared with
     * speakAdapter.
     */
    private List<Integer> checkList = new ArrayList<>();


    /**
     * Fetches causes and items for StaticObj.CATEGORY_ID_SPEAK, with the user's age, through
     * request id 18. Results are appended after any entries already in the lists; nothing is
     * cleared first.
     */
    private void getData() {
        Map<String, String> feedBackParams = new HashMap<>();
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.CATEGORY_ID_SPEAK);
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[30], AppUtils.getAge() + "");//确定年龄
        feedBackParams.put(ServerManagerConfig.DATA_PARAMS[31], "1");
        ServerManagerPlus getFeedBack = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean bean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                // A response of another bean type, or one with empty lists, leaves both lists
                // unchanged, but the adapters below are still notified.
                if (null != bean) {
                    if (null != bean.getCause() && bean.getCause().size() > 0)
                        causeInfo.addAll(bean.getCause());
                    if (null != bean.getInfo_list() && bean.getInfo_list().size() > 0)
                        infolist.addAll(bean.getInfo_list());
                }
                // Both adapters must already be assigned when this callback runs; initViews
                // assigns them after its call to getData.
                spinnerAdapter.notifyDataSetChanged();
                speakAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                // Offers a manual retry; tapping the icon hides it and calls getData again.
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
    protected void initViews(final View v, Bundle savedInstanceState) {
        layout_feedback_recycleview = (GeneralRecyclerView) v.findViewById(R.id.layout_feedback_recycleview);
        layout_feedback_common_top_play = v.findViewById(R.id.layout_feedback_common_top_play);
        layout_feedback_common_bottom_play = v.findViewById(R.id.layout_feedback_common_bottom_play);
        play_user_reason_parent = v.findViewById(R.id.play_user_reason_parent);
        layout_feedback_refresh_iv = v.findViewById(R.id.layout_feedback_refresh_iv);
        play_user_reason = (EditText) layout_feedback_common_top_play.findViewById(R.id.play_user_reason);
        play_spinner = (Spinner) layout_feedback_common_top_play.findViewById(R.id.play_spinner);
        contact = (EditText) layout_feedback_common_bottom_play.findViewById(R.id.feedback_et_contact);
        send = (Button) layout_feedback_common_bottom_play.findViewById(R.id.feedback_btn_send);
        AppUtils.setBtnAnmi(send);
        layout_feedback_refresh_iv.setOnClickListener(this);
        //获取数据
        if (NetUtil.isNetworkNotConnected()) {
            layout_feedback_refresh_iv.setVisibility(View.VISIBLE);
        } else {
            getData();
        }


        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner_title_item, causeInfo);
        //设置下拉框的样式
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_item);

        //设置下拉框的适配器
        play_spinner.setAdapter(spinnerAdapter);

        //设置下拉框的选择事件
        play_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                cause = play_spinner.getSelectedItem().toString();
                // Only the last entry opens the free-text field. With four causes, index 3 shows
                // play_user_reason_parent and indices 0 to 2 hide it.
                play_user_reason_parent.setVisibility(i == causeInfo.size() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //创建GridLayoutManager:
        final int spanCount = 1;//跨距
        // One span with horizontal orientation lays the items out in a single row that scrolls
        // sideways.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        //设置orientation--->默认为RecyclerView.VERTICAL
        manager.setOrientation(RecyclerView.HORIZONTAL);
        //绑定layoutManager到RecyclerView
        layout_feedback_recycleview.setLayoutManager(manager);


        //创建GridViewAdapter
        speakAdapter = new SpeakAdapter(infolist, getActivity(), checkList);
        //设置adapter
        layout_feedback_recycleview.setAdapter(speakAdapter);
        //分割线---⚠️跟LayoutManager的选择有关系
        layout_feedback_recycleview.addItemDecoration(new ItemDecoration(getActivity()).setSpace(25));
        //点击
        layout_feedback_recycleview.setOnItemClickListener(this);


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one item must be selected, then contact must be non-empty; each failed
                // check shows a message and sends nothing.
                if (checkList.isEmpty()) {
                    InfoUtil.show(getActivity(), R.string.feedback_error);
                } else {
                    String contactStr = contact.getText().toString();
                    if (TextUtils.isEmpty(contactStr)) {
                        InfoUtil.show(getString(R.string.youxianngyouwu));
                    } else {
                        List<String> list = new ArrayList<>();
                        // Maps positions to feed ids in click order. Selecting positions 2 then 0
                        // sends the ids of infolist.get(2) and then infolist.get(0), serialised by
                        // fastjson as a JSON array string.
                        for (Integer pos : checkList) {
                            list.add(infolist.get(pos).getFeed_id());
                        }
                        submitFeedback(JSON.toJSON(list).toString(), contactStr, cause, play_user_reason.getText().toString(), StaticObj.CATEGORY_ID_SPEAK);
                    }
                }
            }
        });

    }


    @Override
    public void onItemClick(RecyclerView aRecyclerView, RecyclerView.ViewHolder aViewHolder, int aPosition, float aRawX, float aRawY) {
        // Toggles the tapped position and rebinds only that row, so only its marker is redrawn.
        if (checkList.contains(aPosition)) {
            // Integer.valueOf makes this call remove(Object), which removes the value; remove(int)
            // would remove by index instead.
            checkList.remove(Integer.valueOf(aPosition));
        } else {
            checkList.add(Integer.valueOf(aPosition));
        }
          speakAdapter.notifyItemChanged(aPosition);

    }


    @Override
    protected void refreshData() {
        // Fills the contact field with the user's email only when it is empty, so text the user
        // typed is kept.
        if (contact.length() == 0 && UserManager.getInstance().getUserInfo() != null) {
            contact.setText(UserManager.getInstance().getUserInfo().getEmail());
        }
    }

    @Override
    protected void clearData() {


    }

    /**
     * 提交意见
     *
     * @param feed_id
     * @param email
     * @param cause
     * @param content
     * @param category_id
     */
    private void submitFeedback(String feed_id, String email, String cause, String content, String category_id) {
        // Posts the selection through request id 19. The category id goes under the same
        // DATA_PARAMS[6] key that getData uses.
        Map<String, String> submit = new HashMap<>();
        submit.put(ServerManagerConfig.DATA_PARAMS[20], feed_id);
        submit.put(ServerManagerConfig.DATA_PARAMS[21], email);
        submit.put(ServerManagerConfig.DATA_PARAMS[22], cause);
        submit.put(ServerManagerConfig.DATA_PARAMS[23], content);
        submit.put(ServerManagerConfig.DATA_PARAMS[6], category_id);
        ServerManagerPlus submitPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                ServerDataBean bean = null;
                if (aIServerDataBean instanceof ServerDataBean) {
                    bean = (ServerDataBean) aIServerDataBean;
                }
                // Success is confirmed only when the bean's result equals "1"; every row is then
                // rebound from infolist and checkList.
                if (null != bean && !bean.getResult().isEmpty() && bean.getResult().equals("1")) {
                    InfoUtil.show(getActivity(), R.string.feedback_send_hint);
                    speakAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                if (null != aServerResultBean) {
                    // Flag 101001 shows R.string.xiandenglu, and any other flag shows the retry
                    // message; a null result bean shows nothing.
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
        // Reacts only to the retry icon and only when the network is connected; otherwise the tap
        // does nothing and the icon stays visible.
        if (v == layout_feedback_refresh_iv && !NetUtil.isNetworkNotConnected()) {
            layout_feedback_refresh_iv.setVisibility(View.GONE);
            getData();
        }
    }

}
