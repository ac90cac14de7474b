// Stand-in for the video player library (cn.aliplayer), which no registry serves: a small player
// view that plays a URL or a file with android.media.MediaPlayer into a TextureView.
package cn.aliplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Player view: setUp names the video, togglePlay starts, pauses and resumes it. One player plays at
 * a time; a stopped video resumes from where it was (see clearSavedProgress).
 */
public abstract class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /** Orientation given back to the screen when a player leaves full screen. */
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /** Screen mode of a player moved over the whole screen by its full-screen button. */
    public static final int SCREEN_FULLSCREEN = 1;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    private static final String TAG = "VideoPlayer";
    private static final String PROGRESS_PREFS = "video_player_progress";
    /** The player that holds a MediaPlayer, if any. */
    private static VideoPlayer sCurrent;
    private static VideoPlayer sFullscreen;

    protected String mUrl;
    protected int mScreenMode;
    protected int mState = STATE_NORMAL;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ViewGroup mNormalParent;
    private int mNormalIndex;
    private ViewGroup.LayoutParams mNormalParams;
    private int mNormalMode;

    public VideoPlayer(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setBackgroundColor(Color.BLACK);
        TextureView lTextureView = new TextureView(aContext);
        lTextureView.setSurfaceTextureListener(this);
        addView(lTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Stops the playing video, keeping its position for the next start. */
    public static void releaseAllVideos() {
        if (sCurrent != null) {
            if (sCurrent.mState == STATE_PLAYING || sCurrent.mState == STATE_PAUSE) {
                progress(sCurrent.getContext()).edit().putInt(sCurrent.mUrl, sCurrent.mMediaPlayer.getCurrentPosition()).apply();
            }
            sCurrent.dropPlayer(STATE_NORMAL);
        }
    }

    /** Leaves full screen if a player is in it; true when the back press was used for that. */
    public static boolean backPress() {
        if (sFullscreen == null) {
            return false;
        }
        sFullscreen.toggleFullscreen();
        return true;
    }

    /** Forgets the kept position of aUrl, so it plays from the start. */
    public static void clearSavedProgress(Context aContext, String aUrl) {
        progress(aContext).edit().remove(aUrl).apply();
    }

    private static SharedPreferences progress(Context aContext) {
        return aContext.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Names the video (URL or file path); aTitle[0], if given, is its title. aScreenMode is 0 for a
     * player inside its layout, 2 for one that fills a screen of its own.
     */
    public void setUp(String aUrl, int aScreenMode, String... aTitle) {
        if (mMediaPlayer != null && TextUtils.equals(aUrl, mUrl)) {
            return;
        }
        if (mMediaPlayer != null) {
            releaseAllVideos();
        }
        mUrl = aUrl;
        mScreenMode = aScreenMode;
        setState(STATE_NORMAL);
    }

    /** Starts the video, or pauses / resumes it once it plays. */
    protected void togglePlay() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSE);
        } else if (mState == STATE_PAUSE) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mState != STATE_PREPARING && !TextUtils.isEmpty(mUrl)) {
            releaseAllVideos();
            sCurrent = this;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            setState(STATE_PREPARING);
            try {
                mMediaPlayer.setDataSource(mUrl);
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.prepareAsync();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot play " + mUrl, e);
                dropPlayer(STATE_ERROR);
            }
        }
    }

    /** Moves the player over the whole screen (landscape), or back into its layout. */
    protected void toggleFullscreen() {
        Activity lActivity = getActivity();
        if (lActivity == null) {
            return;
        }
        if (mScreenMode == SCREEN_FULLSCREEN) {
            ((ViewGroup) getParent()).removeView(this);
            mNormalParent.addView(this, mNormalIndex, mNormalParams);
            mScreenMode = mNormalMode;
            sFullscreen = null;
            lActivity.setRequestedOrientation(NORMAL_ORIENTATION);
        } else {
            mNormalParent = (ViewGroup) getParent();
            mNormalIndex = mNormalParent.indexOfChild(this);
            mNormalParams = getLayoutParams();
            mNormalMode = mScreenMode;
            mNormalParent.removeView(this);
            ((ViewGroup) lActivity.findViewById(android.R.id.content)).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mScreenMode = SCREEN_FULLSCREEN;
            sFullscreen = this;
            lActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /** Every change of mState passes here; subclasses show it. */
    protected void setState(int aState) {
        mState = aState;
    }

    /** Called once the video has played to its end (after the state became STATE_COMPLETE). */
    protected void onAutoCompletion() {
    }

    protected Activity getActivity() {
        Context lContext = getContext();
        while (lContext instanceof ContextWrapper && !(lContext instanceof Activity)) {
            lContext = ((ContextWrapper) lContext).getBaseContext();
        }
        return lContext instanceof Activity ? (Activity) lContext : null;
    }

    private void dropPlayer(int aState) {
        mMediaPlayer.release();
        mMediaPlayer = null;
        sCurrent = null;
        setKeepScreenOn(false);
        setState(aState);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A full-screen player whose screen closed no longer takes back presses.
        if (sFullscreen == this) {
            sFullscreen = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer aPlayer) {
        int lSaved = progress(getContext()).getInt(mUrl, 0);
        if (lSaved > 0) {
            aPlayer.seekTo(lSaved);
        }
        aPlayer.start();
        setKeepScreenOn(true);
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer aPlayer) {
        clearSavedProgress(getContext(), mUrl);
        dropPlayer(STATE_COMPLETE);
        onAutoCompletion();
    }

    @Override
    public boolean onError(MediaPlayer aPlayer, int aWhat, int aExtra) {
        Log.w(TAG, "error " + aWhat + "/" + aExtra + " playing " + mUrl);
        dropPlayer(STATE_ERROR);
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture aTexture, int aWidth, int aHeight) {
        mSurface = new Surface(aTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture aTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture aTexture, int aWidth, int aHeight) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture aTexture) {
    }
}
