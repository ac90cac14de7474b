/*
 * Binds feedback items into rows inflated from R.layout.layout_feedback_speak, showing a rounded
 * icon, the item name and a selected marker. SpeakFragment passes in its infolist and checkList,
 * which this adapter holds by reference. The fragment fills infolist from the server and toggles
 * positions in checkList on taps, then notifies the adapter to redraw.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment.feedback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.exframe.server.ServerDataBean;

import com.zalrabex.kids.mode_new.ms.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row count and content follow mList; the values in checkList are positions into that list.
 */
public class SpeakAdapter extends RecyclerView.Adapter<SpeakAdapter.ViewHolder> {


    private List<ServerDataBean.InfoListBean> mList;
    private LayoutInflater mInflater;
    /**
     * Replaced by the fragment's checkList in the constructor; the adapter reads it but never
     * changes it.
     */
    private List<Integer> checkList = new ArrayList<>();


    public SpeakAdapter(List<ServerDataBean.InfoListBean> list, Context mContext, List<Integer> checkList) {
        mList = list;
        this.checkList = checkList;
        mInflater = LayoutInflater.from(mContext);
    }

    //创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_feedback_speak, parent, false);
        return new ViewHolder(view);

    }

    //数据的绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerDataBean.InfoListBean data = mList.get(position);
        ImageUtils.showImgUrlRound(data.getFeed_icon(),holder.feedback_speak_gridview_iv,3);
        holder.feedback_speak_gridview_tv.setText(data.getFeed_name());
        // Tags the row container with its bound position.
        holder.feedback_speak_linearlayout.setTag(position);
        holder.feedback_speak_selected.setVisibility(View.GONE);
        // Marks the row only when its position is in checkList. After taps on positions 0 and 3,
        // rows 0 and 3 are marked, and tapping 0 again clears row 0.
        holder.feedback_speak_selected.setVisibility(checkList.contains(position)?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /*ViewHolder*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView feedback_speak_gridview_iv;
        TextView feedback_speak_gridview_tv;
        LinearLayout feedback_speak_linearlayout;
        ImageView feedback_speak_selected;

        public ViewHolder(View view) {
            super(view);

            feedback_speak_gridview_iv = (ImageView) view.findViewById(R.id.feedback_speak_gridview_iv);
            feedback_speak_gridview_tv = (TextView) view.findViewById(R.id.feedback_speak_gridview_tv);
            feedback_speak_linearlayout=(LinearLayout)view.findViewById(R.id.feedback_speak_linearlayout);
            feedback_speak_selected=(ImageView)view.findViewById(R.id.feedback_speak_selected);

        }
    }
}
