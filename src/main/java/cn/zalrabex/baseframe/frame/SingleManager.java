package cn.zalrabex.baseframe.frame;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide shared helpers: a main-thread handler and a small worker pool.
 */
public final class SingleManager {

    /** Handler on the main looper, for posting (delayed) work to the UI thread. */
    public static final Handler POST_DELAYED_HANDLER = new Handler(Looper.getMainLooper());

    /** Fixed pool for short background jobs. */
    public static final ExecutorService FIXED_THREAD_EXECUTOR = Executors.newFixedThreadPool(3);

    private SingleManager() {
    }
}
