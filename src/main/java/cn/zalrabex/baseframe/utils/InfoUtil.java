/*
 * Shows a short toast with the application as context, so it works without an activity. A call
 * from a thread other than the main one is handed to SingleManager.POST_DELAYED_HANDLER, which
 * runs show again with the same text. The resource overloads resolve the string first and then
 * take the text path.
 */
package cn.zalrabex.baseframe.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.frame.SingleManager;
import cn.zalrabex.basemonsterclass.R;

/**
 * Short toasts; may be called from any thread.
 */
public class InfoUtil {

    public static void show(final String aText) {
        // A toast must be made on a thread with a looper; this check decides whether the toast can
        // be shown now or must be reposted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(FrameApp.getInstance(), aText, Toast.LENGTH_SHORT).show();
        } else {
            SingleManager.POST_DELAYED_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(aText);
                }
            });
        }
    }

    public static void show(int aResId) {
        show(FrameApp.getInstance(), aResId);
    }

    /**
     * The string is looked up on the calling thread, before any repost, so only the resolved text
     * goes to the handler.
     */
    public static void show(Context aContext, int aResId) {
        show(aContext.getString(aResId));
    }

    /** "No network" message. */
    public static void showNoNet() {
        show(R.string.frame_info_no_net);
    }

    /** "Something went wrong, try again" message. */
    public static void showRetry() {
        show(R.string.frame_info_retry);
    }
}
