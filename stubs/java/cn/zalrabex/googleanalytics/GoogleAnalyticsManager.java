// Stand-in for the Google Analytics wrapper (cn.zalrabex.googleanalytics), whose analytics library
// is not among the app's libraries: nothing is sent, screens and events are only logged.
package cn.zalrabex.googleanalytics;

import android.util.Log;

/** Analytics tracker that logs screens and events instead of sending them. */
public class GoogleAnalyticsManager {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalyticsManager sInstance;

    public static synchronized GoogleAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsManager();
        }
        return sInstance;
    }

    /** aGlobalTrackerXmlResId names the tracker configuration (an xml resource). */
    public void init(int aGlobalTrackerXmlResId) {
        Log.d(TAG, "init with tracker config " + aGlobalTrackerXmlResId);
    }

    public void sendScreen(String aScreenName) {
        Log.d(TAG, "screen " + aScreenName);
    }

    public void sendEvent(String aCategory, String aAction) {
        Log.d(TAG, "event " + aCategory + " / " + aAction);
    }
}
