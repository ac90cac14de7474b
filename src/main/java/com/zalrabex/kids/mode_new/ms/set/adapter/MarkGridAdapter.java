package com.zalrabex.kids.mode_new.ms.set.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.util.DialogUtils;

import java.util.List;

/**
 * Grid of item_set_context cells for the settings content page. Tapping a cell marks it (tapping
 * it again unmarks it); tapping the mark asks to confirm and then calls remove.
 */
public abstract class MarkGridAdapter<T> extends RecyclerView.Adapter<MarkGridAdapter.ViewHolder> implements View.OnClickListener {

    protected final Context mContext;
    /** Held by reference: ContextFragment clears it on a tab switch. */
    protected final List<T> mDataList;
    private final int mConfirmRes;
    /** The marked item, or null. */
    private T mMarked;

    protected MarkGridAdapter(Context aContext, List<T> aDataList, int aConfirmRes) {
        mContext = aContext;
        mDataList = aDataList;
        mConfirmRes = aConfirmRes;
    }

    /**
     * Takes the mark off.
     */
    public void refish() {
        mMarked = null;
        notifyDataSetChanged();
    }

    /**
     * Shows aData's icon and name in the cell.
     */
    protected abstract void bindItem(ViewHolder aHolder, T aData);

    /**
     * Removes aData once the user confirmed.
     */
    protected abstract void remove(T aData);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        ViewHolder lHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_set_context, aParent, false));
        lHolder.itemView.setOnClickListener(this);
        lHolder.mDelView.setOnClickListener(this);
        return lHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        T lData = mDataList.get(aPosition);
        bindItem(aHolder, lData);
        aHolder.itemView.setTag(lData);
        aHolder.mDelView.setTag(lData);
        aHolder.mDelView.setVisibility(lData == mMarked ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View aView) {
        final T lData = (T) aView.getTag();
        if (aView.getId() != R.id.set_context_item_del) {
            mMarked = lData == mMarked ? null : lData;
            notifyDataSetChanged();
            return;
        }
        DialogUtils.YesOrNoDialog(mContext, mConfirmRes, new DialogUtils.YeOrOnListener() {
            @Override
            public void onOk() {
                mMarked = null;
                remove(lData);
            }

            @Override
            public void onNo() {
            }
        });
    }

    /**
     * Cell of item_set_context.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIconView;
        final TextView mNameView;
        final View mDelView;

        ViewHolder(View aView) {
            super(aView);
            mIconView = (ImageView) aView.findViewById(R.id.set_context_item_iv);
            mNameView = (TextView) aView.findViewById(R.id.set_context_item_tv);
            mDelView = aView.findViewById(R.id.set_context_item_del);
        }
    }
}
