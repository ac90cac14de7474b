package cn.zalrabex.mosterclass.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;
import cn.zalrabex.monsterclass.ui.MainActivity;
import cn.zalrabex.user.UserManager;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives the course screens as a user reaches them: the main screen against the content server
 * stand-in, the screens it starts, the sign-in of an account of its own, taps on list items.
 */
public final class CourseScreens {

    private CourseScreens() {
    }

    /** The main screen once its start-up request has been answered; nobody is signed in. */
    public static MainActivity main() throws Exception {
        TestServer.freshProcess();
        MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        // Its permission request is not of these screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return lMain;
    }

    /** The next screen started (or null). */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts aIntent, which must name aClass, and lets its requests be answered. */
    public static <T extends Activity> T open(Class<T> aClass, Intent aIntent) throws Exception {
        assertEquals(aClass.getName(), aIntent.getComponent().getClassName());
        T lActivity = Robolectric.buildActivity(aClass, aIntent).setup().get();
        TestServer.settle();
        return lActivity;
    }

    /** Starts the next screen started, which must be of aClass. */
    public static <T extends Activity> T open(Class<T> aClass) throws Exception {
        return open(aClass, nextStarted());
    }

    /** The syllabus, from the main screen's syllabus button. */
    public static SyllabusActivity syllabus(MainActivity aMain) throws Exception {
        aMain.findViewById(R.id.main_to_paid_syllabus_iv).performClick();
        return open(SyllabusActivity.class);
    }

    /** Picks the syllabus tab of the radio button aTabId and gives its list, at aIndex. */
    public static RecyclerView tab(SyllabusActivity aSyllabus, int aTabId, int aIndex) {
        ((RadioGroup) aSyllabus.findViewById(R.id.syllabus_title_radio_group)).check(aTabId);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return list(aSyllabus, aIndex);
    }

    /** The list of the syllabus tab at aIndex. */
    public static RecyclerView list(SyllabusActivity aSyllabus, int aIndex) {
        Fragment lTab = aSyllabus.getSupportFragmentManager().getFragments().get(aIndex);
        return (RecyclerView) lTab.getView().findViewById(R.id.fragment_syllabus_item_recycler_view);
    }

    /** Signs in through the login screen with the account of a device of its own. */
    public static void signIn(String aDevice) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, aDevice);
        Robolectric.buildActivity(HWLoginActivity.class).setup();
        TestServer.settle();
    }

    /** A user whose session the server no longer knows. */
    public static void expiredSession() {
        UserManager.getInstance().setUserInfo(new UserManager.UserInfo("expired", 1, "Ann", "", "CN", 1, 0, "", 0, 0));
    }

    /** Enrols the signed-in user in free courses (command 30), one after the other. */
    public static void enrol(int... aCourseIds) throws Exception {
        for (int lId : aCourseIds) {
            Map<String, String> lParams = new HashMap<>();
            lParams.put(ServerManagerConfig.DATA_PARAMS[25], "" + lId);
            lParams.put(ServerManagerConfig.DATA_PARAMS[26], "1");
            new ServerManagerPlus(new ServerManagerPlus.DefaultCallback()).request(30, lParams);
            TestServer.settle();
        }
    }

    /** Installs the app aPackage with a launcher screen; gives that screen. */
    public static ComponentName install(String aPackage) {
        ComponentName lScreen = new ComponentName(aPackage, aPackage + ".Main");
        IntentFilter lFilter = new IntentFilter(Intent.ACTION_MAIN);
        lFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(lScreen);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(lScreen, lFilter);
        return lScreen;
    }

    /** Takes the network away. */
    public static void offline() {
        ConnectivityManager lManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(lManager).setActiveNetworkInfo(null);
    }

    /** Taps item aPosition of a list, as a finger would: down and up at its centre. */
    public static void tap(RecyclerView aList, int aPosition) {
        View lItem = aList.getLayoutManager().findViewByPosition(aPosition);
        float lX = lItem.getLeft() + lItem.getWidth() / 2f;
        float lY = lItem.getTop() + lItem.getHeight() / 2f;
        long lNow = SystemClock.uptimeMillis();
        aList.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, lX, lY, 0));
        aList.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, lX, lY, 0));
    }
}
