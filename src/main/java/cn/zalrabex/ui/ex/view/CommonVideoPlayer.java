package cn.zalrabex.ui.ex.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.aliplayer.VideoPlayerStandard;

/**
 * Standard player that counts the time the video actually plays (stopwatch running only while
 * playing) and tells a listener when the video has played to its end.
 */
public class CommonVideoPlayer extends VideoPlayerStandard {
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
    protected void setState(int aState) {
        if (aState == STATE_PLAYING && mState != STATE_PLAYING) {
            mPlayTimeTool.resume();
        } else if (aState != STATE_PLAYING && mState == STATE_PLAYING) {
            mPlayTimeTool.pause();
        }
        super.setState(aState);
    }

    @Override
    protected void onAutoCompletion() {
        super.onAutoCompletion();
        if (mOnVideoPlayComplete != null) {
            mOnVideoPlayComplete.Complete();
        }
    }
}
