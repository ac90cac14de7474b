// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent.DefaultConnectHandler), which
// no registry serves.
package com.huawei.android.hms.agent;

import android.util.Log;

/** Connect handler that only logs the outcome. */
public class DefaultConnectHandler implements HMSAgent.ConnectHandler {
    @Override
    public void onConnect(int aResult) {
        Log.i("HMSAgent", "connect: " + aResult);
    }
}
