package com.zalrabex.kids.mode_new.ms.function.book.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUtils;

import java.util.List;

/**
 * Bookshelf behind PaintingActivity's book grid: one shelf row per grid row of four books, each
 * as tall as a grid row, so the shelves stay under the books while both lists scroll together.
 */
public class PaintingAdapter extends RecyclerView.Adapter<PaintingAdapter.ViewHolder> {
    private static final int COLUMNS = 4;

    private List<CoreDataBean.DataBean> mDataList;

    public void setData(List<CoreDataBean.DataBean> aDataList) {
        mDataList = aDataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        View lView = new View(aParent.getContext());
        // Same height as a PaintingGVAdapter row.
        lView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getWei() / 4));
        lView.setBackgroundResource(R.drawable.screens_book_shelf);
        return new ViewHolder(lView);
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
    }

    @Override
    public int getItemCount() {
        // Rows of the grid, e.g. 9 books give 3 shelves.
        return mDataList == null ? 0 : (mDataList.size() + COLUMNS - 1) / COLUMNS;
    }

    /**
     * A shelf row; it holds nothing but its background.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View aItemView) {
            super(aItemView);
        }
    }
}
