package cn.zalrabex.monsterclass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zalrabex.monsterclass.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Starts the main screen as LogoActivity does, against the content server stand-in.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** As in a new process (TestServer.freshProcess). */
    public static void freshStart() throws Exception {
        TestServer.freshProcess();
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

    /** Takes the network away, or gives Wi-Fi back, and tells the app as the system does. */
    public static void network(boolean aConnected) {
        ConnectivityManager lManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(lManager).setActiveNetworkInfo(!aConnected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
