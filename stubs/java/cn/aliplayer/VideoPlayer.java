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
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Player view: setUp names the video, togglePlay starts, pauses and resumes it. One player plays at
 * a time; a stopped video resumes from where it was (see clearSavedProgress).
 */
public abstract class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /** Orientation given back to the screen when a player leaves full screen (no caller shows that button). */
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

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

    protected String mUrl;
    protected int mState = STATE_NORMAL;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;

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

    /** Leaves full screen if a player is in it; none is here (every caller hides that button), so false. */
    public static boolean backPress() {
        return false;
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
