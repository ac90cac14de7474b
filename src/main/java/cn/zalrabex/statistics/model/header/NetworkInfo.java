/*
 * Classifies the connection at construction from the active network and reads the operator name
 * from the telephony service; a missing system service leads to "none" or an empty operator
 * instead of a crash.
 */
package cn.zalrabex.statistics.model.header;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Network part of a statistics header: connection type ("wifi", "mobile", "none") and operator.
 */
public class NetworkInfo {
    private String type;
    private String operator;

    public NetworkInfo(Context aContext) {
        ConnectivityManager lManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo lActive = lManager == null ? null : lManager.getActiveNetworkInfo();
        if (lActive == null || !lActive.isConnected()) {
            type = "none";
        } else {
            // Any connected network that is not Wi-Fi, such as ethernet, is reported as mobile.
            type = lActive.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        TelephonyManager lTelephony = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        operator = lTelephony == null ? "" : lTelephony.getNetworkOperatorName();
    }

    public String getType() {
        return type;
    }

    public String getOperator() {
        return operator;
    }
}
