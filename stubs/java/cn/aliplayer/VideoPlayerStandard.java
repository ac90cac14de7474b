// Stand-in for the video player library (cn.aliplayer), which no registry serves: the standard
// player with its controls (thumb, start button, top bar with back and title; the battery text and
// full-screen button that every caller hides stay empty).
package cn.aliplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalrabex.baseframe.ui.view.TiRoundImageView;

/**
 * Player with controls: the thumb shows until the video plays, the start button starts it, a tap on
 * the playing video pauses it.
 */
public class VideoPlayerStandard extends VideoPlayer implements View.OnClickListener {
    /** The app's rounded image view, so callers can scale it and load the thumb into it. */
    public ImageView thumbImageView;
    public ImageView startButton;
    public LinearLayout topContainer;
    public TextView backButton;
    public TextView batteryLevel;
    public ImageView fullscreenButton;
    private TextView mTitleView;
    private ProgressBar mLoadingView;

    public VideoPlayerStandard(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        float lDp = getResources().getDisplayMetrics().density;
        thumbImageView = new TiRoundImageView(aContext);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(aContext);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams((int) (64 * lDp), (int) (64 * lDp), Gravity.CENTER));
        mLoadingView = new ProgressBar(aContext);
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        topContainer = new LinearLayout(aContext);
        topContainer.setGravity(Gravity.CENTER_VERTICAL);
        topContainer.setBackgroundColor(0x66000000);
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        backButton = barText(aContext, "\u2190", lDp);
        mTitleView = barText(aContext, "", lDp);
        batteryLevel = barText(aContext, "", lDp);
        topContainer.addView(backButton);
        topContainer.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topContainer.addView(batteryLevel);
        fullscreenButton = new ImageView(aContext);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(fullscreenButton, new LayoutParams((int) (40 * lDp), (int) (40 * lDp), Gravity.BOTTOM | Gravity.END));
        setOnClickListener(this);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private static TextView barText(Context aContext, String aText, float aDp) {
        TextView lText = new TextView(aContext);
        lText.setText(aText);
        lText.setTextColor(Color.WHITE);
        lText.setTextSize(18);
        lText.setSingleLine();
        lText.setPadding((int) (8 * aDp), (int) (8 * aDp), (int) (8 * aDp), (int) (8 * aDp));
        return lText;
    }

    @Override
    public void setUp(String aUrl, int aScreenMode, String... aTitle) {
        super.setUp(aUrl, aScreenMode, aTitle);
        mTitleView.setText(aTitle.length > 0 ? aTitle[0] : "");
    }

    @Override
    protected void setState(int aState) {
        super.setState(aState);
        thumbImageView.setVisibility(aState == STATE_PLAYING || aState == STATE_PAUSE ? GONE : VISIBLE);
        startButton.setVisibility(aState == STATE_PLAYING || aState == STATE_PREPARING ? GONE : VISIBLE);
        mLoadingView.setVisibility(aState == STATE_PREPARING ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View aView) {
        if (aView == backButton) {
            Activity lActivity = getActivity();
            if (!backPress() && lActivity != null) {
                lActivity.onBackPressed();
            }
        } else if (aView == startButton || mState == STATE_PLAYING) {
            togglePlay();
        }
    }
}
