package cn.zalrabex.monsterclass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zalrabex.monsterclass.ui.MainActivity;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.util.API;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Starts the main screen as LogoActivity does, against the content server stand-in.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** As in a new process: no shop address known yet and nobody signed in. */
    public static void freshStart() throws Exception {
        TestServer.start();
        API.API2 = "";
        API.MAIN_SHOP_OPEN = 1;
        UserManager.getInstance().setUserInfo(null);
    }

    /** Makes the stand-in answer the startup request with these switches (none: the catalog's own). */
    public static void serverSwitches(String aQuery) throws IOException {
        new URL(System.getProperty("api.url") + "stub/app?" + aQuery).openStream().close();
    }

    /** Lets replies, delayed work and pictures arrive. */
    public static void settle() throws InterruptedException {
        TestServer.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestServer.settle();
    }

    /** Starts the main screen; the screens it asks for as it starts (permissions) are left behind. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        while (nextStarted() != null) {
            continue;
        }
        return lMain;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
