/*
 * Robolectric tests for MainActivity, each starting from MainScreen.freshStart(), with the server
 * switches reset to empty afterwards so that one test's startup reply does not carry into the
 * next. A test sets switches as a query string, launches the screen and lets main-thread and
 * server work settle. It then reads views, shared preferences, dialogs, popups, notifications and
 * started intents. The music test binds BGMusicService and SoundService through the shadow
 * application, so the activity's bindService reaches live service instances whose players are read
 * by reflection.
 */
package cn.zalrabex.monsterclass.ui;

import static cn.zalrabex.monsterclass.MainScreen.launch;
import static cn.zalrabex.monsterclass.MainScreen.nextStarted;
import static cn.zalrabex.monsterclass.MainScreen.serverSwitches;
import static cn.zalrabex.monsterclass.MainScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.MainScreen;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;
import cn.zalrabex.mosterclass.ui.MonsterVideoActivity;
import cn.zalrabex.user.UserManager;

import com.zalrabex.kids.mode_new.ms.core.BaseMainActivity;
import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.core.service.BGMusicService;
import com.zalrabex.kids.mode_new.ms.core.service.SoundService;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The main screen: what the startup reply (command 1) sets, the update offer, the daily ad, the
 * user, Back, the background music and button sounds, and the downloads left unfinished at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application; the preferences, system services and shadows used by these
     * tests all come from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // The app's default shared preferences file, named by the package name plus _preferences
        // and opened in private mode 0.
        return mApp.getSharedPreferences(mApp.getPackageName() + "_preferences", 0);
    }

    @Before
    public void setUp() throws Exception {
        MainScreen.freshStart();
    }

    @After
    public void tearDown() throws IOException {
        // Empty switches after each test, so the next test's startup reply carries no switch from
        // this one.
        serverSwitches("");
    }

    @Test
    public void startupReplySetsShopButtonRecommendSwitchAndShopAddress() throws Exception {
        // With both shop and recommend at 0, the shop button hides and recommend_switch is stored
        // as 0; the shop address is api.url plus store/.
        serverSwitches("is_shop_open=0&is_recomm_daily=0");
        MainActivity lMain = launch();
        assertEquals(View.GONE, lMain.findViewById(R.id.main_to_shop_iv).getVisibility());
        // The default of -1 shows that the value was written, not merely absent.
        assertEquals(0, prefs().getInt("recommend_switch", -1));
        assertEquals(System.getProperty("api.url") + "store/", prefs().getString("shop_url", ""));
    }

    @Test
    public void withTheRecommendPageClosedTheReplyIsStillHandled() throws Exception {
        serverSwitches("is_recomm_daily=0");
        // The second launch is the one checked: with recommend off, the pager holds one page, and
        // the book entry still starts ChildActivity.
        launch();
        MainActivity lMain = launch();
        assertEquals(1, ((ViewPager) lMain.findViewById(R.id.main_view_pager)).getAdapter().getCount());
        lMain.findViewById(R.id.main_fragment_home_menu_book_iv).performClick();
        assertEquals(ChildActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineTheEntriesWaitForTheStartupReplyThatComesWithTheNetwork() throws Exception {
        MainScreen.network(false);
        MainActivity lMain = launch();
        lMain.findViewById(R.id.main_fragment_home_menu_book_iv).performClick();
        // Without network no startup reply has come, so the book entry starts nothing. Once the
        // network returns and work settles, the same click starts ChildActivity.
        assertNull(nextStarted());
        MainScreen.network(true);
        settle();
        lMain.findViewById(R.id.main_fragment_home_menu_book_iv).performClick();
        assertEquals(ChildActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theServersPlaySwitchHidesThePlayEntry() throws Exception {
        serverSwitches("is_play_open=0");
        MainActivity lMain = launch();
        assertEquals(View.GONE, lMain.findViewById(R.id.main_fragment_home_menu_play_iv).getVisibility());
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // is_new=1 makes the startup reply offer an update dialog, and its OK button starts the
        // download.
        serverSwitches("is_new=1");
        launch();
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) lDialog.findViewById(R.id.iv_title)).getText().toString().contains("New version"));
        lDialog.findViewById(R.id.iv_ok).performClick();

        // Watches the notification after each step of the main thread, until the installer opens
        // (20 s at most).
        NotificationManager lNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Main-looper tasks run one at a time, so each progress notification is read before a
        // later task can replace it.
        ShadowLooper lLooper = shadowOf(Looper.getMainLooper());
        int lProgress = -1;
        Intent lInstall = null;
        // Up to 400 rounds of 50 ms, about 20 s. Each round keeps the highest EXTRA_PROGRESS seen,
        // with -1 meaning none so far, and stops once an activity has been started.
        for (int i = 0; i < 400 && lInstall == null; i++) {
            Thread.sleep(50);
            while (!lLooper.isIdle()) {
                lLooper.runOneTask();
                for (Notification lNotification : shadowOf(lNotifications).getAllNotifications()) {
                    lProgress = Math.max(lProgress, lNotification.extras.getInt(Notification.EXTRA_PROGRESS, -1));
                }
            }
            lInstall = nextStarted();
        }
        // Progress reached 100, the started intent views an .apk as a package archive, and no
        // notification is left.
        assertEquals(100, lProgress);
        assertEquals(Intent.ACTION_VIEW, lInstall.getAction());
        assertEquals("application/vnd.android.package-archive", lInstall.getType());
        assertTrue(lInstall.getData().getPath().endsWith(".apk"));
        assertEquals(0, shadowOf(lNotifications).size());
    }

    @Test
    public void eachAdPictureShowsOnceADay() throws Exception {
        // The store channel's build, with the permissions granted.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.metaData.putString("sino_ad_channel", "store");
        // Grants every permission listed in BaseMainActivity.PERMISSION_STR.
        shadowOf(mApp).grantPermissions(BaseMainActivity.PERMISSION_STR);
        // Two builds in a row each show an ad popup that a click dismisses; on the third launch,
        // the latest popup is not showing.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            TestServer.settle();
            // Memory may run short while the picture loads.
            System.gc();
            settle();
            PopupWindow lAd = shadowOf(mApp).getLatestPopupWindow();
            assertTrue(lAd.isShowing());
            lAd.getContentView().performClick();
            assertFalse(lAd.isShowing());
        }
        launch();
        assertFalse(shadowOf(mApp).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theSignedInUsersNameAndIconShow() throws Exception {
        // Before anyone signs in, the name view shows the app name.
        assertEquals(mApp.getString(R.string.app_name),
                ((TextView) launch().findViewById(R.id.main_user_name)).getText().toString());
        // Running HWLoginActivity signs a user in. The next launch shows that user's name and an
        // icon that is not R.mipmap.userheader and has a positive width.
        Robolectric.buildActivity(HWLoginActivity.class).setup();
        settle();
        MainActivity lMain = launch();
        assertEquals(UserManager.getInstance().getUserInfo().getUsername(),
                ((TextView) lMain.findViewById(R.id.main_user_name)).getText().toString());
        Drawable lIcon = ((ImageView) lMain.findViewById(R.id.main_user_icon)).getDrawable();
        assertNotEquals(R.mipmap.userheader, shadowOf(lIcon).getCreatedFromResId());
        assertTrue(lIcon.getIntrinsicWidth() > 0);
    }

    @Test
    public void backOnTheHomePageAsksToExit() throws Exception {
        MainActivity lMain = launch();
        // The first Back moves the pager to page 1. The second shows the exit dialog, whose OK
        // button finishes the screen and kills the process.
        lMain.onBackPressed();
        assertEquals(1, ((ViewPager) lMain.findViewById(R.id.main_view_pager)).getCurrentItem());
        lMain.onBackPressed();
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertEquals(lMain.getString(R.string.is_exit), ((TextView) lDialog.findViewById(R.id.iv_title)).getText().toString());
        lDialog.findViewById(R.id.iv_ok).performClick();
        assertTrue(lMain.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The service as the system gives it to the app's bindService (its own process on a device). */
    private <T extends Service> T bindable(Class<T> aClass) {
        // Creates the service, then registers its onBind binder for an intent naming aClass, so a
        // bindService with that component receives this instance's binder.
        T lService = Robolectric.buildService(aClass).create().get();
        Intent lIntent = new Intent(mApp, aClass);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(lIntent, lIntent.getComponent(), lService.onBind(lIntent));
        return lService;
    }

    @Test
    public void musicPlaysOnTheMenusPausesOnPlayersAndButtonsSound() throws Exception {
        // Every data source gets 60 s of media info and no preparation delay, so any player the
        // services create can play.
        ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BGMusicService lMusicService = bindable(BGMusicService.class);
        SoundService lSoundService = bindable(SoundService.class);
        ActivityController<MainActivity> lMainController = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // mp is the service's player field, read by reflection.
        MediaPlayer lMusic = ReflectionHelpers.getField(lMusicService, "mp");
        assertTrue(lMusic.isPlaying());

        MainActivity lMain = lMainController.get();
        // The first recommend item starts MonsterVideoActivity. Main is paused before the player
        // is set up and stopped after it, and then the music is paused.
        lMain.findViewById(R.id.main_recommend_item_0_frame).performClick();
        lMainController.pause();
        ActivityController<MonsterVideoActivity> lPlayer = Robolectric.buildActivity(MonsterVideoActivity.class, nextStarted()).setup();
        lMainController.stop();
        settle();
        assertFalse(lMusic.isPlaying());

        // The steps of going back: the player pauses, main restarts and resumes, and the player
        // stops and is destroyed; then the music plays again.
        lPlayer.pause();
        lMainController.restart().start().resume();
        lPlayer.stop().destroy();
        settle();
        assertTrue(lMusic.isPlaying());

        // The shop button plays R.raw.objective_jelly through SoundService's player.
        lMain.findViewById(R.id.main_to_shop_iv).performClick();
        MediaPlayer lSound = ReflectionHelpers.getField(lSoundService, "mp");
        assertEquals(R.raw.objective_jelly, shadowOf(lSound).getSourceResId());
        // On a device create()'s prepare still reaches the listener set just after; here the test delivers it.
        shadowOf(lSound).invokePreparedListener();
        assertTrue(lSound.isPlaying());
    }

    @Test
    public void aDownloadLeftUnfinishedIsStoredAsNotDownloadedWhenTheMainScreenEnds() throws Exception {
        // An item whose download state is DOWNLOAD_ING, saved to the database under id 5001 and
        // added to StaticObj.ld.
        CoreDataBean.DataBean lItem = new CoreDataBean.DataBean();
        lItem.setDd(new CoreDataBean.DownData("5001", "50", "501"));
        lItem.getDd().setDownState(DownManagerUtil.DOWNLOAD_ING);
        DBManager.getInstance().getDB().saveOrUpdate(lItem.getDd());
        StaticObj.ld.add(lItem);
        // After the full lifecycle up to destroy, the list is empty and the stored download state
        // is DOWNLOAD_NO.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        settle();
        assertTrue(StaticObj.ld.isEmpty());
        assertEquals(DownManagerUtil.DOWNLOAD_NO,
                DBManager.getInstance().getDB().findById(CoreDataBean.DownData.class, "5001").getDownState());
    }
}
