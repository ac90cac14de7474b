/*
 * Lists course items, each with a rounded thumbnail and a name, and marks at most one of them as
 * selected. The selection is a single index, -1 for none. Every bind shows the marker only on the
 * row at that index. Tapping a row's layout stores the index through check, redraws all rows and
 * then reports the index to the SelectCallBack. A callback must be set before rows can be tapped,
 * because the click handler calls it directly.
 */
package cn.zalrabex.mosterclass.ui;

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

import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list by reference. Items and the count are read from it at
     * bind time, so outside changes show after a notify.
     */
    private List<ServerDataBean.QualityCourseBean.ItemListBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 means no row is marked. Any index outside the list also marks nothing.
     */
    private int currentCheckedItemPosition;
    private SelectCallBack selectCallback;

    public void setSelectCallback(SelectCallBack selectCallback) {
        this.selectCallback = selectCallback;
        notifyDataSetChanged();
    }

    public CourseDetailAdapter(List<ServerDataBean.QualityCourseBean.ItemListBean> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        currentCheckedItemPosition = -1;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the index without redrawing. Use it before the first layout, or use check, which also
     * notifies.
     */
    public void setDefaultCheckedItemPosition(int position) {
        currentCheckedItemPosition = position;
    }

    public int getCheckedItemPosition() {
        return currentCheckedItemPosition;
    }

    public void check(int position) {
        setDefaultCheckedItemPosition(position);
        notifyDataSetChanged();
    }

    //创建ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        //子项
        ImageView coursedetail_gridview_iv;
        TextView coursedetail_gridview_tv;
        LinearLayout coursedetail_linearlayout;
        ImageView coursedetail_selected;

        public ViewHolder(View view) {
            super(view);
            coursedetail_gridview_iv = (ImageView) view.findViewById(R.id.coursedetail_gridview_iv);
            coursedetail_gridview_tv = (TextView) view.findViewById(R.id.coursedetail_gridview_tv);
            coursedetail_linearlayout = (LinearLayout) view.findViewById(R.id.coursedetail_linearlayout);
            coursedetail_selected = (ImageView) view.findViewById(R.id.coursedetail_selected);
        }
    }

    //创建视图
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.layout_course_detail, parent, false));
    }

    //将数据绑定到视图
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ServerDataBean.QualityCourseBean.ItemListBean data = mList.get(position);

        ImageUtils.showImgUrlRound(data.getThumb_url(), holder.coursedetail_gridview_iv, 3);
        holder.coursedetail_gridview_tv.setText(data.getName());
        // Both branches set visibility because holders are recycled. Without the else branch, a
        // reused holder would keep the marker of its earlier row.
        if(currentCheckedItemPosition == position) {
            holder.coursedetail_selected.setVisibility(View.VISIBLE);
        }else {
            holder.coursedetail_selected.setVisibility(View.GONE);
        }
        holder.coursedetail_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. check redraws every row, so the
                // marker moves off the row that had it before.
                check(position);
                selectCallback.callBack(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Gets the tapped position after the new selection has been stored.
     */
    public interface SelectCallBack {
        void callBack(int checkPosition);
    }

    //获取个数
    @Override
    public int getItemCount() {
        return mList.size();
    }

}
