/*
 * Supplies one ImageView per screenshot of an app. Each view's width comes from the parent's
 * height and the aspect ratio fixed in the constructor, and the image URL is loaded into the view
 * when it is bound. A null list shows no items.
 */
package com.zalrabex.kids.mode_new.ms.function.game;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;

import java.util.List;

/**
 * The screenshot gallery of the game information dialog: picShowType "2" shows portrait shots, else landscape.
 */
public class DialogAppInfoAdapter extends RecyclerView.Adapter<DialogAppInfoAdapter.ViewHolder> {

    private List<CoreDataBean.ImagesBean> mImages;
    private boolean mPortrait;

    public DialogAppInfoAdapter(List<CoreDataBean.ImagesBean> aImages, String aPicShowType) {
        mImages = aImages;
        // Any other value, including null, gives landscape.
        mPortrait = "2".equals(aPicShowType);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        ImageView lImageView = new ImageView(aParent.getContext());
        lImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The declared height is preferred, because the measured height can still be 0 before
        // layout. It is only used when the parent has layout params.
        int lHeight = aParent.getLayoutParams() == null ? aParent.getHeight() : aParent.getLayoutParams().height;
        // For example, a height of 360 gives 360 * 9 / 16 = 202 for portrait, or 360 * 16 / 9 =
        // 640 for landscape.
        int lWidth = mPortrait ? lHeight * 9 / 16 : lHeight * 16 / 9;
        // A zero or negative width (height 0, or MATCH_PARENT or WRAP_CONTENT taken as the height)
        // falls back to WRAP_CONTENT.
        RecyclerView.LayoutParams lParams = new RecyclerView.LayoutParams(lWidth > 0 ? lWidth : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Puts a 16 px gap after each screenshot.
        lParams.rightMargin = 16;
        lImageView.setLayoutParams(lParams);
        return new ViewHolder(lImageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        ImageUtils.showImgUrl(mImages.get(aPosition).getUrl(), (ImageView) aHolder.itemView);
    }

    @Override
    public int getItemCount() {
        // With a null list the count is 0, so onBindViewHolder never reads it.
        return mImages == null ? 0 : mImages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView aView) {
            super(aView);
        }
    }
}
