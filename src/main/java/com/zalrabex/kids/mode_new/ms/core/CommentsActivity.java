/*
 * Shows a paged list of comments for the CoreDataBean.DataBean passed in the "data" extra, and
 * lets the user open CommitCommentActivity to add one. initChildrenView wires up the list and
 * buttons and fetches page 1. The scroll listener fetches the next page when scrolling stops at
 * the end of the list. getNetDada guards requests with mRequestState and converts each server
 * comment into a CommentsBean.DataBean in lcb. It then posts message 0, so the handler creates or
 * refreshes the adapter. A result code of 100 from the commit screen resets paging and reloads
 * from page 1.
 */
package com.zalrabex.kids.mode_new.ms.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.base.App;
import com.zalrabex.kids.mode_new.ms.core.base.BaseFragmentActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CommentsBean;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.DialogUtils;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ListView lv;
    private ImageView iv_back, iv_commit;
    /**
     * Item received through the "data" extra. Its getAlbumId is sent with each list request, and
     * the item is forwarded to CommitCommentActivity.
     */
    private CoreDataBean.DataBean dat;
    private BaseAdapter mBaseAdapter;
    /**
     * Rows backing the adapter: page 1 clears it, and later pages append to it.
     */
    private List<CommentsBean.DataBean> lcb = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It advances only after a page has loaded and more pages
     * remain.
     */
    private int mPageNum = 1;
    /**
     * Set by onScroll when the last row is visible, and read when scrolling stops.
     */
    private boolean isBottom = false;
    /**
     * State 1 blocks overlapping requests, and state 2 stops paging until onChildrenActivityResult
     * resets it to 0.
     */
    private int mRequestState = 0;// 获取更多数据状态{0:开始,1:加载中,2:无数据}

    @Override
    protected int getLayoutID() {
        return R.layout.activity_comments;
    }

    @Override
    protected void initViewBackground() {
        mView.setBackgroundResource(App.getInstance().getConfigAdapter().getBackgroundRes());
    }

    @Override
    protected void initChildrenView() {
        super.initChildrenView();
        dat = (CoreDataBean.DataBean) getIntent().getSerializableExtra("data");
        // Without the item there is nothing to request, so the flow is stopped and the screen
        // closes before any view is looked up.
        if (dat == null) {
            stopFlow();
            finish();
        } else {
            lv = (ListView) findViewById(R.id.lv_list);
            iv_back = (ImageView) findViewById(R.id.iv_back);
            iv_commit = (ImageView) findViewById(R.id.iv_commit);

            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 当不滚动时
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // 判断是否滚动到底部
                        if (isBottom) {
                            // getNetDada does nothing unless mRequestState is 0, so repeated idle
                            // events at the bottom cause at most one request at a time.
                            getNetDada();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //当前显示的最后一个item的位置 = 第一个显示的item位置+当前屏幕上显示的view的数量
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                }
            });

            iv_back.setOnClickListener(this);
            iv_commit.setOnClickListener(this);
            getNetDada();
        }

    }

    /**
     * Requests page mPageNum when no request is running and paging has not ended. Setting state 1
     * before the call keeps a second idle scroll from sending the same page twice.
     */
    private void getNetDada() {
        // 分页数据请求
        if (mRequestState == 0) {
            mRequestState = 1;
            Map<String, String> commentListParams = new HashMap<>();
            commentListParams.put(ServerManagerConfig.DATA_PARAMS[9], dat.getAlbumId());
            commentListParams.put(ServerManagerConfig.DATA_PARAMS[7], StaticObj.getCurCard().getServerId() + "");
            commentListParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
            commentListParams.put(ServerManagerConfig.DATA_PARAMS[12], mPageNum + "");
            ServerManagerPlus commentListPlus = new ServerManagerPlus(new ServerManagerPlus.ICallback() {
                @Override
                public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                    ServerDataBean serverDataBean = null;
                    // Only a ServerDataBean carries the comment list; any other result type leaves
                    // the rows and state untouched.
                    if (aIServerDataBean instanceof ServerDataBean) {
                        serverDataBean = (ServerDataBean) aIServerDataBean;
                    }
                    if (serverDataBean != null) {
                        if (serverDataBean.getComment_list().size() > 0) {
                            // Page 1 replaces the rows, which is how a reload after posting drops
                            // the old list.
                            if (mPageNum == 1) {
                                lcb.clear();
                            }
                            for (ServerDataBean.CommentListBean commentListBean : serverDataBean.getComment_list()) {
                                CommentsBean.DataBean dataBean = new CommentsBean.DataBean();
                                dataBean.setUserName(commentListBean.getUser_name());
                                dataBean.setContent(commentListBean.getComment());
                                dataBean.setUserIcon(commentListBean.getUser_icon());
                                dataBean.setCreateTime(commentListBean.getCreate_time());
                                lcb.add(dataBean);
                            }
                            // The adapter is built or refreshed on the handler, which also
                            // dismisses the progress dialog.
                            handler.sendEmptyMessage(0);
                            // Example with total_page 3: after page 1, 2 > 3 is false, so the
                            // state stays 1 and the block below moves to page 2 and reopens
                            // requests. After page 3, 4 > 3 sets state 2 and paging stops.
                            if (mPageNum + 1 > serverDataBean.getTotal_page())
                                mRequestState = 2;
                            if (mRequestState == 1) {
                                mPageNum += 1;
                                mRequestState = 0;
                            }
                        } else {
                            // An empty page ends paging and leaves the rows already shown in
                            // place.
                            mRequestState = 2;
                        }
                    }
                }

                @Override
                public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                    // A failure sets the state back to 0, so the next stop at the bottom asks
                    // again. Message 1 just closes the progress dialog.
                    mRequestState = 0;
                    handler.sendEmptyMessage(1);
                }
            });
            commentListPlus.request(7, commentListParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            MusicUtils.getMusicUtils().playSound(R.raw.connect_1);
            finish();
        } else if (id == R.id.iv_commit) {
            MusicUtils.getMusicUtils().playSound(R.raw.menu_button_click);
            // Request code 10. The commit screen returns result 100 after a successful post, which
            // onChildrenActivityResult handles.
            Intent intent = new Intent(this, CommitCommentActivity.class);
            intent.putExtra("data", dat);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Message 0 shows lcb in the list. Every message, including 1 from a failed request, ends by
     * dismissing the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // The adapter is created on the first loaded page and kept afterwards. It
                    // reads lcb directly, so later pages only need a notify.
                    if (mBaseAdapter == null) {
                        mBaseAdapter = new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return lcb == null ? 0 : lcb.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return lcb.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = getLayoutInflater().inflate(R.layout.item_comments, null);
                                ImageView iv = (ImageView) view.findViewById(R.id.iv_img);
                                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                                TextView tv_context = (TextView) view.findViewById(R.id.tv_context);
                                CommentsBean.DataBean cdb = lcb.get(position);
                                ImageUtils.showImgUrlRound(cdb.getUserIcon(), iv, 5);
                                tv_name.setText(cdb.getUserName());
                                // Cuts the time at its last colon, so "12:30:45" becomes "12:30".
                                // The text must contain a colon, or substring throws.
                                String time = cdb.getCreateTime().substring(0, cdb.getCreateTime().lastIndexOf(":"));
                                tv_time.setText(time);
                                tv_context.setText(cdb.getContent());
                                return view;
                            }
                        };
                        lv.setAdapter(mBaseAdapter);
                    } else {
                        mBaseAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                default:
                    break;
            }
            DialogUtils.dismissProgressDialog();
        }
    };

    @Override
    protected void onChildrenActivityResult(int requestCode, int resultCode, Intent data) {
        super.onChildrenActivityResult(requestCode, resultCode, data);
        // Result 100 means a comment was posted. Paging restarts at page 1 and the state is
        // cleared even if it was 2, so the list is fetched again and replaced.
        if (resultCode == 100) {
            mPageNum = 1;
            mRequestState = 0;
            getNetDada();
        }
    }

    @Override
    protected void onChildrenResume() {
        super.onChildrenResume();
        StaticsProxy.onScreenForGoogle("评论界面");
    }

    @Override
    protected void onChildrenDestroy() {
        super.onChildrenDestroy();
        isBottom = false;
    }
}
