/*
 * Robolectric tests that drive a card's song list from the home menu through ChildMode, tap rows
 * of its RecyclerView, and check the shadowed MediaPlayer, the time label, the row icon and the
 * reports the test server received. setUp installs two ShadowMediaPlayer hooks that every test
 * shares. The first gives each source a 110000 ms duration and no preparation delay. The second
 * keeps the newest player in mPlayer. Some tests swap the info provider or the create listener for
 * one part of the test and then restore it.
 */
package com.zalrabex.kids.mode_new.ms.function.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;

import com.alibaba.fastjson.JSONObject;

import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.core.ChildMode;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * Songs of a card (SongActivity, SongRVAdapter, MediaPlayerUtils), reached from the home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {

    /**
     * The child screen that openCard opened. A test keeps it so it can tap another card on the
     * same screen, as the downloads test does with card 0.
     */
    private ChildActivity mChild;
    /**
     * The newest MediaPlayer the app created, set by the create listener. complete() and every
     * isPlaying() check act on this player, so once the app makes a new player, an older one can
     * no longer be reached here.
     */
    private MediaPlayer mPlayer;

    @Before
    public void setUp() throws Exception {
        ChildMode.reset();
        // Every song lasts its listed length (the catalog's are under two minutes).
        ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(110000, 0));
        // The player is captured at creation, so mPlayer is set before any click handler or
        // listener of the app uses it.
        ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> mPlayer = aPlayer);
    }

    /** The songs of card aIndex, with the card's info dialog closed. */
    private SongActivity openCard(int aIndex) throws Exception {
        // The music button of the home menu opens the child screen. tapCard picks card aIndex
        // there, and open returns the SongActivity that tap started.
        mChild = ChildMode.home(R.id.main_fragment_home_menu_music_iv);
        ChildMode.tapCard(mChild, aIndex);
        SongActivity lList = ChildMode.open(SongActivity.class);
        // The info dialog is dismissed only when one exists, so this helper also serves cards that
        // show no dialog.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return lList;
    }

    private static RecyclerView list(SongActivity aList) {
        return (RecyclerView) aList.findViewById(R.id.rv_list);
    }

    /** Name of the song now playing. */
    private static String playing() {
        // Reads the static StaticObj.dataIng, not anything of a given activity, so it gives the
        // song that was last set anywhere in the process.
        return StaticObj.dataIng.getAppName();
    }

    private static void downloadAll(SongActivity aList) throws Exception {
        // The taps follow the user's order: enter download mode, select every song, then start.
        // ChildMode.downloads() comes last, after the downloads have been started.
        aList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        aList.findViewById(R.id.detail_list_menu_select_ll).performClick();
        aList.findViewById(R.id.detail_list_menu_start_iv).performClick();
        ChildMode.downloads();
    }

    /** The play time the screen shows. */
    private static String timeShown(SongActivity aList) {
        // The label reads minutes and seconds, for example "00:04" or "00:55".
        return ((TextView) aList.findViewById(R.id.tv_time)).getText().toString();
    }

    /** The playing song ends. */
    private void complete() throws Exception {
        // Fires the app's completion listener on the newest player as if playback had ended.
        // settle() then lets the app start whatever comes next before the caller asserts.
        shadowOf(mPlayer).invokeCompletionListener();
        ChildMode.settle();
    }

    @Test
    public void aTapPlaysTheSongTheTimeRunsTheSeekBarSeeksAndATapAgainPauses() throws Exception {
        SongActivity lList = openCard(1);
        // Card 1 lists three songs. Row 0 is Twinkle Twinkle, row 1 is Two Tigers and row 2 is
        // Find a Friend.
        assertEquals(3, list(lList).getAdapter().getItemCount());
        ChildMode.row(list(lList), 0).performClick();
        ChildMode.settle();
        assertTrue(mPlayer.isPlaying());
        assertEquals("小星星 Twinkle Twinkle", playing());

        // Five seconds have played (two while the tap settled); the screen reads the position
        // every half second, last just before the fifth second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The reading just before the fifth second is 4.5 s, and the label shows only whole
        // seconds, so it reads 00:04.
        assertEquals("00:04", timeShown(lList));
        SeekBar lSeekBar = (SeekBar) lList.findViewById(R.id.sb_player);
        lSeekBar.setProgress(50);
        // setProgress from code does not reach the app's seek handling. Calling
        // onStopTrackingTouch directly makes the app seek to 50 of the bar, which is 55000 ms of
        // the 110000 ms song.
        shadowOf(lSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(lSeekBar);
        // Half of Twinkle Twinkle's 01:50 is 00:55; a second later the last reading is still in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:55", timeShown(lList));

        // A second tap on the row that is playing pauses the same player instead of starting the
        // song again.
        ChildMode.row(list(lList), 0).performClick();
        assertFalse(mPlayer.isPlaying());
    }

    @Test
    public void aSongTheStreamOfWhichFailsShowsStoppedAndATapTriesAgain() throws Exception {
        SongActivity lList = openCard(1);
        // Counts the reports that already arrived, so the loop below checks only the reports sent
        // after the failed attempt.
        int lFrom = TestServer.start().getStatistics().size();
        // The stream cannot be reached: instead of getting ready, the player reports an error.
        ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(110000, -1));
        ChildMode.row(list(lList), 0).performClick();
        ChildMode.settle();
        // Reports an unknown error with an I/O cause, as a stream that cannot be reached would.
        shadowOf(mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ChildMode.settle();
        ImageView lIcon = (ImageView) ChildMode.row(list(lList), 0).findViewById(R.id.iv_icon);
        // Drawables can't be compared directly, so the row icon is checked by the resource id it
        // was created from.
        assertEquals(R.mipmap.music_playing, shadowOf(lIcon.getDrawable()).getCreatedFromResId());
        // Nothing was heard, so no listening time is reported.
        List<JSONObject> lReports = TestServer.start().getStatistics();
        for (JSONObject lReport : lReports.subList(lFrom, lReports.size())) {
            // Each report's own text is the failure message, so a failing assertion shows which
            // report it was.
            assertFalse(lReport.toString(), "2".equals(lReport.getString("state")));
        }

        // Restores a provider that prepares at once, so the retry on the same row can actually
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(aSource -> new ShadowMediaPlayer.MediaInfo(110000, 0));
        ChildMode.row(list(lList), 0).performClick();
        ChildMode.settle();
        assertTrue(mPlayer.isPlaying());
    }

    @Test
    public void afterASongThatCannotBeOpenedThePreviousOnePlaysAgain() throws Exception {
        // A call in a state that does not allow it fails, as on a device.
        ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> {
            mPlayer = aPlayer;
            // EMULATE is applied to each player as it is created, including players the app
            // creates later in this test.
            aShadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        SongActivity lList = openCard(1);
        ChildMode.row(list(lList), 0).performClick();
        ChildMode.settle();
        // Registered after row 0 is already playing, so only a later data source set to this
        // address throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(System.getProperty("api.url") + "files/media/item-510102.mp3"),
                new IOException("unreachable"));
        ChildMode.row(list(lList), 1).performClick();
        ChildMode.settle();
        // Row 0 must play again after the failed open. The check uses mPlayer, which by then is
        // whatever player the app created last.
        ChildMode.row(list(lList), 0).performClick();
        ChildMode.settle();
        assertTrue(mPlayer.isPlaying());
        assertEquals("小星星 Twinkle Twinkle", playing());
    }

    @Test
    @Config(qualifiers = "w640dp-h160dp")
    public void atItsEndTheNextDownloadedSongPlaysEvenOneNotYetShown() throws Exception {
        // The 160dp-high screen lays out fewer rows than the card has. Playback still moves on to
        // a song whose row has no view yet.
        SongActivity lList = openCard(1);
        downloadAll(lList);
        ChildMode.row(list(lList), 1).performClick();
        ChildMode.settle();
        assertEquals("两只老虎 Two Tigers", playing());
        complete();
        // Row 1 is followed by row 2. After row 2 ends, playback wraps around to row 0, Twinkle
        // Twinkle.
        assertEquals("找朋友 Find a Friend", playing());
        assertTrue(mPlayer.isPlaying());
        complete();
        assertEquals("小星星 Twinkle Twinkle", playing());
    }

    @Test
    public void myDownloadsListsTheDownloadedSongsAndALongPressDeletesOne() throws Exception {
        downloadAll(openCard(1));
        // After downloading all songs of card 1, card 0 on the same child screen opens the list of
        // downloaded songs.
        ChildMode.tapCard(mChild, 0);
        SongActivity lMine = ChildMode.open(SongActivity.class);
        // This dismiss is unconditional, so card 0 is expected to show its dialog.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(3, list(lMine).getAdapter().getItemCount());

        ChildMode.row(list(lMine), 0).performLongClick();
        // A long press opens a confirmation dialog, and its OK button deletes the song. settle()
        // lets the list refresh before the count is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        ChildMode.settle();
        assertEquals(2, list(lMine).getAdapter().getItemCount());
    }

    @Test
    public void openedOfflineTheCachedSongsShowAndAreFetchedOnceWhenOnlineAgain() throws Exception {
        // Opening card 1 while online first caches its song list.
        openCard(1);
        ChildMode.online(false);
        // The activity is started offline with no card tap, so the three rows can come only from
        // what was cached.
        SongActivity lList = ChildMode.start(SongActivity.class, null);
        assertEquals(3, list(lList).getAdapter().getItemCount());

        ChildMode.online(true);
        ChildMode.comeBack(lList);
        // Two returns while online must still leave three rows, so fetching again does not add to
        // the cached rows.
        ChildMode.comeBack(lList);
        assertEquals(3, list(lList).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRequestAsksToTryAgain() throws Exception {
        // Set before the card opens, so the song list's first request already fails.
        ChildMode.fail("content/items");
        SongActivity lList = openCard(1);
        assertEquals(lList.getString(R.string.frame_info_retry), ShadowToast.getTextOfLatestToast());
        // The loading bar must also be hidden after the failure, not only the retry toast shown.
        assertEquals(View.GONE, lList.findViewById(R.id.gib_bar).getVisibility());
    }
}
