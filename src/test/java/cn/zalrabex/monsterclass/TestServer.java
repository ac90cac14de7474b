package cn.zalrabex.monsterclass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.TextureView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.frame.SingleManager;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.baseframe.server.download.GetDownloadManager;
import cn.zalrabex.baseframe.toolkit.NetworkStateManager;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.util.HttpUtil;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.ThreadFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import okhttp3.OkHttpClient;
import stubserver.ContentServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the content server stand-in once, on the free port of the api.url setting that Maven
 * reserves for the run (a port already taken fails the start), and lets the app's
 * background replies reach the main thread.
 */
public final class TestServer {

    private static ContentServer sServer;

    private TestServer() {
    }

    public static synchronized ContentServer start() throws Exception {
        if (sServer == null) {
            ContentServer lServer = new ContentServer(URI.create(System.getProperty("api.url")).getPort());
            lServer.start();
            sServer = lServer;
        }
        return sServer;
    }

    /**
     * Each test has an application of its own, but the sandbox keeps static fields: starts the
     * test as a new process would, with the server running and answering every command, no shop address known yet, nobody
     * signed in, no network receiver or observer, no singleton of an earlier test (downloads,
     * settings, user, bound services, video player) and no FileProvider folders of an earlier application.
     */
    public static void freshProcess() throws Exception {
        start();
        System.clearProperty("stubserver.fail");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setField(NetworkStateManager.getInstance(), "mReceiver", null);
        ((List<?>) ReflectionHelpers.getField(NetworkStateManager.getInstance().checkGetRegister(), "mObservers")).clear();
        API.API2 = "";
        API.MAIN_SHOP_OPEN = 1;
        UserManager.getInstance().setUserInfo(null);
        for (Class<?> lClass : new Class<?>[]{DBManager.class, DownManagerUtil.class, GetDownloadManager.class, UserManager.class,
                MusicUtils.class, EyeProUtils.class}) {
            for (Field lField : lClass.getDeclaredFields()) {
                if (lField.getType() == lClass && Modifier.isStatic(lField.getModifiers())) {
                    lField.setAccessible(true);
                    lField.set(null, null);
                }
            }
        }
        ReflectionHelpers.setStaticField(AppUseInfo.class, "mManager", null);
        // The video player library's: no media thread, player in front, surface or Wi-Fi question yet.
        if (JZMediaManager.jzMediaManager != null) {
            JZMediaManager.jzMediaManager.mMediaHandlerThread.quit();
            JZMediaManager.jzMediaManager = null;
        }
        JZMediaManager.textureView = null;
        JZMediaManager.savedSurfaceTexture = null;
        JZMediaManager.surface = null;
        JZVideoPlayerManager.FIRST_FLOOR_JZVD = null;
        JZVideoPlayerManager.SECOND_FLOOR_JZVD = null;
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
        EyeProUtils.initEyeUtils(RuntimeEnvironment.getApplication());
    }

    /** The longest a test waits for the app: generous, so that a slow machine does not fail. */
    private static final long LIMIT_SECONDS = 20;

    /**
     * Runs the main looper until the app's work is done: the server stand-in is answering no
     * request, the app's HTTP clients wait for none, the app's and xUtils' thread pools
     * (requests, downloads, pictures, files) have no task left and the main thread has nothing to
     * run, for three rounds 50 ms apart in which the server received no new request (the pictures
     * Picasso fetches come through threads of its own). Fails after LIMIT_SECONDS.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor lServer = sServer == null ? null : ReflectionHelpers.<ThreadPoolExecutor>getField(sServer, "mExecutor");
        long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(LIMIT_SECONDS);
        long lRequests = -1;
        for (int lQuiet = 0; lQuiet < 3; ) {
            assertTrue("the app was still busy after " + LIMIT_SECONDS + " s", System.nanoTime() < lEnd);
            Thread.sleep(50);
            video();
            ShadowLooper.idleMainLooper();
            long lReceived = lServer == null ? 0 : lServer.getTaskCount();
            // Work ending posts its reply to the main thread first, so the looper is asked last.
            boolean lBusy = lReceived != lRequests || (lServer == null ? 0 : unfinished(lServer)) + pending() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            lRequests = lReceived;
            lQuiet = lBusy ? 0 : lQuiet + 1;
        }
    }

    /** Requests and tasks the app has started and not finished. */
    private static long pending() {
        long lPending = 0;
        HttpUtil lUtil = ReflectionHelpers.getStaticField(HttpUtil.class, "utils");
        for (OkHttpClient lClient : new OkHttpClient[]{ReflectionHelpers.getStaticField(ServerManagerPlus.class, "mClient"),
                lUtil == null ? null : ReflectionHelpers.<OkHttpClient>getField(lUtil, "mOkHttpClient")}) {
            if (lClient != null) {
                lPending += lClient.dispatcher().runningCallsCount() + lClient.dispatcher().queuedCallsCount();
            }
        }
        for (Executor lExecutor : new Executor[]{SingleManager.FIXED_THREAD_EXECUTOR,
                ReflectionHelpers.getStaticField(ThreadFactory.class, "executors"),
                ReflectionHelpers.getStaticField(HttpTask.class, "HTTP_EXECUTOR"),
                ReflectionHelpers.getStaticField(HttpTask.class, "CACHE_EXECUTOR"),
                ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(TestServer.class.getClassLoader(), "org.xutils.image.ImageLoader"), "EXECUTOR")}) {
            lPending += unfinished(lExecutor instanceof PriorityExecutor
                    ? ((PriorityExecutor) lExecutor).getThreadPoolExecutor() : (ThreadPoolExecutor) lExecutor);
        }
        return lPending;
    }

    private static long unfinished(ThreadPoolExecutor aExecutor) {
        return aExecutor.getTaskCount() - aExecutor.getCompletedTaskCount();
    }

    /** Runs the main looper until aCondition holds; fails after LIMIT_SECONDS. */
    public static void waitUntil(Callable<Boolean> aCondition) throws Exception {
        long lEnd = System.nanoTime() + TimeUnit.SECONDS.toNanos(LIMIT_SECONDS);
        while (!aCondition.call()) {
            assertTrue("not so after " + LIMIT_SECONDS + " s", System.nanoTime() < lEnd);
            Thread.sleep(20);
            video();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Does for the video player what a device does: the TextureView it shows the video in, once on a
     * screen, gets its surface as TextureView.getTextureLayer gives it (Robolectric draws no
     * hardware layer, so that never happens by itself); then the player's media thread does what
     * it has been asked (open, prepare, start), and posts its news to the main thread.
     */
    public static void video() {
        TextureView lTexture = JZMediaManager.textureView;
        if (lTexture != null && lTexture.isAttachedToWindow() && !lTexture.isAvailable()
                && lTexture.getSurfaceTextureListener() != null) {
            SurfaceTexture lSurface = new SurfaceTexture(false);
            ReflectionHelpers.setField(lTexture, "mSurface", lSurface);
            lTexture.getSurfaceTextureListener().onSurfaceTextureAvailable(lSurface, lTexture.getWidth(), lTexture.getHeight());
        }
        if (JZMediaManager.jzMediaManager != null) {
            shadowOf(JZMediaManager.jzMediaManager.mMediaHandlerThread.getLooper()).idle();
        }
    }
}
