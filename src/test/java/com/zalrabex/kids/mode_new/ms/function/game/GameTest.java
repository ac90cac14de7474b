/*
 * Tests the game list of a play card against TestServer: opening, the info dialog, download and
 * the installer intent, launch after a faked install, and delete with uninstall. It also checks
 * the file list handed to FileHandleService when the list stops. HomeMenu supplies the card
 * intent, the network switch and the queue of started activities. TestServer.settle and waitUntil
 * wait for replies and downloads. StaticObj's current card is shared state that tests change
 * directly.
 */
package com.zalrabex.kids.mode_new.ms.function.game;

import static cn.zalrabex.monsterclass.TestServer.waitUntil;
import static com.zalrabex.kids.mode_new.ms.function.HomeMenu.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.FileHandleService;
import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.HomeMenu;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Games: the list of a play card, the info dialog, download and install, launch, delete and
 * uninstall, and the hand-over to FileHandleService.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Package of the first game on card 4901. It is used for the fake install and to check both
     * the launched and the uninstalled package.
     */
    private static final String PUZZLE = "com.example.kids.puzzle.animals";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each begins from HomeMenu's fresh download state.
        HomeMenu.freshDownloads();
    }

    static ActivityController<GameActivity> openCard(int aServerId) throws Exception {
        // The card is found in the play category by server id, not position. setup brings the
        // activity to resumed, and settle waits for the list reply.
        Intent lIntent = HomeMenu.openCard(HomeMenu.openCategory(R.id.main_fragment_home_menu_play_iv), aServerId);
        ActivityController<GameActivity> lList = Robolectric.buildActivity(GameActivity.class, lIntent).setup();
        TestServer.settle();
        return lList;
    }

    static View row(GameActivity aList, int aPosition) {
        RecyclerView lGrid = (RecyclerView) aList.findViewById(R.id.show_girdview);
        // Idling first lets the grid lay out. Otherwise findViewHolderForAdapterPosition returns
        // null for an unbound row and itemView throws.
        ShadowLooper.idleMainLooper();
        return lGrid.findViewHolderForAdapterPosition(aPosition).itemView;
    }

    /** What the system does once the user has installed the game: it can be launched. */
    static void install(String aPackage) {
        // Registers the package, a launcher activity named package plus .Main, and a MAIN/LAUNCHER
        // filter for it, so a launch intent for the package resolves.
        PackageInfo lInfo = new PackageInfo();
        lInfo.packageName = aPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(lInfo);
        ComponentName lLauncher = new ComponentName(aPackage, aPackage + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(lLauncher);
        IntentFilter lFilter = new IntentFilter(Intent.ACTION_MAIN);
        lFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(lLauncher, lFilter);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGameIsDownloadedInstalledLaunchedAndUninstalled() throws Exception {
        ActivityController<GameActivity> lController = openCard(4901);
        final GameActivity lList = lController.get();
        assertEquals("拼图乐园 Puzzle Park", ((TextView) lList.findViewById(R.id.show_title)).getText().toString());
        assertEquals(3, ((RecyclerView) lList.findViewById(R.id.show_girdview)).getAdapter().getItemCount());

        // The first tap shows what the game is; "sure" downloads it, and the installer opens.
        row(lList, 0).performClick();
        // The dialog is read from the activity's mInfoDialog field; this game's gallery has three
        // pictures.
        assertTrue(lList.mInfoDialog.isShowing());
        assertEquals("动物拼图 Animal Puzzle", ((TextView) lList.mInfoDialog.findViewById(R.id.dialog_info_title)).getText().toString());
        assertEquals(3, ((RecyclerView) lList.mInfoDialog.findViewById(R.id.rv_dialog_info_gallery)).getAdapter().getItemCount());
        lList.mInfoDialog.findViewById(R.id.dialog_info_sure).performClick();
        final Intent[] lInstaller = new Intent[1];
        // The download does not finish at once, so nextStarted is polled until the installer
        // intent appears. The one-slot array lets the lambda store it.
        waitUntil(() -> (lInstaller[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, lInstaller[0].getAction());
        assertEquals("application/vnd.android.package-archive", lInstaller[0].getType());

        // The child installs it and comes back to the list.
        lController.pause().stop();
        install(PUZZLE);
        lController.restart().start().resume();
        row(lList, 0).performClick();
        assertEquals(PUZZLE, nextStarted().getComponent().getPackageName());
        // The settings' "content" tab lists installed games from their records.
        List<CoreDataBean.DownData> lInstalled = DBManager.getInstance().getDB().selector(CoreDataBean.DownData.class)
                .expr("CATEGORY_ID = 49 AND DOWN_STATE = 4").findAll();
        // The only installed record is the first game, 490101.
        assertEquals("490101", lInstalled.get(0).getAppId());

        // A long press deletes the download and uninstalls the game.
        File lDownload = new File(((CoreDataBean.DataBean) row(lList, 0).findViewById(R.id.rl_box).getTag()).getSavePath());
        assertTrue(lDownload.exists());
        row(lList, 0).findViewById(R.id.rl_box).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        // Confirming removes the file and starts the system uninstall for the package.
        assertFalse(lDownload.exists());
        Intent lUninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, lUninstall.getAction());
        assertEquals("package:" + PUZZLE, lUninstall.getDataString());

        // Started services are cleared first, so the next one is what stopping the list starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        lController.pause().stop();
        Intent lService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileHandleService.class.getName(), lService.getComponent().getClassName());
        // On its way to the service the intent is parcelled.
        Parcel lParcel = Parcel.obtain();
        // Writing the intent out and reading it back shows file_list still holds three entries
        // after parcelling.
        lService.writeToParcel(lParcel, 0);
        lParcel.setDataPosition(0);
        assertEquals(3, ((List<CoreDataBean.DataBean>) Intent.CREATOR.createFromParcel(lParcel).getSerializableExtra("file_list")).size());
    }

    @Test
    public void offlineACardShowsTheGamesKeptFromItsLastVisit() throws Exception {
        openCard(4901);
        // Network -1 takes the list offline. An activity built with no intent then shows the three
        // games kept from the earlier visit.
        HomeMenu.setNetwork(-1);
        GameActivity lOffline = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((RecyclerView) lOffline.findViewById(R.id.show_girdview)).getAdapter().getItemCount());
    }

    @Test
    public void aCardTheServerDoesNotKnowAsksToTryAgain() throws Exception {
        GameActivity lList = openCard(4901).get();
        // Setting the shared current card to 4999 makes the next list request a card the server
        // does not have.
        StaticObj.getCurCard().setServerId(4999);
        GameActivity lFailed = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestServer.settle();
        assertEquals(lList.getString(R.string.frame_info_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lFailed.findViewById(R.id.gib_bar).getVisibility());
    }

    @Test
    public void withoutACardTheListClosesQuietly() {
        StaticObj.setCurCard(null);
        // With no current card the list finishes, and it is still driven through destroy without
        // error.
        assertTrue(Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy().get().isFinishing());
    }
}
