/*
 * Exercises the purchases screen as a signed-in user reaches it. Each test signs in with a device
 * id of its own, enrols that account in free courses through CourseScreens, and opens the screen
 * from the main screen's syllabus control. The checks cover the number of items and their titles
 * for those courses, and what a tap on an item starts: the song screen, a game package download,
 * or an already installed game. They also check that every page is fetched, that the cached list
 * shows offline, and the jump to the syllabus. Small helpers read the RecyclerView and its item
 * views by position.
 */
package cn.zalrabex.mosterclass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.function.song.SongActivity;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My purchases, reached from the main screen's "my courses" entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcellentCourseActivityTest {

    /** Signs in aDevice's account, enrols it in aCourses and opens my purchases from the main screen. */
    private static ExcellentCourseActivity purchases(String aDevice, int... aCourses) throws Exception {
        // The main screen is built and settled before signing in, so its start-up requests run for
        // a guest, and the enrolments that follow use the new session.
        MainActivity lMain = CourseScreens.main();
        CourseScreens.signIn(aDevice);
        CourseScreens.enrol(aCourses);
        lMain.findViewById(R.id.main_fragment_home_syllabus_rl).performClick();
        return CourseScreens.open(ExcellentCourseActivity.class);
    }

    /**
     * The purchases list, looked up by course_ryc on the screen itself.
     */
    private static RecyclerView list(ExcellentCourseActivity aCourses) {
        return (RecyclerView) aCourses.findViewById(R.id.course_ryc);
    }

    /**
     * Clicks the excellent_course_view inside the item at aPosition; findViewByPosition gives null
     * for a position that is not laid out, so only items on screen can be tapped.
     */
    private static void tap(ExcellentCourseActivity aCourses, int aPosition) {
        list(aCourses).getLayoutManager().findViewByPosition(aPosition).findViewById(R.id.excellent_course_view).performClick();
    }

    /**
     * Reads the title text of the item at aPosition, which must be laid out, as for tap.
     */
    private static String title(ExcellentCourseActivity aCourses, int aPosition) {
        return ((TextView) list(aCourses).getLayoutManager().findViewByPosition(aPosition)
                .findViewById(R.id.excellent_course_content_item_title_tv)).getText().toString();
    }

    @Test
    public void purchasesOpenTheirListsDownloadAGameAndLeadToTheSyllabus() throws Exception {
        // Course 705 brings the puzzle game and the classic songs, 701 a book and a cartoon card.
        ExcellentCourseActivity lCourses = purchases("purchases", 705, 701);
        // Two courses give four items, two from each, and item 1 must be the songs card.
        assertEquals(4, list(lCourses).getAdapter().getItemCount());
        assertEquals("经典儿歌 Classic Songs", title(lCourses, 1));

        // Tapping the songs card starts SongActivity and makes the card with server id 5101
        // StaticObj's current card.
        tap(lCourses, 1);
        assertEquals(SongActivity.class.getName(), CourseScreens.nextStarted().getComponent().getClassName());
        assertEquals(5101, StaticObj.getCurCard().getServerId());

        // The game item first shows a dialog, and the download starts only after its iv_ok button
        // is clicked.
        tap(lCourses, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        Intent lInstall = null;
        // The download goes through several server answers, so settle is repeated up to 10 times
        // until an activity start appears; that start must be an ACTION_VIEW intent with the
        // Android package-archive type.
        for (int i = 0; i < 10 && lInstall == null; i++) {
            TestServer.settle();
            lInstall = CourseScreens.nextStarted();
        }
        assertEquals(Intent.ACTION_VIEW, lInstall.getAction());
        assertEquals("application/vnd.android.package-archive", lInstall.getType());

        // The syllabus control starts SyllabusActivity and also finishes this screen.
        lCourses.findViewById(R.id.course_to_syllabus_view).performClick();
        assertEquals(SyllabusActivity.class.getName(), CourseScreens.nextStarted().getComponent().getClassName());
        assertTrue(lCourses.isFinishing());
    }

    @Test
    public void everyPageOfPurchasesIsListed() throws Exception {
        // Five purchases: a page holds four.
        ExcellentCourseActivity lCourses = purchases("purchases-pages", 705, 701, 702);
        // Three courses give five items, more than the four a page holds, so a count of 5 shows
        // the second page was fetched and appended.
        assertEquals(5, list(lCourses).getAdapter().getItemCount());
    }

    @Test
    public void offlineTheCachedPurchasesAreShown() throws Exception {
        // The first visit fills the cache online; the second visit opens with an explicit intent
        // after the network is gone, so its two items can only come from that cache.
        purchases("purchases-offline", 705).finish();
        CourseScreens.offline();
        ExcellentCourseActivity lCourses = CourseScreens.open(ExcellentCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExcellentCourseActivity.class));
        assertEquals(2, list(lCourses).getAdapter().getItemCount());
        assertEquals("动物拼图 Animal Puzzle", title(lCourses, 0));
    }

    @Test
    public void anInstalledGameIsLaunched() throws Exception {
        // The game's package is installed with a launcher screen before purchases opens, so the
        // tap starts that component instead of offering a download.
        ComponentName lGame = CourseScreens.install("com.example.kids.puzzle.animals");
        ExcellentCourseActivity lCourses = purchases("purchases-installed", 705);
        tap(lCourses, 0);
        assertEquals(lGame, CourseScreens.nextStarted().getComponent());
        // Reported under the games' category, not under that of the songs loaded last.
        assertEquals(StaticObj.CATEGORY_ID_PLAY, StaticObj.getCategory_id());
    }
}
