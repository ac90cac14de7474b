package cn.zalrabex.baseframe.toolkit;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check.
 */
public class PermissionManager {

    /**
     * Returns true when every permission is held. Otherwise requests the missing ones with
     * aRequestCode (the answer comes to the activity's onRequestPermissionsResult) and returns
     * false.
     */
    public static boolean checkPermission(Activity aActivity, String[] aPermissions, int aRequestCode) {
        List<String> lMissing = new ArrayList<String>();
        for (String lPermission : aPermissions) {
            if (ContextCompat.checkSelfPermission(aActivity, lPermission) != PackageManager.PERMISSION_GRANTED) {
                lMissing.add(lPermission);
            }
        }
        if (lMissing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(aActivity, lMissing.toArray(new String[lMissing.size()]), aRequestCode);
        return false;
    }
}
