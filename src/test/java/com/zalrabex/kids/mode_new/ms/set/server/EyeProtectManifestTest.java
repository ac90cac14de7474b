package com.zalrabex.kids.mode_new.ms.set.server;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import cn.zalrabex.FileHandleService;

import com.zalrabex.kids.mode_new.ms.core.service.BGMusicService;
import com.zalrabex.kids.mode_new.ms.core.service.SoundService;
import com.zalrabex.kids.mode_new.ms.set.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the manifest must say for eye protection and the services: a service whose onDestroy ends
 * its process runs in a process of its own, and the lock screen started every second stays single.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectManifestTest {

    @Test
    public void exitingServicesRunApartAndTheLockScreenIsSingle() throws Exception {
        Application lApp = RuntimeEnvironment.getApplication();
        PackageManager lManager = lApp.getPackageManager();
        for (Class<?> lService : new Class<?>[]{EyeProtectService.class, BGMusicService.class, SoundService.class}) {
            assertNotEquals(lApp.getPackageName(), lManager.getServiceInfo(new ComponentName(lApp, lService), 0).processName);
        }
        lManager.getServiceInfo(new ComponentName(lApp, FileHandleService.class), 0);
        int lMode = lManager.getActivityInfo(new ComponentName(lApp, LockScreenActivity.class), 0).launchMode;
        assertTrue(lMode == ActivityInfo.LAUNCH_SINGLE_TASK || lMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
    }
}
