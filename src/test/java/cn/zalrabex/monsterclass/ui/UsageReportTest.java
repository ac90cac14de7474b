/*
 * A Robolectric test walks through the main screen, the play entry, a child card and a game, and
 * checks the usage reports each step posts to the test ContentServer. Reports are matched by
 * category_id among those received after a count taken at the start. awaitReport polls until the
 * wanted report arrives and returns the first match.
 */
package cn.zalrabex.monsterclass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;

import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.function.game.GameActivity;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ContentServer;

/**
 * HttpUtil's usage reports (equeStatistics, statisticsZJ, statistics) reach the server from the
 * screens that send them.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

    /**
     * The next activity the application was asked to start, taken from the shadow application.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first report with this category_id received after report aFrom, once it has come. */
    private static JSONObject awaitReport(ContentServer aServer, int aFrom, String aCategoryId) throws Exception {
        // A one-element array lets the lambda store the match, and the null check keeps only the
        // first one.
        JSONObject[] lFound = new JSONObject[1];
        TestServer.waitUntil(() -> {
            // Each poll scans from aFrom, so reports received before the test began cannot satisfy
            // the wait.
            for (JSONObject lReport : aServer.getStatistics().subList(aFrom, aServer.getStatistics().size())) {
                if (lFound[0] == null && aCategoryId.equals(lReport.getString("category_id"))) {
                    lFound[0] = lReport;
                }
            }
            return lFound[0] != null;
        });
        return lFound[0];
    }

    @Before
    public void setUp() throws Exception {
        TestServer.freshProcess();
    }

    @Test
    public void playEntryGameTimeAndMainScreenTimeAreReported() throws Exception {
        ContentServer lServer = TestServer.start();
        // Number of reports received before the main screen is built.
        int lFrom = lServer.getStatistics().size();
        long lStart = System.currentTimeMillis();
        ActivityController<MainActivity> lMain = Robolectric.buildActivity(MainActivity.class).setup();
        long lCreated = System.currentTimeMillis();
        TestServer.settle();

        lMain.get().findViewById(R.id.main_fragment_home_menu_play_iv).performClick();
        JSONObject lEntry = awaitReport(lServer, lFrom, "1002");
        assertEquals("", lEntry.getString("appId"));
        assertEquals("0", lEntry.getString("isAlbum"));

        Intent lChildIntent = nextStarted();
        lMain.pause().stop();
        // Main is paused and stopped before ChildActivity is built from the intent the play entry
        // started.
        ChildActivity lChild = Robolectric.buildActivity(ChildActivity.class, lChildIntent).setup().get();
        TestServer.settle();
        ViewPager lCards = (ViewPager) lChild.findViewById(R.id.vp_list);
        // The card view is found by its position tag. After the game is built and paused, a
        // category 49 report with isAlbum 1 and the current card's server id is expected.
        lCards.findViewWithTag(lCards.getCurrentItem()).performClick();
        Robolectric.buildActivity(GameActivity.class, nextStarted()).setup().pause();
        JSONObject lAlbum = awaitReport(lServer, lFrom, "49");
        assertEquals("" + StaticObj.getCurCard().getServerId(), lAlbum.getString("appId"));
        assertEquals("1", lAlbum.getString("isAlbum"));

        // The main screen reports its time in whole seconds of wall time, from its creation to its
        // end; it has been there a second at least.
        Thread.sleep(Math.max(0, lCreated + 1000 - System.currentTimeMillis()));
        // For example, if the main screen was created at time t and now is t+1200, lShown is 1200
        // ms. The reported runTime must then be at least 1 s and at most the whole seconds since
        // lStart.
        long lShown = System.currentTimeMillis() - lCreated;
        // Resuming main again and destroying it ends the main screen, which brings the category
        // 1007 report.
        lMain.start().resume().pause().stop().destroy();
        JSONObject lMainTime = awaitReport(lServer, lFrom, "1007");
        long lRunTime = Long.parseLong(lMainTime.getString("runTime"));
        assertTrue(lRunTime + " s", lRunTime >= lShown / 1000 && lRunTime <= (System.currentTimeMillis() - lStart) / 1000);
    }
}
