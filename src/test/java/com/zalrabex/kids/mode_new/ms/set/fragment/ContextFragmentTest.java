/*
 * Tests the settings screen's content tab. One part is the card lists of each category, loaded
 * from the test server, where a parent hides a card by selecting it, tapping its mark and
 * confirming. Another is the offline notice. The last is the games tab, which lists downloaded
 * games that are still installed. Removing a game there only sends the system's uninstall intent;
 * the files and database rows go only once a matching ACTION_PACKAGE_REMOVED broadcast arrives.
 * Every helper lays the RecyclerView out again before looking up a view holder. TestServer.settle
 * follows each action that reaches the server so results are in place before assertions.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.monsterclass.TestServer;

import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.game.GameActivity;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;
import com.zalrabex.kids.mode_new.ms.set.SetScreen;
import com.zalrabex.kids.mode_new.ms.util.DownManagerUtil;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The content page: the cards of each category, which the parent can hide, and the installed
 * downloaded games, which the parent can uninstall.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextFragmentTest {

    @Before
    public void freshInstall() throws Exception {
        // Opens no activity here, because the game tests must install a package and create files
        // before the content page reads them.
        SetScreen.freshInstall();
    }

    private static RecyclerView list(SetActivity aSet) {
        // Robolectric does not lay out views by itself. Without this measure and layout pass,
        // findViewHolderForAdapterPosition returns null. Only positions that fit in the 800 by 480
        // area get holders.
        RecyclerView lList = (RecyclerView) aSet.findViewById(R.id.rv_list);
        lList.measure(0, 0);
        lList.layout(0, 0, 800, 480);
        return lList;
    }

    /** Taps the cell at aPosition, then its mark, then OK in the confirm dialog. */
    private static void remove(SetActivity aSet, int aPosition) throws Exception {
        // The first click marks the cell and shows its delete mark. The holder is fetched again
        // for the second click, because the first click can rebind the cell.
        list(aSet).findViewHolderForAdapterPosition(aPosition).itemView.performClick();
        list(aSet).findViewHolderForAdapterPosition(aPosition).itemView.findViewById(R.id.set_context_item_del).performClick();
        // OK in the confirm dialog sends the removal, and settle waits for it to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        TestServer.settle();
    }

    private static View mark(SetActivity aSet) {
        // Looks only at position 0, the single game in the games test.
        return list(aSet).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.set_context_item_del);
    }

    private static String name(SetActivity aSet, int aPosition) {
        return ((TextView) list(aSet).findViewHolderForAdapterPosition(aPosition).itemView.findViewById(R.id.set_context_item_tv))
                .getText().toString();
    }

    @Test
    public void aHiddenCardLeavesTheCategorysList() throws Exception {
        SetActivity lSet = SetScreen.open().get();
        SetScreen.tab(lSet, R.id.set_menu_rb_con);
        lSet.findViewById(R.id.rb_2).performClick();
        TestServer.settle();
        // Category rb_2 starts with three cards, and the test hides the first.
        assertEquals(3, list(lSet).getAdapter().getItemCount());
        assertEquals("小熊一家 The Bear Family", name(lSet, 0));

        // try/finally makes the restore run even when an assertion fails, since the hidden card
        // would otherwise stay hidden on the server.
        try {
            remove(lSet, 0);
            // After hiding, the second card moves up to position 0.
            assertEquals(2, list(lSet).getAdapter().getItemCount());
            assertEquals("恐龙探险 Dino Trek", name(lSet, 0));
            // Switching to rb_4 and back reloads the list, so a count of two shows the server kept
            // the hide.
            lSet.findViewById(R.id.rb_4).performClick();
            lSet.findViewById(R.id.rb_2).performClick();
            TestServer.settle();
            assertEquals(2, list(lSet).getAdapter().getItemCount());
        } finally {
            // Shown again for the tests that follow, as the store does when it is bought.
            SetScreen.post("content/blacklist/remove", "", "category_id=50", "item_id=5001");
        }
    }

    @Test
    public void offlineTheCardTabsShowTheNoNetworkNotice() throws Exception {
        SetActivity lSet = SetScreen.open().get();
        SetScreen.tab(lSet, R.id.set_menu_rb_con);
        ConnectivityManager lConnectivity = (ConnectivityManager) lSet.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so it can be restored after the offline part.
        NetworkInfo lNetwork = lConnectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(lConnectivity).setActiveNetworkInfo(null);
        lSet.findViewById(R.id.rb_3).performClick();
        TestServer.settle();
        // The notice appears for a card tab opened while offline.
        assertEquals(View.VISIBLE, lSet.findViewById(R.id.set_connect_no_net).getVisibility());

        shadowOf(lConnectivity).setActiveNetworkInfo(lNetwork);
        lSet.findViewById(R.id.rb_4).performClick();
        TestServer.settle();
        assertEquals(View.GONE, lSet.findViewById(R.id.set_connect_no_net).getVisibility());
        // Back online, the next tab hides the notice and loads its two cards.
        assertEquals(2, list(lSet).getAdapter().getItemCount());
    }

    /** The child has downloaded and installed the first game of the puzzle card; returns its file. */
    private static File installGame() throws Exception {
        // Also makes sure the server is running before GameActivity makes its requests.
        TestServer.start();
        PackageInfo lPackage = new PackageInfo();
        lPackage.packageName = "com.example.kids.puzzle.animals";
        // Registers the package so the app finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(lPackage);
        ChildLocalDataStruct lCard = new ChildLocalDataStruct();
        lCard.setServerId(4901);
        lCard.setCategoryId(49);
        StaticObj.setCategory_id("49");
        // The card and category go into StaticObj before GameActivity is built, because setup runs
        // the activity's creation immediately.
        StaticObj.setCurCard(lCard);
        Robolectric.buildActivity(GameActivity.class).setup();
        TestServer.settle();
        // The folder name 490101 is the same id later looked up for the DataBean and DownData
        // rows.
        File lApk = new File(DownManagerUtil.getInstance().savePath + "490101", "game.apk");
        // Both calls must return true, so the folder and the file have to be new; leftovers from
        // an earlier run fail here.
        assertTrue(lApk.getParentFile().mkdirs() && lApk.createNewFile());
        return lApk;
    }

    /** Opens the content page's games tab. */
    private static SetActivity games() throws Exception {
        SetActivity lSet = SetScreen.open().get();
        SetScreen.tab(lSet, R.id.set_menu_rb_con);
        // Settle after each tap lets that tab's load finish before the next tap.
        lSet.findViewById(R.id.rb_3).performClick();
        TestServer.settle();
        lSet.findViewById(R.id.rb_1).performClick();
        TestServer.settle();
        return lSet;
    }

    @Test
    public void aGameUninstalledOutsideTheAppLeavesTheNothingDownloadedNotice() throws Exception {
        installGame();
        // The package is gone before the page opens, so the APK file alone must not put the game
        // in the list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.kids.puzzle.animals");
        SetActivity lSet = games();
        assertEquals(0, list(lSet).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lSet.findViewById(R.id.iv_down).getVisibility());
    }

    @Test
    public void anUninstalledGameLosesItsFilesAndRows() throws Exception {
        Application lApp = RuntimeEnvironment.getApplication();
        File lApk = installGame();
        // Keeps the PackageInfo so its package name is still at hand after the package is deleted.
        PackageInfo lPackage = lApp.getPackageManager().getPackageInfo("com.example.kids.puzzle.animals", 0);
        SetActivity lSet = games();
        assertEquals(1, list(lSet).getAdapter().getItemCount());
        assertEquals("动物拼图 Animal Puzzle", name(lSet, 0));
        // A second tap takes the game's mark off.
        list(lSet).findViewHolderForAdapterPosition(0).itemView.performClick();
        // One tap shows the mark, and the next one hides it again.
        assertEquals(View.VISIBLE, mark(lSet).getVisibility());
        list(lSet).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, mark(lSet).getVisibility());

        // Confirming removal only starts the system's uninstall screen for the package; nothing is
        // deleted yet.
        remove(lSet, 0);
        Intent lUninstall = shadowOf(lApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, lUninstall.getAction());
        assertEquals("package:com.example.kids.puzzle.animals", lUninstall.getDataString());
        // The parent cancels; another app's removal later leaves the game alone.
        lApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        TestServer.settle();
        // The unrelated broadcast changes nothing: the game is still listed and its APK remains.
        assertEquals(1, list(lSet).getAdapter().getItemCount());
        assertTrue(lApk.exists());
        // The system uninstalls it.
        shadowOf(lApp.getPackageManager()).deletePackage(lPackage.packageName);
        // The package is deleted before the broadcast, so the app sees it gone when it reacts.
        lApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + lPackage.packageName)));
        TestServer.settle();

        // Only after the matching broadcast do the list entry, the APK and both database rows for
        // 490101 go.
        assertEquals(0, list(lSet).getAdapter().getItemCount());
        assertFalse(lApk.exists());
        assertNull(DBManager.getInstance().getDB().findById(CoreDataBean.DataBean.class, "490101"));
        assertNull(DBManager.getInstance().getDB().findById(CoreDataBean.DownData.class, "490101"));
    }
}
