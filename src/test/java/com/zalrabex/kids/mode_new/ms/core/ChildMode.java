package com.zalrabex.kids.mode_new.ms.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.db.DetailListRootData;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.song.MediaPlayerUtils;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the child-mode screens as a user reaches them, from the home menu, against the content
 * server stand-in, on Wi-Fi, offline or with a failing server.
 */
public final class ChildMode {

    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    private ChildMode() {
    }

    /**
     * A clean start on Wi-Fi: the database, downloads and settings an earlier test of this run left
     * in the process are gone, and the server answers every command.
     */
    public static void reset() throws Exception {
        TestServer.freshProcess();
        SCREENS.clear();
        for (Class<?> lTable : new Class<?>[]{ChildLocalDataStruct.class, DetailListRootData.class,
                CoreDataBean.DataBean.class, CoreDataBean.DownData.class}) {
            DBManager.getInstance().getDB().dropTable(lTable);
        }
        // Downloads go to a new folder with a short path: xUtils names its lock of a download after
        // a hash that tells apart only paths differing in their first 150 or so characters, and
        // the host's folders are longer than a device's.
        DownManagerUtil.getInstance().savePath = Files.createTempDirectory("dl").toString() + File.separator;
        // No player is left from an earlier test.
        MediaPlayerUtils.getMPU().destory();
        online(true);
    }

    /** Wi-Fi on, or no network at all. */
    public static void online(boolean aOnline) {
        ConnectivityManager lManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(lManager).setActiveNetworkInfo(!aOnline ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Makes the server answer 503 to these command paths (none: all work again). */
    public static void fail(String aPaths) {
        System.setProperty("stubserver.fail", aPaths);
    }

    /** Taps the home menu entry aEntryId of a new main screen and opens the card screen it starts. */
    public static ChildActivity home(int aEntryId) throws Exception {
        MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        lMain.findViewById(aEntryId).performClick();
        return open(ChildActivity.class);
    }

    /** Builds the screen of the next started intent of aClass, as the system would, and lets it load. */
    public static <T extends Activity> T open(Class<T> aClass) throws Exception {
        return start(aClass, next(aClass));
    }

    /** Builds screen aClass with aIntent (null: none) and lets it load. */
    public static <T extends Activity> T start(Class<T> aClass, Intent aIntent) throws Exception {
        ActivityController<T> lController = Robolectric.buildActivity(aClass, aIntent).setup();
        SCREENS.put(lController.get(), lController);
        settle();
        return lController.get();
    }

    /** The user leaves aScreen (another one covers it) and comes back to it. */
    public static void comeBack(Activity aScreen) throws Exception {
        SCREENS.get(aScreen).pause().stop().restart().start().resume();
        settle();
    }

    /** aIntent reaches aScreen, which is on top (single top), through onNewIntent. */
    public static void deliver(Activity aScreen, Intent aIntent) throws Exception {
        SCREENS.get(aScreen).newIntent(aIntent);
        settle();
    }

    /** The next started intent for aClass; intents for other screens before it are dropped. */
    public static Intent next(Class<?> aClass) {
        Intent lIntent;
        do {
            lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (lIntent != null && (lIntent.getComponent() == null || !lIntent.getComponent().getClassName().equals(aClass.getName())));
        return lIntent;
    }

    /** Answers the requests and runs the delayed list refreshes (1.5 s at most). */
    public static void settle() throws InterruptedException {
        TestServer.settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestServer.settle();
    }

    /** Taps the card aIndex places after the first one the card pager shows. */
    public static void tapCard(ChildActivity aChild, int aIndex) {
        ViewPager lPager = (ViewPager) aChild.findViewById(R.id.vp_list);
        int lPosition = lPager.getCurrentItem() + aIndex;
        for (int i = 0; i < lPager.getChildCount(); i++) {
            if (Integer.valueOf(lPosition).equals(lPager.getChildAt(i).getTag())) {
                lPager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no card page " + lPosition);
    }

    /** The row or tile view of list position aPosition. */
    public static View row(RecyclerView aList, int aPosition) {
        RecyclerView.ViewHolder lHolder = aList.findViewHolderForAdapterPosition(aPosition);
        return lHolder == null ? null : lHolder.itemView;
    }

    /** Lets the downloads started run to their end. */
    public static void downloads() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            settle();
        }
    }
}
