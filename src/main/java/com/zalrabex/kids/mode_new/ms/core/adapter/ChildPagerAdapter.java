package com.zalrabex.kids.mode_new.ms.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.utils.ArrayUtil;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;

import com.zalrabex.kids.mode_new.ms.util.ImageUtils;

import java.util.List;
import java.util.Map;

/**
 * Looping card pager of ChildActivity. The cards of all lists, in the order of the list ids,
 * repeat 2000 times, so the screen can open at total * 1000 + n and scroll both ways. Each page
 * carries its pager position as an Integer tag, which the click listener reads back.
 */
public class ChildPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private static final int LOOPS = 2000;

    private final Context mContext;
    private String[] mCardListIDs;
    private Map<String, List<ChildLocalDataStruct>> mCardListMap;
    private IOnItemClickListener mOnItemClickListener;

    /**
     * Receives the tapped page; its tag is the pager position as an Integer.
     */
    public interface IOnItemClickListener {
        void onItemClick(View view);
    }

    public ChildPagerAdapter(Context aContext, String[] aCardListIDs, Map<String, List<ChildLocalDataStruct>> aCardListMap) {
        mContext = aContext;
        mCardListIDs = aCardListIDs;
        mCardListMap = aCardListMap;
    }

    public void setCardListMap(String[] aCardListIDs, Map<String, List<ChildLocalDataStruct>> aCardListMap) {
        mCardListIDs = aCardListIDs;
        mCardListMap = aCardListMap;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IOnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    private int getCardCount() {
        return mCardListMap == null ? 0 : ArrayUtil.getMapChildSize(mCardListMap);
    }

    @Override
    public int getCount() {
        return getCardCount() * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup aContainer, int aPosition) {
        ChildLocalDataStruct lCard = ArrayUtil.getMapChild(mCardListMap, aPosition % getCardCount(), mCardListIDs);
        View lView = LayoutInflater.from(mContext).inflate(R.layout.item_screens_child_card, aContainer, false);
        ImageView lImageView = (ImageView) lView.findViewById(R.id.screens_child_card_img);
        // The "my downloads" card (server id 0) has no picture of its own.
        if (TextUtils.isEmpty(lCard.getImgUrl())) {
            lImageView.setImageResource(R.drawable.screens_child_card_mydown);
        } else {
            ImageUtils.showImgUrl(lCard.getImgUrl(), lImageView);
        }
        ((TextView) lView.findViewById(R.id.screens_child_card_name)).setText(lCard.getName());
        lView.setTag(aPosition);
        lView.setOnClickListener(this);
        aContainer.addView(lView);
        return lView;
    }

    @Override
    public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject) {
        aContainer.removeView((View) aObject);
    }

    @Override
    public boolean isViewFromObject(View aView, Object aObject) {
        return aView == aObject;
    }

    @Override
    public int getItemPosition(Object aObject) {
        // The cards behind a position change when the lists are replaced, so pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public void onClick(View aView) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(aView);
        }
    }
}
