/*
 * Binds each schedule item into a grid cell showing its image, title, bought badge, language flag
 * and category icon. The adapter keeps the very list the fragment fills, not a copy, so new rows
 * appear only through the fragment's notify calls. Holder looks up the five child views once per
 * inflated cell, so binding only sets values.
 */
package cn.zalrabex.mosterclass.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.DataConfig;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;

import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;

import java.util.List;

/**
 * 课程表内容 RecyclerView 适配器
 */
public class SyllabusRecyclerViewAdapter extends RecyclerView.Adapter<SyllabusRecyclerViewAdapter.Holder> {
    /** View 装载工具 */
    private LayoutInflater mInflater;

    private List<ServerDataBean.ScheduleTagContentListBean> mDataList;

    public SyllabusRecyclerViewAdapter(Context aContext, List<ServerDataBean.ScheduleTagContentListBean> aDataList) {
        // The reference is stored as given, so changes the fragment makes to this list are what
        // the adapter shows.
        mDataList = aDataList;
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View lView = mInflater.inflate(R.layout.item_syllabus_content_recycler_view, parent, false);
        return new Holder(lView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.mTitleView.setText(mDataList.get(position).getName());
        // The badge shows only when is_buy is exactly 1; any other value hides it.
        holder.mBuyView.setVisibility(mDataList.get(position).getIs_buy() == 1 ? View.VISIBLE : View.GONE);

        int lLanguageID = mDataList.get(position).getLang_id();

        // lang_id is 1-based into Constant.LANFID, so lang_id 2 uses LANFID[1]. Zero, negative or
        // too-large ids clear the flag; clearing matters because holders are recycled and would
        // otherwise keep the previous row's image.
        if (lLanguageID >= 1 && lLanguageID <= Constant.LANFID.length) {
            holder.mCountryView.setImageResource(Constant.LANFID[lLanguageID - 1]);
        } else {
            holder.mCountryView.setImageBitmap(null);
        }

        // The category picks one of four icons; any other category clears the icon, for the same
        // recycling reason.
        switch (mDataList.get(position).getCategory_id()) {
            //应用
            case DataConfig.CATEGORY_PLAY:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_app_flag_icon);
                break;

            //动画
            case DataConfig.CATEGORY_LOOK:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_video_flag_icon);
                break;

            //音乐
            case DataConfig.CATEGORY_MUSIC:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_music_flag_icon);
                break;

            //电子教材
            case DataConfig.CATEGORY_BOOK:
                holder.mTypeView.setImageResource(R.mipmap.syllabus_content_type_book_flag_icon);
                break;

            default:
                holder.mTypeView.setImageBitmap(null);
                break;
        }

        // Loads the item's picture from its url into the main image view.
        ImageUtils.showImgUrl(mDataList.get(position).getImg_url(), holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        /** 显示图片 ImageView 控件 */
        public ImageView mImageView;
        /** 显示标题 TextView 控件 */
        public TextView mTitleView;
        /** 显示语种 ImageView 控件 */
        public ImageView mCountryView;
        /** 是否购买 */
        public ImageView mBuyView;
        /** 应用、动画、音乐、电子教材 ... */
        public ImageView mTypeView;

        public Holder(View aItemView) {
            super(aItemView);

            // All five lookups rely on the ids existing in the inflated item layout; a missing id
            // leaves that field null.
            mImageView = (ImageView) aItemView.findViewById(R.id.syllabus_content_item_iv);
            mTitleView = (TextView) aItemView.findViewById(R.id.syllabus_content_item_title_tv);
            mCountryView = (ImageView) aItemView.findViewById(R.id.syllabus_content_item_country_iv);
            mBuyView = (ImageView) aItemView.findViewById(R.id.syllabus_content_item_buy_flag_iv);
            mTypeView = (ImageView) aItemView.findViewById(R.id.syllabus_content_item_type_flag_iv);
        }
    }
}
