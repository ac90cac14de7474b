package cn.zalrabex.monsterclass;

import org.robolectric.shadows.ShadowLooper;

import stubserver.ContentServer;

import java.net.BindException;
import java.net.URI;

/**
 * Starts the content server stand-in once, on the port of the api.url setting, and lets the app's
 * background replies reach the main thread.
 */
public final class TestServer {

    private static ContentServer sServer;

    private TestServer() {
    }

    public static synchronized ContentServer start() throws Exception {
        if (sServer == null) {
            ContentServer lServer = new ContentServer(URI.create(System.getProperty("api.url")).getPort());
            try {
                lServer.start();
            } catch (BindException e) {
                // Already serving for an earlier sandbox of this run.
            }
            sServer = lServer;
        }
        return sServer;
    }

    /** Runs the main looper until the app's requests have been answered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
