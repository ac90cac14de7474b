package com.zalrabex.kids.mode_new.ms.set.adapter;

import android.content.Context;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.List;

/**
 * Installed downloaded games. Removing one uninstalls it; ContextFragment's package-removed
 * receiver then deletes its files and rows through StaticObj.dataIng.
 */
public class ContextGameAdapter extends MarkGridAdapter<CoreDataBean.DataBean> {

    public ContextGameAdapter(Context aContext, List<CoreDataBean.DataBean> aDataList) {
        super(aContext, aDataList, R.string.querenshanchukapian);
    }

    @Override
    protected void bindItem(ViewHolder aHolder, CoreDataBean.DataBean aData) {
        ImageUtils.showImgUrl(aData.getIcon(), aHolder.mIconView);
        aHolder.mNameView.setText(aData.getAppName());
    }

    @Override
    protected void remove(CoreDataBean.DataBean aData) {
        // The receiver acts on dataIng, so it is set just before the uninstall starts.
        StaticObj.dataIng = aData;
        AppUtils.uninstallApplication(mContext, aData.getPackageName());
    }
}
