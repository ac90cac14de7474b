/*
 * Checks the five recommendation slots of the main screen against the list the server answers for
 * recommend/daily. It covers what the slots show, what is stored in the
 * MainRecommendLocalDataStruct table, and what shows from that table offline and again after the
 * network returns. It also checks that a fragment detached and attached again shows the list. The
 * last tests tap slots: an empty slot starts nothing, and a filled one starts
 * MonsterVideoActivity, whose cover, playback and end-of-video dialog lead to the store screen.
 * served() reads the expected names straight from the server's response, so the checks follow
 * whatever list it serves.
 */
package cn.zalrabex.mosterclass.ui;

import static cn.zalrabex.monsterclass.MainScreen.launch;
import static cn.zalrabex.monsterclass.MainScreen.network;
import static cn.zalrabex.monsterclass.MainScreen.nextStarted;
import static cn.zalrabex.monsterclass.MainScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.MainRecommendLocalDataStruct;
import cn.zalrabex.monsterclass.MainScreen;
import cn.zalrabex.monsterclass.ui.MainActivity;
import cn.zalrabex.ui.ex.view.CommonVideoPlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalrabex.kids.mode_new.ms.set.H5StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The daily recommendations on the main screen (command 17), their cache, and playing one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRecommendFragmentTest {

    /**
     * The text views of slots 0 to 4, in slot order; shown() reads them in this order, so its list
     * lines up one to one with the server's list.
     */
    private static final int[] TEXTS = {R.id.main_recommend_item_0_tv, R.id.main_recommend_item_1_tv,
            R.id.main_recommend_item_2_tv, R.id.main_recommend_item_3_tv, R.id.main_recommend_item_4_tv};

    @Before
    public void setUp() throws Exception {
        MainScreen.freshStart();
        // On Wi-Fi, where the player starts without asking first.
        network(true);
    }

    /**
     * Gives the five slot texts, in slot order.
     */
    private static List<String> shown(MainActivity aMain) {
        List<String> lNames = new ArrayList<>();
        for (int lId : TEXTS) {
            lNames.add(((TextView) aMain.findViewById(lId)).getText().toString());
        }
        return lNames;
    }

    /**
     * Fetches recommend/daily from the URL in the api.url system property and gives the names in
     * data.recommend_list, in order; the \A delimiter makes Scanner return the whole body as one
     * token.
     */
    private static List<String> served() throws Exception {
        try (Scanner lIn = new Scanner(new URL(System.getProperty("api.url") + "recommend/daily").openStream(), "UTF-8")) {
            JSONArray lList = JSON.parseObject(lIn.useDelimiter("\\A").next()).getJSONObject("data").getJSONArray("recommend_list");
            List<String> lNames = new ArrayList<>();
            for (int i = 0; i < lList.size(); i++) {
                lNames.add(lList.getJSONObject(i).getString("name"));
            }
            return lNames;
        }
    }

    @Test
    public void theServersListIsShownAndCached() throws Exception {
        MainActivity lMain = launch();
        // For this to pass, served() must hold exactly five names, one per slot, in slot order.
        assertEquals(served(), shown(lMain));
        List<String> lCached = new ArrayList<>();
        // The cached rows must come back in the server's order, since they are compared as a list.
        for (MainRecommendLocalDataStruct lRow : DBManager.getInstance().getDB().findAll(MainRecommendLocalDataStruct.class)) {
            lCached.add(lRow.getName());
        }
        assertEquals(served(), lCached);
    }

    @Test
    public void offlineTheCacheShowsAndTheListIsFetchedWhenTheNetworkReturns() throws Exception {
        // Clearing the table first makes the four rows saved below the whole cache.
        DBManager.getInstance().getDB().delete(MainRecommendLocalDataStruct.class);
        List<String> lOld = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            MainRecommendLocalDataStruct lRow = new MainRecommendLocalDataStruct();
            lRow.setServerId(i);
            lRow.setCategoryId(50);
            lRow.setName("yesterday " + i);
            DBManager.getInstance().getDB().save(lRow);
            lOld.add(lRow.getName());
        }
        // Offline, the slots can only fill from the cache: four rows fill slots 0 to 3, and the
        // fifth slot's frame stays hidden because it has no row.
        network(false);
        MainActivity lMain = launch();
        assertEquals(lOld, shown(lMain).subList(0, 4));
        assertEquals(View.GONE, lMain.findViewById(R.id.main_recommend_item_4_frame).getVisibility());

        // Once the network is back and settle has run, the served list replaces the cached names
        // and the fifth frame shows again.
        network(true);
        settle();
        assertEquals(served(), shown(lMain));
        assertEquals(View.VISIBLE, lMain.findViewById(R.id.main_recommend_item_4_frame).getVisibility());
    }

    @Test
    public void aPageTakenOutOfThePagerAndBackShowsTheListAgain() throws Exception {
        MainActivity lMain = launch();
        FragmentManager lManager = lMain.getSupportFragmentManager();
        Fragment lRecommend = null;
        // Keeps the last MainRecommendFragment among the manager's fragments.
        for (Fragment lFragment : lManager.getFragments()) {
            lRecommend = lFragment instanceof MainRecommendFragment ? lFragment : lRecommend;
        }
        // As the pager does with a page it lets go and takes back.
        lManager.beginTransaction().detach(lRecommend).commitNow();
        // Detaching destroys the fragment's view and attaching creates a new one; settle lets any
        // request from the new view be answered before its texts are checked.
        lManager.beginTransaction().attach(lRecommend).commitNow();
        settle();
        assertEquals(served(), shown(lMain));
    }

    @Test
    public void aSlotWithoutARecommendationOpensNothing() throws Exception {
        // A cache of two and no list from the server: the slots after them have nothing to open.
        DBManager.getInstance().getDB().delete(MainRecommendLocalDataStruct.class);
        // Only two rows are saved, so slots 2 to 4 have no cached recommendation.
        for (int i = 1; i <= 2; i++) {
            MainRecommendLocalDataStruct lRow = new MainRecommendLocalDataStruct();
            lRow.setServerId(i);
            lRow.setName("yesterday " + i);
            DBManager.getInstance().getDB().save(lRow);
        }
        // The stubserver.fail property is set to recommend/daily, so no server list arrives and
        // slot 3 stays empty.
        System.setProperty("stubserver.fail", "recommend/daily");
        MainActivity lMain = launch();
        lMain.findViewById(R.id.main_recommend_item_3_frame).performClick();
        // A click on a slot with no data must start no activity.
        assertNull(nextStarted());
    }

    @Test
    public void aTappedRecommendationPlaysAndAtItsEndTheStoreIsOffered() throws Exception {
        MainActivity lMain = launch();
        lMain.findViewById(R.id.main_recommend_item_1_frame).performClick();
        Intent lIntent = nextStarted();
        // Registers a length of 1000 ms with no preparation delay for the URL in the videoUrl
        // extra, so ShadowMediaPlayer can prepare the video and play it to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lIntent.getStringExtra("videoUrl")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The player is built from the very intent the tap sent, so it reads the recommendation's
        // own extras.
        MonsterVideoActivity lPlayer = Robolectric.buildActivity(MonsterVideoActivity.class, lIntent).setup().get();
        CommonVideoPlayer lVideo = (CommonVideoPlayer) lPlayer.findViewById(R.id.monster_jcvideo_view);
        settle();
        // The recommendation's picture shows as the video's cover until it plays.
        assertNotNull(lVideo.thumbImageView.getDrawable());
        // After start, two settle rounds let playback run to its end, and the subscribe dialog
        // must then be showing.
        lVideo.startButton.performClick();
        settle();
        settle();
        Dialog lSubscribe = ShadowDialog.getLatestDialog();
        assertTrue(lSubscribe.isShowing());
        // Confirming the dialog starts the store with the same CategoryId and TargetId extras the
        // video was given.
        lSubscribe.findViewById(R.id.subscribe_btn_ok).performClick();
        Intent lStore = nextStarted();
        assertEquals(H5StoreActivity.class.getName(), lStore.getComponent().getClassName());
        assertEquals(lIntent.getStringExtra("CategoryId"), lStore.getStringExtra("CategoryId"));
        assertEquals(lIntent.getStringExtra("TargetId"), lStore.getStringExtra("TargetId"));
        // Idling the main looper runs what the click posted, after which the player must be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(lPlayer.isFinishing());
    }
}
