package cn.zalrabex.ui.ex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayerStandard;
import cn.zalrabex.baseframe.ui.view.TiRoundImageView;

/**
 * Standard player that counts the time the video actually plays (stopwatch running only while
 * playing) and tells a listener when the video has played to its end.
 */
public class CommonVideoPlayer extends JZVideoPlayerStandard {
    private final PageTimeTool mPlayTimeTool = new PageTimeTool();
    private OnVideoPlayComplete mOnVideoPlayComplete;

    /**
     * Told when the video has played to its end.
     */
    public interface OnVideoPlayComplete {
        void Complete();
    }

    public CommonVideoPlayer(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    /**
     * The library's thumbnail is swapped for a TiRoundImageView in the same place, which
     * MonsterVideoActivity loads the cover into.
     */
    @Override
    public void init(Context aContext) {
        super.init(aContext);
        TiRoundImageView lThumb = new TiRoundImageView(aContext);
        lThumb.setId(thumbImageView.getId());
        lThumb.setBackground(thumbImageView.getBackground());
        lThumb.setScaleType(thumbImageView.getScaleType());
        lThumb.setOnClickListener(this);
        ViewGroup lParent = (ViewGroup) thumbImageView.getParent();
        int lIndex = lParent.indexOfChild(thumbImageView);
        lParent.removeViewAt(lIndex);
        lParent.addView(lThumb, lIndex, thumbImageView.getLayoutParams());
        thumbImageView = lThumb;
    }

    public void setOnVideoPlayComplete(OnVideoPlayComplete aOnVideoPlayComplete) {
        mOnVideoPlayComplete = aOnVideoPlayComplete;
    }

    /**
     * Milliseconds the video has been playing, pauses and loading left out.
     */
    public long getPalyedValidTime() {
        return mPlayTimeTool.getPageUseTime();
    }

    @Override
    public void onStatePlaying() {
        if (currentState != CURRENT_STATE_PLAYING) {
            mPlayTimeTool.resume();
        }
        super.onStatePlaying();
    }

    // A video leaves the playing state by a pause, its end, an error or its release; the stopwatch
    // stops then (a stopwatch already stopped stays as it is).

    @Override
    public void onStatePause() {
        mPlayTimeTool.pause();
        super.onStatePause();
    }

    @Override
    public void onStateAutoComplete() {
        mPlayTimeTool.pause();
        super.onStateAutoComplete();
    }

    @Override
    public void onStateError() {
        mPlayTimeTool.pause();
        super.onStateError();
    }

    @Override
    public void onStateNormal() {
        mPlayTimeTool.pause();
        super.onStateNormal();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (mOnVideoPlayComplete != null) {
            mOnVideoPlayComplete.Complete();
        }
    }
}
