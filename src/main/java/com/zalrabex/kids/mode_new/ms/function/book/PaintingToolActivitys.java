package com.zalrabex.kids.mode_new.ms.function.book;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.third.photoview.OnSingleFlingListener;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.statisticsproxy.StaticsProxy;

import com.zalrabex.kids.mode_new.ms.core.CommentsActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.book.bean.BookBean;
import com.zalrabex.kids.mode_new.ms.util.Constant;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.ImageUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import java.util.Date;
import java.util.List;

/**
 * Reader of a downloaded picture book without narration (extra "bbean", item in
 * StaticObj.dataIng). Pages turn by button or swipe; after the last page a panel offers the
 * comments, the next book (only while StaticObj.isEnd says there is one) and the way back to the
 * list. It is a PaintingToolActivity so that the app keeps the background music off, as for the
 * other readers; the hooks that drive that reader's narration are replaced, not extended.
 */
public class PaintingToolActivitys extends PaintingToolActivity {

    private CoreDataBean.DataBean mData;
    private List<BookBean.DataBean> mPages;
    private int mCount;
    private PaintingPhotoView mPageView;
    private ImageView mSubtitleView;
    private TextView mInfoView;
    private View mEndView;
    private long mUserTime;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_screens_book;
    }

    /** Replaces the narrated reader's set-up, which would load a narration this book has not. */
    @Override
    protected void initChildrenView() {
        mData = StaticObj.dataIng;
        BookBean lBook = (BookBean) getIntent().getSerializableExtra("bbean");
        if (mData == null || lBook == null || lBook.getData() == null || lBook.getData().isEmpty()) {
            stopFlow();
            finish();
            return;
        }
        mPages = lBook.getData();
        // Source id "1" marks a portrait book; every other book is read in landscape.
        setRequestedOrientation("1".equals(mData.getSourceId()) ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        mPageView = (PaintingPhotoView) findViewById(R.id.screens_book_page);
        mSubtitleView = (ImageView) findViewById(R.id.screens_book_subtitle);
        mInfoView = (TextView) findViewById(R.id.screens_book_info);
        mEndView = findViewById(R.id.screens_end_panel);
        findViewById(R.id.screens_end_next).setVisibility(StaticObj.isEnd ? View.VISIBLE : View.GONE);
        int[] lClickIds = {R.id.screens_book_back, R.id.screens_book_prev, R.id.screens_book_next,
                R.id.screens_end_comments, R.id.screens_end_next, R.id.screens_end_list};
        for (int lId : lClickIds) {
            findViewById(lId).setOnClickListener(this);
        }
        mPageView.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A swipe to the left turns forward, to the right back.
                    turnPage(velocityX < 0);
                }
                return true;
            }
        });
        showPage();
    }

    private void showPage() {
        BookBean.DataBean lPage = mPages.get(mCount);
        mEndView.setVisibility(View.GONE);
        ImageUtils.showImgFile(mData.getUnZipPath() + lPage.getBackground(), mPageView, "1".equals(mData.getSourceId()));
        if (TextUtils.isEmpty(lPage.getSubTitle2())) {
            mSubtitleView.setImageDrawable(null);
        } else {
            ImageUtils.showImgFile(mData.getUnZipPath() + lPage.getSubTitle2(), mSubtitleView);
        }
        mInfoView.setText(mData.getAppName() + " " + (mCount + 1) + "/" + mPages.size());
    }

    /**
     * Forward past the last page opens the end panel; back from the panel closes it first.
     */
    private void turnPage(boolean aForward) {
        if (aForward) {
            if (mCount < mPages.size() - 1) {
                mCount++;
                showPage();
            } else {
                mEndView.setVisibility(View.VISIBLE);
            }
        } else if (mEndView.getVisibility() == View.VISIBLE) {
            mEndView.setVisibility(View.GONE);
        } else if (mCount > 0) {
            mCount--;
            showPage();
        }
    }

    @Override
    public void onClick(View v) {
        int lId = v.getId();
        if (lId == R.id.screens_book_back) {
            finish();
        } else if (lId == R.id.screens_book_prev) {
            turnPage(false);
        } else if (lId == R.id.screens_book_next) {
            turnPage(true);
        } else if (lId == R.id.screens_end_comments) {
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_评论);
            startActivity(new Intent(this, CommentsActivity.class).putExtra("data", mData));
        } else if (lId == R.id.screens_end_next) {
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_下一集);
            // The list screen below this one opens its next book on "do"; CLEAR_TOP closes this
            // reader and SINGLE_TOP hands the intent to the existing list through onNewIntent.
            startActivity(new Intent(this, PaintingActivity.class).putExtra("do", "do")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else if (lId == R.id.screens_end_list) {
            HttpUtil.getUtils().equeStatistics(Constant.StaticType.讲故事_返回目录);
            finish();
        }
    }

    /** The narrated reader's player hooks: nothing to play here. */
    @Override
    protected void onChildrenStart() {
    }

    @Override
    protected void onChildrenStop() {
    }

    @Override
    protected void onChildrenDestroy() {
    }

    /** The base activity's resume work; the narrated reader's own would report its screen. */
    @Override
    protected void onChildrenResume() {
        StaticsProxy.onResume(this);
        startES();
        mUserTime = new Date().getTime();
        StaticsProxy.onScreenForGoogle("讲故事绘本阅读页");
    }

    /** The base activity's pause work; the narrated reader's own would report its book. */
    @Override
    protected void onChildrenPause() {
        StaticsProxy.onPause(this);
        stopES();
        HttpUtil.getUtils().statistics(mData.getAppId(), StaticObj.getCategory_id(), "2", new Date().getTime() - mUserTime);
    }
}
