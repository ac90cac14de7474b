package com.zalrabex.kids.mode_new.ms.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;
import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Drives the app as a child does: a category of the home menu, then one of its cards.
 */
public final class HomeMenu {

    private HomeMenu() {
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen aIntent names, as Android would, and lets its requests be answered. */
    public static <T extends Activity> T start(Class<T> aClass, Intent aIntent) throws InterruptedException {
        assertEquals(aClass.getName(), String.valueOf(aIntent.getComponent() == null ? aIntent : aIntent.getComponent().getClassName()));
        T lActivity = Robolectric.buildActivity(aClass, aIntent).setup().get();
        TestServer.settle();
        return lActivity;
    }

    /** Shared storage of the tests (the installer's FileProvider remembers its folders). */
    private static Path sStorage;

    /**
     * Gives the test downloads of its own: the download manager forgets earlier tests' commands,
     * and files go to a fresh folder on shared storage, as DownManagerUtil chooses without app
     * storage. Robolectric's app folders are too long: xUtils' download lock tells paths apart by
     * their first 150 or so characters only.
     */
    public static void freshDownloads() throws Exception {
        TestServer.freshProcess();
        if (sStorage == null) {
            sStorage = Files.createTempDirectory("sd");
        }
        ShadowEnvironment.setExternalStorageDirectory(sStorage);
        DownManagerUtil.getInstance().savePath = Files.createTempDirectory(sStorage, "t") + DownManagerUtil.getInstance()._APPS;
    }

    /** Makes aType (a ConnectivityManager type) the connected network, or none for -1. */
    public static void setNetwork(int aType) {
        ConnectivityManager lManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(lManager).setActiveNetworkInfo(aType < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, aType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the home menu entry aMenuId on the main screen and opens the card screen it starts. */
    public static ChildActivity openCategory(int aMenuId) throws Exception {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseMainActivity.PERMISSION_STR);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        lMain.findViewById(aMenuId).performClick();
        return start(ChildActivity.class, nextStarted());
    }

    /**
     * Taps the card of server id aServerId in the looping pager (0 is "my downloads") and returns
     * the intent of the screen it starts.
     */
    public static Intent openCard(ChildActivity aChild, int aServerId) throws Exception {
        ViewPager lPager = (ViewPager) aChild.findViewById(R.id.vp_list);
        int lFirst = lPager.getCurrentItem();
        for (int lPosition = lFirst; lPosition < lFirst + 20; lPosition++) {
            lPager.setCurrentItem(lPosition, false);
            for (int i = 0; i < lPager.getChildCount(); i++) {
                View lPage = lPager.getChildAt(i);
                if (Integer.valueOf(lPosition).equals(lPage.getTag())) {
                    lPage.performClick();
                }
            }
            Intent lIntent = nextStarted();
            if (lIntent != null && StaticObj.getCurCard().getServerId() == aServerId) {
                return lIntent;
            }
        }
        throw new AssertionError("no card " + aServerId);
    }
}
