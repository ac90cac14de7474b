/*
 * Walks the syllabus screen through CourseScreens. The screen is opened from the main screen, and
 * its tabs are picked through the title radio group. Each tab's list is found by the fragment's
 * index in the fragment manager: 0 for 精品, 1 for 语言, 2 for 认知 and 3 for 数学 in these tests. The
 * tests check the tab fragments and paging, and what a tap starts for an item that is bought or
 * not. They also check the ages in a card list's intro dialog, the launch of an installed game for
 * an enrolled course, and the no-network picture when nothing is cached.
 */
package cn.zalrabex.mosterclass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.ui.CoursesDetailsActivity;
import cn.zalrabex.monsterclass.ui.MainActivity;

import com.zalrabex.kids.mode_new.ms.function.cartoon.CartoonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The syllabus, reached from the main screen's syllabus button (as a guest unless a test signs in).
 */
@RunWith(RobolectricTestRunner.class)
public class SyllabusActivityTest {

    /** Tab 认知 (tag 2): course 701, the free cartoon card 5001, the paid one 5002 and a book card. */
    private static RecyclerView cognition(SyllabusActivity aSyllabus) {
        // Index 2 is the cognition tab's fragment among the syllabus screen's six.
        return CourseScreens.tab(aSyllabus, R.id.syllabus_title_cognition_radio_button, 2);
    }

    @Test
    public void eachTabListsItsTagPageByPage() throws Exception {
        SyllabusActivity lSyllabus = CourseScreens.syllabus(CourseScreens.main());
        List<Fragment> lTabs = lSyllabus.getSupportFragmentManager().getFragments();
        // All six tab fragments exist from the start, and only the first one is visible.
        assertEquals(6, lTabs.size());
        assertFalse(lTabs.get(0).isHidden());
        assertTrue(lTabs.get(1).isHidden());

        // 精品 (tag 99) holds five entries, four to a page; reaching the end asks for the next.
        RecyclerView lList = CourseScreens.list(lSyllabus, 0);
        assertEquals(4, lList.getAdapter().getItemCount());
        // Scrolling to the last of the four loaded items and letting 2 s pass makes the list ask
        // for its next page; settle answers that request, which brings the count to 5.
        lList.smoothScrollToPosition(3);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestServer.settle();
        assertEquals(5, lList.getAdapter().getItemCount());

        // 数学 (tag 3): a course, a game card and a book card.
        assertEquals(3, CourseScreens.tab(lSyllabus, R.id.syllabus_title_math_radio_button, 3).getAdapter().getItemCount());
        // Picking a tab hides the tab shown before and shows the one picked.
        assertTrue(lTabs.get(0).isHidden());
        assertFalse(lTabs.get(3).isHidden());
    }

    @Test
    public void anItemNotBoughtPlaysItsVideoOrOpensItsCourse() throws Exception {
        RecyclerView lList = cognition(CourseScreens.syllabus(CourseScreens.main()));
        // Position 2 is the paid card 5002, which a guest has not bought, so the tap starts the
        // video screen with target id "5002" and target type "3".
        CourseScreens.tap(lList, 2);
        Intent lVideo = CourseScreens.nextStarted();
        assertEquals(MonsterVideoActivity.class.getName(), lVideo.getComponent().getClassName());
        assertEquals("5002", lVideo.getStringExtra("TargetId"));
        assertEquals("3", lVideo.getStringExtra("TargetType"));

        // Position 0 is course 701, which opens its detail screen with target_id as an int extra
        // rather than a string.
        CourseScreens.tap(lList, 0);
        Intent lCourse = CourseScreens.nextStarted();
        assertEquals(CoursesDetailsActivity.class.getName(), lCourse.getComponent().getClassName());
        assertEquals(701, lCourse.getExtras().getInt("target_id"));
    }

    @Test
    public void aBoughtCardOpensItsListWhoseIntroGivesItsAges() throws Exception {
        RecyclerView lList = cognition(CourseScreens.syllabus(CourseScreens.main()));
        // Position 1 is the free cartoon card 5001, which opens CartoonActivity, the screen for a
        // bought card.
        CourseScreens.tap(lList, 1);
        CourseScreens.open(CartoonActivity.class);
        // The list shows after its loading animation.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView lAge = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_age);
        // The age text is the age string resource followed by the range, here 1-3.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.age) + "1-3", lAge.getText().toString());
    }

    @Test
    public void aBoughtCourseLaunchesItsInstalledGame() throws Exception {
        // Course 705 (tab 语言, second) opens its first target, the puzzle game.
        ComponentName lGame = CourseScreens.install("com.example.kids.puzzle.animals");
        // The game is installed and the account enrolled before the syllabus opens, so the
        // syllabus lists course 705 as bought.
        MainActivity lMain = CourseScreens.main();
        CourseScreens.signIn("syllabus-game");
        CourseScreens.enrol(705);
        // The 语言 tab is fragment 1, and course 705 is at position 1 of its list.
        CourseScreens.tap(CourseScreens.tab(CourseScreens.syllabus(lMain), R.id.syllabus_title_language_radio_button, 1), 1);
        assertEquals(lGame, CourseScreens.nextStarted().getComponent());
    }

    @Test
    public void offlineTheNoNetworkPictureShows() throws Exception {
        // A signed-in user with nothing cached yet.
        CourseScreens.main();
        // Signing in and then going offline leaves a user with nothing cached, and the syllabus is
        // opened with an explicit intent, not through the main screen.
        CourseScreens.signIn("syllabus-offline");
        CourseScreens.offline();
        SyllabusActivity lSyllabus = CourseScreens.open(SyllabusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SyllabusActivity.class));
        ImageView lLoading = (ImageView) lSyllabus.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.fragment_syllabus_item_loading);
        // The first tab's loading image must be created from the bg_connect_error resource,
        // checked through the drawable's resource id.
        assertEquals(R.mipmap.bg_connect_error, shadowOf(lLoading.getDrawable()).getCreatedFromResId());
    }

}
