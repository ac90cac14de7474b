/*
 * Shows each album's rounded icon and name in the marked grid cells of MarkGridAdapter, which
 * calls remove only after the user confirms the hide prompt. remove first checks the network, then
 * sends the current category id and the album's id to the server. Only on success is the album
 * dropped from the list and the grid redrawn, so a failed request leaves the list as it was and
 * only shows the retry hint.
 */
package com.zalrabex.kids.mode_new.ms.set.adapter;

import android.content.Context;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.entity.IServerDataBean;
import cn.zalrabex.baseframe.server.entity.ServerResultBean;
import cn.zalrabex.baseframe.utils.InfoUtil;
import cn.zalrabex.baseframe.utils.NetUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;

import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Albums of the current category. Removing one puts it on the server's blacklist (request 33),
 * which hides it from the child's lists; opening it from the store takes it off again (request 34).
 */
public class ContextAdapter extends MarkGridAdapter<ServerDataBean.SubcateListBean> {

    public ContextAdapter(Context aContext, List<ServerDataBean.SubcateListBean> aDataList) {
        super(aContext, aDataList, R.string.set_context_hide_confirm);
    }

    @Override
    protected void bindItem(ViewHolder aHolder, ServerDataBean.SubcateListBean aData) {
        ImageUtils.showImgUrlRound(aData.getIcon(), aHolder.mIconView, 3);
        aHolder.mNameView.setText(aData.getName());
    }

    @Override
    protected void remove(final ServerDataBean.SubcateListBean aData) {
        // Offline, no request is sent and the album stays listed, so the user can try again once
        // connected.
        if (NetUtil.isNetworkNotConnected()) {
            InfoUtil.showNoNet();
            return;
        }
        Map<String, String> lParams = new HashMap<>();
        lParams.put(ServerManagerConfig.DATA_PARAMS[6], StaticObj.getCategory_id());
        lParams.put(ServerManagerConfig.DATA_PARAMS[8], String.valueOf(aData.getId()));
        new ServerManagerPlus(new ServerManagerPlus.ICallback() {
            @Override
            public void onSuccess(String aTag, ServerResultBean aServerResultBean, IServerDataBean aIServerDataBean, Object... aObjects) {
                // mDataList is the caller's own list object, so the album is removed there too,
                // and the redraw shows the shorter list.
                mDataList.remove(aData);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(String aTag, ServerResultBean aServerResultBean, Object... aObjects) {
                InfoUtil.showRetry();
            }
        }).request(33, lParams);
    }
}
