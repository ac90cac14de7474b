/*
 * Lets the user write a comment on the item passed in the "data" extra and send it to the server.
 * On start it fetches hot-word tags, and the handler passes them with the EditText to
 * DynamicTagFlowLayout. A watcher keeps the "n/150" counter in step with the text. Sending checks
 * for non-empty text, a network connection and a logged-in user, in that order, before posting; on
 * success it returns result 100 to the caller and closes. Send and cancel also queue statistics
 * events chosen by the category id.
 */
package com.zalrabex.kids.mode_new.ms.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.LogUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.core.bean.HostWordBean;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;
import com.zalrabex.kids.mode_new.ms.widget.DynamicTagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommitCommentActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = CommitCommentActivity.class.getName();
    private CoreDataBean.DataBean dat;
    private TextView tv_textcount;
    private EditText et;
    private TextView iv_send, iv_cantel;
    private List<HostWordBean.DataBean> lhdb;
    private DynamicTagFlowLayout dtfl;
    /**
     * Hot-word list from the last successful hot-word response. It is set before message 0 is
     * sent, which the handler needs because it iterates this list.
     */
    private List<ServerDataBean.CommentHotListBean> commentHotListBeen;

    @Override
    protected int getLayoutID() {
        return R.layout.item_commit_comment;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        dat = (CoreDataBean.DataBean) getIntent().getSerializableExtra("data");
        // A missing item ends the flow at once, so none of the views, listeners or requests below
        // are set up.
        if (dat == null) {
            stopFlow();
            finish();
        } else {
            iv_send = (TextView) findViewById(R.id.iv_send);
            iv_cantel = (TextView) findViewById(R.id.iv_cantel);
            tv_textcount = (TextView) findViewById(R.id.tv_textcount);
            dtfl = (DynamicTagFlowLayout) findViewById(R.id.dtfl);
            et = (EditText) findViewById(R.id.et_context);

            iv_send.setOnClickListener(this);
            iv_cantel.setOnClickListener(this);

            // 请求热词数据
            Map<String, String> hotKeyWordParams = new HashMap<>();
            hotKeyWordParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
            hotKeyWordParams.put(ServerManagerConfig.DATA_PARAMS[9], StaticObj.getCurCard().getServerId()+"");
            ServerManagerPlus hotKeyWordPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
                @Override
                public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                    ServerDataBean aServerDataBean = null;
                    if (aIServerDataBean instanceof ServerDataBean) {
                        aServerDataBean = (ServerDataBean) aIServerDataBean;
                    }
                    LogUtil.i(TAG, "--->>>> onSuccess aServerDataBean = " + aServerDataBean);
                    // A null list is skipped so the handler never gets message 0 without data. A
                    // failed request leaves the tag area unfilled, since onFail does nothing.
                    if (aServerDataBean != null && aServerDataBean.getComment_hot_list() != null) {
                        commentHotListBeen = aServerDataBean.getComment_hot_list();
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {

                }
            });
            hotKeyWordPlus.request(8, hotKeyWordParams);

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length over 150, so 12 characters give "12/150". It is
                    // updated after every edit, including deletions.
                    tv_textcount.setText(s.length() + "/150");
                }
            });
        }
    }

    /**
     * Bound to the thread that constructed the activity, so the tag layout is touched there rather
     * than inside the network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<String> ls = new ArrayList<>();
            for (ServerDataBean.CommentHotListBean aCommentHotListBeen : commentHotListBeen) {
                ls.add(aCommentHotListBeen.getKey());
            }
            dtfl.setTags(commentHotListBeen, et);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_send) {
            if (dat != null) {
                // Whitespace-only text counts as empty, because the check uses the trimmed length.
                if (et.getText().toString().trim().length() < 1) {
                    InfoUtil.show(R.string.bunengshao);
                } else if (NetUtil.isNetworkNotConnected()) {
                    InfoUtil.showRetry();
                } else if (UserManager.getInstance().getUserInfo() == null) {
                    // When no user is logged in, the dialog's OK opens the configured login screen
                    // with request code 0. Nothing is sent, and the typed text stays for another
                    // try.
                    DialogUtils.showUpdateDialog(this, getString(R.string.xiandenglu), false, new DialogUtils.YeOrOnListener() {
                        @Override
                        public void onOk() {
                            startActivityForResult(new Intent(CommitCommentActivity.this, App.getInstance().getConfigAdapter().getLoginActivity()), 0);
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                } else {
                    MusicUtils.getMusicUtils().playSound(R.raw.menu_button_click);

                    Map<String, String> commentCommitParams = new HashMap<>();
                    commentCommitParams.put(ServerManagerConfig.DATA_PARAMS[7], dat.getAlbumId());
                    // The trimmed text is what gets posted, matching the emptiness check above.
                    commentCommitParams.put(ServerManagerConfig.DATA_PARAMS[10], et.getText().toString().trim());
                    commentCommitParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
                    commentCommitParams.put(ServerManagerConfig.DATA_PARAMS[11], "5");
                    ServerManagerPlus commentCommitPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
                        @Override
                        public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                            // 100 tells CommentsActivity to reload from page 1. onFail only
                            // asks to retry, so the screen stays open and the text is kept.
                            setResult(100);
                            finish();
                        }

                        @Override
                        public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                            InfoUtil.showRetry();
                        }
                    });
                    // The statistics below are queued right after the request starts, so they are
                    // recorded whether or not the post succeeds.
                    commentCommitPlus.request(9, commentCommitParams);
                    // 上报统计
                    if ("62".equals(StaticObj.getCategory_id())) {
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_发送);
                    } else if ("50".equals(StaticObj.getCategory_id())) {
                        HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_发送);
                    }
                }
            }
        } else if (id == R.id.iv_cantel) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            // finish only schedules the close, so the statistics below still run.
            finish();
            // 上报统计
            if ("62".equals(StaticObj.getCategory_id())) {
                HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_取消);
            } else if ("50".equals(StaticObj.getCategory_id())) {
                HttpUtil.getUtils().equeStatistics(Constant.StaticType.一起看_取消);
            }
        }
    }


    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        StaticsProxy.onScreenForGoogle("评论提交界面");
    }
}
