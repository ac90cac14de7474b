/*
 * Checks when a statistics event and a page record reach ContentServer's statistics batches. The
 * test drives the clock with ShadowSystemClock. It taps recommendation 0 and keeps the video
 * screen open for 5 s, then leaves it with its back button. It then runs the upload handler's
 * looper just before and at 30 s after the tap. findRecord scans every batch received for a record
 * of a given type and id, comparing the larger of its time and start fields with the test's start
 * time.
 */
package cn.zalrabex.mosterclass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;
import cn.zalrabex.statistics.core.TcStatInterface;
import cn.zalrabex.ui.ex.view.CommonVideoPlayer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ContentServer;

import java.time.Duration;

/**
 * Sino statistics (StaticsProxy configured from stat_id_class.json) reach the server: events,
 * page parameters and page times, sent one upload interval (30 s) after they are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SinoStatisticsTest {

    /** The record of this type and id made since aSince (wall time) among the batches received. */
    private static JSONObject findRecord(ContentServer aServer, String aType, String aId, long aSince) {
        // A report without a records array is passed over; the first matching record is returned,
        // or null if none matches.
        for (JSONObject lReport : aServer.getStatistics()) {
            JSONArray lRecords = lReport.getJSONArray("records");
            for (int i = 0; lRecords != null && i < lRecords.size(); i++) {
                JSONObject lRecord = lRecords.getJSONObject(i);
                if (aType.equals(lRecord.getString("type")) && aId.equals(lRecord.getString("id"))
                        && Math.max(lRecord.getLongValue("time"), lRecord.getLongValue("start")) >= aSince) {
                    return lRecord;
                }
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from the state TestServer.freshProcess sets up.
        TestServer.freshProcess();
    }

    /** Lets the statistics' upload thread do what is due by the test clock's now: the batch goes out then. */
    private static void uploadsDue() {
        // Reads TcStatInterface's private static mUploadHandler by reflection; idling its looper
        // runs only the messages due by the shadow clock, so an upload posted for later stays
        // queued.
        Handler lUploads = ReflectionHelpers.getStaticField(TcStatInterface.class, "mUploadHandler");
        shadowOf(lUploads.getLooper()).idle();
    }

    @Test
    public void recommendedVideoIsSentWithItsPageTimeAndParametersAfterTheInterval() throws Exception {
        ContentServer lServer = TestServer.start();
        // Wall time taken before the main screen starts; findRecord ignores any record stamped
        // before it.
        long lSince = System.currentTimeMillis();
        ActivityController<MainActivity> lMain = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.settle();
        lMain.get().findViewById(R.id.main_recommend_item_0_frame).performClick();
        Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The main screen is paused and stopped before the video screen is set up, the order
        // Android follows when one screen opens over another.
        lMain.pause().stop();
        ActivityController<MonsterVideoActivity> lVideo = Robolectric.buildActivity(MonsterVideoActivity.class, lIntent).setup();
        // Five seconds pass on the video screen, so its page record's duration divided by 1000
        // must be 5.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ((CommonVideoPlayer) lVideo.get().findViewById(R.id.monster_jcvideo_view)).backButton.performClick();
        lVideo.pause().stop().destroy();

        // 29 s after the tap nothing is sent yet; at 30 s the batch goes out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(24));
        // 5 + 24 = 29 s after the tap, the event must not have reached the server yet.
        uploadsDue();
        assertNull(findRecord(lServer, "event", "01_04", lSince));
        // One more second brings the total to 30 s, when the batch is due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        uploadsDue();
        // The page 07 record carries the intent's TargetId and CategoryId as parameters, along
        // with a duration parameter of "0".
        JSONObject lPage = findRecord(lServer, "page", "07", lSince);
        assertEquals(5, lPage.getLongValue("duration") / 1000);
        assertEquals(lIntent.getStringExtra("TargetId"), lPage.getJSONObject("params").getString("target_id"));
        assertEquals(lIntent.getStringExtra("CategoryId"), lPage.getJSONObject("params").getString("category_id"));
        assertEquals("0", lPage.getJSONObject("params").getString("duration"));
        // The 01_04 event is reported with page "01".
        assertEquals("01", findRecord(lServer, "event", "01_04", lSince).getString("page"));
    }
}
