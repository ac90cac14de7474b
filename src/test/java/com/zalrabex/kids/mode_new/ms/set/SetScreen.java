package com.zalrabex.kids.mode_new.ms.set;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;

import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.core.aidl.IEyeProAidlInterface;
import com.zalrabex.kids.mode_new.ms.set.server.EyeProtectService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Drives the settings screen as a parent would once past the main screen's puzzle.
 */
public final class SetScreen {

    private SetScreen() {
    }

    /**
     * Starts a test as on a fresh install on a device of its own (so its Huawei account is new to
     * the server): the singletons that keep settings, user and bound services are dropped, as a
     * new process would (the sandbox keeps statics between tests).
     */
    public static void freshInstall() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString());
        TestServer.freshProcess();
    }

    /**
     * The host's part: the app's bindService reaches a real EyeProtectService. Returns its binder;
     * the test stops its clock with stopES() at the end. The service is never destroyed, since its
     * onDestroy ends the process (it runs in a process of its own).
     */
    public static IEyeProAidlInterface provideEyeService() {
        Application lApp = RuntimeEnvironment.getApplication();
        Intent lIntent = new Intent(lApp, EyeProtectService.class);
        IBinder lBinder = Robolectric.buildService(EyeProtectService.class, lIntent).create().get().onBind(lIntent);
        shadowOf(lApp).setComponentNameAndServiceForBindService(lIntent.getComponent(), lBinder);
        return IEyeProAidlInterface.Stub.asInterface(lBinder);
    }

    /** The statistics categories the server has received, once aExpected are all among them. */
    public static Set<String> statistics(String... aExpected) throws Exception {
        Set<String> lCategories = new HashSet<>();
        TestServer.waitUntil(() -> {
            for (JSONObject lReport : TestServer.start().getStatistics()) {
                lCategories.add(lReport.getString("category_id"));
            }
            return lCategories.containsAll(java.util.Arrays.asList(aExpected));
        });
        return lCategories;
    }

    /** Opens the settings screen against the content server stand-in. */
    public static ActivityController<SetActivity> open() throws Exception {
        TestServer.start();
        ActivityController<SetActivity> lController = Robolectric.buildActivity(SetActivity.class).setup();
        TestServer.settle();
        return lController;
    }

    /** Shows the tab of the menu button aTabId. */
    public static void tab(SetActivity aSet, int aTabId) throws Exception {
        aSet.findViewById(aTabId).performClick();
        TestServer.settle();
    }

    /** Wall time of the last tap on the login/logout button. */
    private static long sLastTap;

    /**
     * Taps the login/logout button as a user does, not within 350 ms (wall time) of the tap before:
     * the button takes a quicker one for part of a double tap and ignores it.
     */
    public static void tapLogInOut(SetActivity aSet) throws InterruptedException {
        Thread.sleep(Math.max(0, sLastTap + 350 - System.currentTimeMillis()));
        aSet.findViewById(R.id.iv_logonout).performClick();
        sLastTap = System.currentTimeMillis();
    }

    /** Taps the login button and runs the login screen it opens; returns that screen. */
    public static HWLoginActivity logIn(SetActivity aSet) throws Exception {
        tapLogInOut(aSet);
        Intent lIntent = shadowOf(aSet).getNextStartedActivityForResult().intent;
        HWLoginActivity lLogin = Robolectric.buildActivity(HWLoginActivity.class, lIntent).setup().get();
        TestServer.settle();
        shadowOf(aSet).receiveResult(lIntent, shadowOf(lLogin).getResultCode(), shadowOf(lLogin).getResultIntent());
        TestServer.settle();
        return lLogin;
    }

    /** The reply of the server to command aPath with the session aSession and the form fields aFields ("name=value"). */
    public static String post(String aPath, String aSession, String... aFields) throws Exception {
        HttpURLConnection lConnection = (HttpURLConnection) new URL(System.getProperty("api.url") + aPath).openConnection();
        lConnection.setDoOutput(true);
        StringBuilder lForm = new StringBuilder("session_key=").append(aSession);
        for (String lField : aFields) {
            lForm.append('&').append(lField);
        }
        lConnection.getOutputStream().write(lForm.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream lIn = lConnection.getInputStream()) {
            return new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
