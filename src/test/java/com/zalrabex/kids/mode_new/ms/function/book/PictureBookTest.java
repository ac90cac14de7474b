/*
 * Tests picture books end to end: HomeMenu opens the book menu and taps card 6201, whose list
 * holds three books. The tests then drive the list, the online reader PaintingToolActivity2, the
 * narrated reader PaintingToolActivity and PaintingToolActivitys for a book without narration.
 * Downloads and unzips run for real into a folder set up per test, so the helpers use waitUntil to
 * wait for the menu to close or for a reader intent to be started. Narration lengths are
 * registered with ShadowMediaPlayer before a reader plays them, and page turns are checked by
 * advancing the main looper. StaticObj's current card and dataIng carry state between the screens.
 */
package com.zalrabex.kids.mode_new.ms.function.book;

import static cn.zalrabex.monsterclass.TestServer.waitUntil;
import static com.zalrabex.kids.mode_new.ms.function.HomeMenu.nextStarted;
import static com.zalrabex.kids.mode_new.ms.function.HomeMenu.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.ChildLocalDataStruct;
import cn.zalrabex.monsterclass.TestServer;

import com.zalrabex.kids.mode_new.ms.core.CommentsActivity;
import com.zalrabex.kids.mode_new.ms.core.aidl.IMusicAidlInterface;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.function.HomeMenu;
import com.zalrabex.kids.mode_new.ms.function.book.adapter.PaintingGVAdapter;
import com.zalrabex.kids.mode_new.ms.util.MusicUtils;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Picture books: the list of a story card, the online reader, downloads, the readers of
 * downloaded books and "my downloads".
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets its own download folder, and the download commands of earlier tests are
        // forgotten, so no book counts as already downloaded.
        HomeMenu.freshDownloads();
    }

    /** The list of a story card, once its loading animation (1.5 s) is over. */
    static PaintingActivity openCard(int aServerId) throws Exception {
        PaintingActivity lList = start(PaintingActivity.class, HomeMenu.openCard(HomeMenu.openCategory(R.id.main_fragment_home_menu_book_iv), aServerId));
        // Rows are read only after the 1.5 s loading animation is over.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return lList;
    }

    static PaintingGVAdapter adapter(PaintingActivity aList) {
        return (PaintingGVAdapter) ((RecyclerView) aList.findViewById(R.id.rv_list)).getAdapter();
    }

    static View row(PaintingActivity aList, int aPosition) {
        RecyclerView lGrid = (RecyclerView) aList.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking
        // for a position off screen throws a NullPointerException here.
        return lGrid.findViewHolderForAdapterPosition(aPosition).itemView.findViewById(R.id.rl_box);
    }

    /** Downloads every book of the list through the menu: download, select all, start. */
    static void downloadAll(final PaintingActivity aList) throws Exception {
        // The order matters: download enters selection, the select control marks every book, and
        // start begins the downloads.
        aList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        aList.findViewById(R.id.detail_list_menu_select_ll).performClick();
        aList.findViewById(R.id.detail_list_menu_start_iv).performClick();
        // Once every book is down, the menu closes.
        waitUntil(() -> aList.findViewById(R.id.detail_list_menu_ll).getVisibility() == View.GONE);
    }

    /** Taps a downloaded book and returns the reader its unzipped "1.txt" opens. */
    static Intent openDownloaded(PaintingActivity aList, int aPosition) throws Exception {
        row(aList, aPosition).performClick();
        return unzipped();
    }

    static Intent unzipped() throws Exception {
        final Intent[] lIntent = new Intent[1];
        // The reader is started only once the unzip ends, so this polls the queue; the one-element
        // array lets the lambda keep the intent it took off.
        waitUntil(() -> (lIntent[0] = nextStarted()) != null);
        return lIntent[0];
    }

    static String pageInfo(Activity aReader, int aId) {
        String lText = ((TextView) aReader.findViewById(aId)).getText().toString();
        // Keeps the text after the last space, so a text ending in " 2/3" gives "2/3"; a text with
        // no space is returned whole, because lastIndexOf then gives -1.
        return lText.substring(lText.lastIndexOf(' ') + 1);
    }

    /** Narration of aPages pages, aMillis long each, at aPath with %d for the page number. */
    static void narration(String aPath, int aPages, int aMillis) {
        // With 3 pages and a path ending in "p%d.mp3", this registers p1.mp3, p2.mp3 and p3.mp3,
        // each aMillis long with no delay before it is prepared.
        for (int i = 1; i <= aPages; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(aPath, i)), new ShadowMediaPlayer.MediaInfo(aMillis, 0));
        }
    }

    /** A quick swipe across aView, to the left (forward) or to the right. */
    static void fling(View aView, boolean aForward) {
        long lTime = SystemClock.uptimeMillis();
        // Forward moves the finger from x 400 to 100, that is 300 px to the left, over 30 ms at a
        // fixed y of 100, which makes a quick swipe.
        float[] lXs = aForward ? new float[]{400, 300, 200, 100} : new float[]{100, 200, 300, 400};
        int[] lActions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < lXs.length; i++) {
            aView.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + i * 10, lActions[i], lXs[i], 100, 0));
        }
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
    }

    @Test
    public void aStoryCardListsItsBooksAndABookNotDownloadedIsReadOnline() throws Exception {
        // The narration of the online book's three pages, 3 s each, is registered before the
        // reader can ask for it.
        narration(TestServer.start().getApiUrl() + "files/media/book-620101-p%d.mp3", 3, 3000);
        PaintingActivity lList = openCard(6201);
        assertEquals("动物故事 Animal Tales", ((TextView) lList.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, adapter(lList).getItemCount());

        row(lList, 0).performClick();
        PaintingToolActivity2 lReader = start(PaintingToolActivity2.class, nextStarted());
        assertEquals("1/3", pageInfo(lReader, R.id.tv_datainfo));
        // The bottom control turns one page forward and the top control one page back.
        lReader.findViewById(R.id.painting_tool_bottom).performClick();
        assertEquals("2/3", pageInfo(lReader, R.id.tv_datainfo));
        lReader.findViewById(R.id.painting_tool_top).performClick();
        assertEquals("1/3", pageInfo(lReader, R.id.tv_datainfo));
        // The page's narration (3 s) ends; the page stays 5 s in all, then turns by itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("1/3", pageInfo(lReader, R.id.tv_datainfo));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("2/3", pageInfo(lReader, R.id.tv_datainfo));
    }

    @Test
    public void selectedBooksDownloadAndADownloadedBookOpensInTheNarratedReader() throws Exception {
        PaintingActivity lList = openCard(6201);
        downloadAll(lList);
        assertTrue(adapter(lList).isDownloadedAll());

        row(lList, 0).performClick();
        // The unzip path is known only once the tap has set dataIng, so the narration is
        // registered after the tap but before the reader is built.
        narration(StaticObj.dataIng.getUnZipPath() + "p%d.mp3", 3, 3000);
        PaintingToolActivity lReader = start(PaintingToolActivity.class, unzipped());
        assertEquals("1/3", pageInfo(lReader, R.id.tv_datainfo));
        // 5 s turns the page by itself, and a swipe to the right turns it back.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("2/3", pageInfo(lReader, R.id.tv_datainfo));
        fling(lReader.findViewById(R.id.iv_paintingtool_bg), false);
        assertEquals("1/3", pageInfo(lReader, R.id.tv_datainfo));
    }

    /** The background music, as the app's music service would play it. */
    static final class BackgroundMusic extends IMusicAidlInterface.Stub {
        /**
         * The flag starts false, so the later assertFalse holds both when the reader pauses the
         * music and when it never calls it.
         */
        boolean mPlaying;

        @Override
        public void palyOrPause(boolean aPlay) {
            mPlaying = aPlay;
        }
    }

    @Test
    public void aBookWithoutNarrationEndsWithItsCommentsTheNextBookAndTheList() throws Exception {
        PaintingActivity lList = openCard(6201);
        downloadAll(lList);
        BackgroundMusic lMusic = new BackgroundMusic();
        // The stub takes the place of the music service, so the reader's play and pause calls land
        // in mPlaying.
        MusicUtils.getMusicUtils().setBgsc(lMusic);
        // Position 1 is the second book, 620102, which has four pages and no narration.
        PaintingToolActivitys lReader = start(PaintingToolActivitys.class, openDownloaded(lList, 1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(lMusic.mPlaying);
        assertEquals("1/4", pageInfo(lReader, R.id.screens_book_info));
        fling(lReader.findViewById(R.id.screens_book_page), true);
        assertEquals("2/4", pageInfo(lReader, R.id.screens_book_info));
        // From page 2/4, three taps on next give 3/4, 4/4 and then the end panel.
        for (int i = 0; i < 3; i++) {
            lReader.findViewById(R.id.screens_book_next).performClick();
        }
        assertEquals(View.VISIBLE, lReader.findViewById(R.id.screens_end_panel).getVisibility());

        lReader.findViewById(R.id.screens_end_comments).performClick();
        Intent lComments = nextStarted();
        assertEquals(CommentsActivity.class.getName(), lComments.getComponent().getClassName());
        // The comments intent carries the book as its "data" extra.
        assertEquals("620102", ((CoreDataBean.DataBean) lComments.getSerializableExtra("data")).getAppId());
        // The next book opens from the list, which the "do" intent reaches in onNewIntent.
        lReader.findViewById(R.id.screens_end_next).performClick();
        assertTrue(lReader.isFinishing());
        Intent lNext = nextStarted();
        assertEquals("do", lNext.getStringExtra("do"));
        lList.onNewIntent(lNext);
        PaintingToolActivitys lLast = start(PaintingToolActivitys.class, unzipped());
        // The third book is the last one of the card.
        assertEquals("620103", StaticObj.dataIng.getAppId());
        // The last book of the card offers no next one.
        assertEquals(View.GONE, lLast.findViewById(R.id.screens_end_next).getVisibility());
        lLast.findViewById(R.id.screens_end_list).performClick();
        assertTrue(lLast.isFinishing());
    }

    @Test
    public void leavingSelectionHidesTheCheckMarks() throws Exception {
        PaintingActivity lList = openCard(6201);
        lList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Entering selection shows a check mark on every row once 100 ms have passed; tapping
        // download again leaves selection.
        assertEquals(View.VISIBLE, row(lList, 1).findViewById(R.id.detail_list_item_selected_iv).getVisibility());
        lList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, row(lList, 1).findViewById(R.id.detail_list_item_selected_iv).getVisibility());
    }

    @Test
    public void aDeletedBookCanBeDownloadedAgainAndLeavesMyDownloads() throws Exception {
        PaintingActivity lList = openCard(6201);
        downloadAll(lList);
        // A long click asks before deleting, and confirm taps OK on that dialog.
        row(lList, 0).performLongClick();
        confirm();
        // The download menu takes the deleted book again.
        lList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        assertEquals(View.VISIBLE, lList.findViewById(R.id.detail_list_menu_ll).getVisibility());

        // A card with server id 0 makes the list show my downloads, as in the looping pager.
        StaticObj.setCurCard(myDownloads());
        PaintingActivity lMine = start(PaintingActivity.class, new Intent(lList, PaintingActivity.class));
        assertEquals(lList.getString(R.string.mydown), ((TextView) lMine.findViewById(R.id.tv_title)).getText().toString());
        // Two of the three downloaded books are left after the first one was deleted.
        assertEquals(2, adapter(lMine).getItemCount());
        row(lMine, 0).performLongClick();
        confirm();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, adapter(lMine).getItemCount());
        // The download commands move down with their books, and none is left past the end.
        Field lMap = PaintingGVAdapter.class.getDeclaredField("mDownloadCommandMap");
        lMap.setAccessible(true);
        SparseArray<?> lCommands = (SparseArray<?>) lMap.get(adapter(lMine));
        assertEquals(1, lCommands.size());
        // The moved command reports to its new row, which stays counted as downloaded.
        assertEquals(0, ((DownloadTag) ((GetDownloadCommand) lCommands.get(0)).getTag()).mPos);
        Field lDownloaded = PaintingGVAdapter.class.getDeclaredField("mDownloadedList");
        lDownloaded.setAccessible(true);
        assertEquals(Arrays.asList(0), lDownloaded.get(adapter(lMine)));
    }

    @Test
    public void aDownloadedBookWithoutItsPagesClosesTheProgressDialog() throws Exception {
        PaintingActivity lList = openCard(6201);
        downloadAll(lList);
        openDownloaded(lList, 0);
        // Deleting the unzipped 1.txt of the book that was opened leaves it without pages, so the
        // second tap has to close the progress dialog and start no reader.
        assertTrue(new File(StaticObj.dataIng.getUnZipPath() + "1.txt").delete());
        row(lList, 0).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    /**
     * A call rings and ends while aReader reads its first page (narration 3 s): the pages turn on
     * by themselves; phone-state broadcasts add no listener, and a closed reader leaves none.
     */
    static void aCallComesAndGoes(ActivityController<? extends Activity> aReader) {
        // The shadow keeps the one PhoneStateListener the reader registered, which lets the test
        // compare it and send call states to it.
        ShadowTelephonyManager lPhone = shadowOf((TelephonyManager) aReader.get().getSystemService(Activity.TELEPHONY_SERVICE));
        PhoneStateListener lListener = lPhone.getListener();
        aReader.get().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        // The same listener object after the broadcast shows that the broadcast added none.
        assertSame(lListener, lPhone.getListener());
        lPhone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call unchecks the play control.
        assertFalse(((CheckBox) aReader.get().findViewById(R.id.painting_tool_play)).isChecked());
        lPhone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Once the call is over, 5 s of looper time turn the page to 2/3 by itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("2/3", pageInfo(aReader.get(), R.id.tv_datainfo));
        aReader.pause().stop().destroy();
        // Destroying the reader sets the listened events to LISTEN_NONE.
        assertEquals(PhoneStateListener.LISTEN_NONE, lPhone.getEventFlags());
    }

    @Test
    public void afterACallBothReadersTurnTheirPagesAgain() throws Exception {
        narration(TestServer.start().getApiUrl() + "files/media/book-620101-p%d.mp3", 3, 3000);
        PaintingActivity lList = openCard(6201);
        row(lList, 0).performClick();
        // A controller is passed instead of a screen, so the helper can take the reader through
        // pause, stop and destroy.
        aCallComesAndGoes(Robolectric.buildActivity(PaintingToolActivity2.class, nextStarted()).setup());

        downloadAll(lList);
        row(lList, 0).performClick();
        narration(StaticObj.dataIng.getUnZipPath() + "p%d.mp3", 3, 3000);
        aCallComesAndGoes(Robolectric.buildActivity(PaintingToolActivity.class, unzipped()).setup());
    }

    static ChildLocalDataStruct myDownloads() {
        ChildLocalDataStruct lCard = new ChildLocalDataStruct();
        // Category 62 with server id 0 and free set to 1 is the card of my downloads.
        lCard.setCategoryId(62);
        lCard.setServerId(0);
        lCard.setFree(1);
        return lCard;
    }

    @Test
    public void theOnlineNarrationGoesOnWhenTheChildComesBack() throws Exception {
        narration(TestServer.start().getApiUrl() + "files/media/book-620101-p%d.mp3", 3, 3000);
        PaintingActivity lList = openCard(6201);
        row(lList, 0).performClick();
        ActivityController<PaintingToolActivity2> lReader = Robolectric.buildActivity(PaintingToolActivity2.class, nextStarted()).setup();
        // Idling runs what the reader posted at start, so narration is playing before play is
        // checked.
        ShadowLooper.idleMainLooper();
        CheckBox lPlay = (CheckBox) lReader.get().findViewById(R.id.painting_tool_play);
        assertTrue(lPlay.isChecked());
        // Stopping the reader unchecks play, and coming back checks it again, so the narration
        // goes on.
        lReader.pause().stop();
        assertFalse(lPlay.isChecked());
        lReader.restart().start().resume();
        assertTrue(lPlay.isChecked());
    }

    @Test
    public void offlineACardShowsTheBooksKeptFromItsLastVisit() throws Exception {
        PaintingActivity lList = openCard(6201);
        // With no network, a new list of the same card shows the three books kept from the last
        // visit.
        HomeMenu.setNetwork(-1);
        PaintingActivity lOffline = start(PaintingActivity.class, new Intent(lList, PaintingActivity.class));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, adapter(lOffline).getItemCount());
    }

    @Test
    public void aCardFirstOpenedOfflineListsItsBooksWhenTheNetworkReturns() throws Exception {
        Intent lCard = HomeMenu.openCard(HomeMenu.openCategory(R.id.main_fragment_home_menu_book_iv), 6201);
        // The list is built while offline, and once the network returns, the restart is what loads
        // its books.
        HomeMenu.setNetwork(-1);
        ActivityController<PaintingActivity> lList = Robolectric.buildActivity(PaintingActivity.class, lCard).setup();
        HomeMenu.setNetwork(ConnectivityManager.TYPE_WIFI);
        lList.pause().stop().restart().start().resume();
        TestServer.settle();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(3, adapter(lList.get()).getItemCount());
    }

    @Test
    public void aCardTheServerDoesNotKnowAsksToTryAgain() throws Exception {
        PaintingActivity lList = openCard(6201);
        // An id the server does not know makes the list show the retry toast and hide its progress
        // bar.
        StaticObj.getCurCard().setServerId(6299);
        PaintingActivity lFailed = start(PaintingActivity.class, new Intent(lList, PaintingActivity.class));
        assertEquals(lList.getString(R.string.frame_info_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lFailed.findViewById(R.id.gib_bar).getVisibility());
    }

    @Test
    public void withoutACardOrABookTheListAndTheReadersCloseQuietly() {
        // With no current card and no current book, each of the four screens finishes and goes
        // through its whole lifecycle without throwing.
        StaticObj.setCurCard(null);
        StaticObj.dataIng = null;
        for (Class<? extends Activity> lScreen : Arrays.asList(PaintingActivity.class, PaintingToolActivity.class,
                PaintingToolActivity2.class, PaintingToolActivitys.class)) {
            assertTrue(Robolectric.buildActivity(lScreen).setup().pause().stop().destroy().get().isFinishing());
        }
    }
}
