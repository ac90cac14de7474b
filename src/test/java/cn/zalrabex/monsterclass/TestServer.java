package cn.zalrabex.monsterclass;

import android.support.v4.content.FileProvider;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.download.GetDownloadManager;
import cn.zalrabex.baseframe.toolkit.NetworkStateManager;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.util.API;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.EyeProUtils;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ContentServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.List;
import java.util.Map;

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
     * settings, user, bound services) and no FileProvider folders of an earlier application.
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
        EyeProUtils.initEyeUtils(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the app's requests have been answered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
