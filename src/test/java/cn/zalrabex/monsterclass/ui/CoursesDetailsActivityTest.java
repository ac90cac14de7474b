/*
 * Robolectric tests drive the course details screen the way a user reaches it. details() opens the
 * main screen and the syllabus, signs a device in when one is given, taps a row of the first
 * syllabus list and opens the details activity from the intent that tap started. Each test then
 * clicks buy or free and lets TestServer settle. It checks the newest order the server recorded,
 * which screen started next and the result code the details screen finished with. The syllabus and
 * the intent that opened the details screen are kept in fields, so a test can hand the details
 * result back to the syllabus and then read the bought flag on that row.
 */
package cn.zalrabex.monsterclass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.MainScreen;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;
import cn.zalrabex.mosterclass.ui.AbsCoursesDetailsActivity;
import cn.zalrabex.mosterclass.ui.CourseScreens;
import cn.zalrabex.mosterclass.ui.ExcellentCourseActivity;
import cn.zalrabex.mosterclass.ui.SyllabusActivity;
import cn.zalrabex.user.UserManager;

import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.function.book.PaintingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.OutsideScreen;

/**
 * Course details, opened from the syllabus (tab 精品: free course 701 first, paid course 703 third),
 * with free enrolment and paid purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesDetailsActivityTest {

    /**
     * Row positions in the first syllabus list, passed as aPosition: FREE is the first row and
     * PAID the third, so details(..., PAID) taps position 2.
     */
    private static final int FREE = 0, PAID = 2;

    /**
     * Set by details() and by the expired-session test; bought() reads rows from its first list,
     * and tests deliver the details result to it.
     */
    private SyllabusActivity mSyllabus;
    /**
     * The intent the syllabus tap started; tests pass this same intent to receiveResult so the
     * syllabus takes the result as the answer to that request.
     */
    private Intent mDetailsIntent;
    /**
     * Assigned by the ShadowMediaPlayer create listener set in the playback test; it stays null in
     * the other tests, where plays() would be false.
     */
    private MediaPlayer mPlayer;

    /** The details of the course at aPosition of the syllabus, signed in as aDevice (null: nobody). */
    private CoursesDetailsActivity details(String aDevice, int aPosition) throws Exception {
        // On Wi-Fi, where the player starts without asking first.
        MainScreen.network(true);
        // The main screen and the syllabus are opened before any sign-in, so the device is signed
        // in by the time the row is tapped and the details screen opens.
        mSyllabus = CourseScreens.syllabus(CourseScreens.main());
        // With a null device nobody signs in; the playback test and the logged-out purchase test
        // rely on this.
        if (aDevice != null) {
            CourseScreens.signIn(aDevice);
        }
        // Taps row aPosition of list 0; the next started intent is taken from that tap and opened
        // as a real activity, and the intent is kept for later results.
        CourseScreens.tap(CourseScreens.list(mSyllabus, 0), aPosition);
        mDetailsIntent = CourseScreens.nextStarted();
        return CourseScreens.open(CoursesDetailsActivity.class, mDetailsIntent);
    }

    /** True when the syllabus row at aPosition shows the bought flag. */
    private boolean bought(int aPosition) {
        // Runs main-looper tasks for one second of looper time, so the syllabus can redraw its
        // rows after a result before the row view is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // findViewByPosition returns a row only while it is laid out; if it returns null, the next
        // line throws.
        View lRow = CourseScreens.list(mSyllabus, 0).getLayoutManager().findViewByPosition(aPosition);
        return lRow.findViewById(R.id.syllabus_content_item_buy_flag_iv).getVisibility() == View.VISIBLE;
    }

    /** Runs the screen aCaller started for a result (which must be of aClass) and hands aCaller its result. */
    private static void answer(Activity aCaller, Class<? extends Activity> aClass) throws Exception {
        // The next started intent must be the one aCaller started for a result. It is opened as
        // aClass, and that screen must already be finishing once it is open, because the assertion
        // follows at once.
        Intent lIntent = CourseScreens.nextStarted();
        Activity lScreen = CourseScreens.open(aClass, lIntent);
        assertTrue(lScreen.isFinishing());
        // Gives aCaller the finished screen's result code for that same intent, with no data, and
        // then lets any server calls this triggers complete.
        shadowOf(aCaller).receiveResult(lIntent, shadowOf(lScreen).getResultCode(), null);
        TestServer.settle();
    }

    /**
     * The newest order the test server received; with no orders, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JSONObject lastOrder() throws Exception {
        List<JSONObject> lOrders = TestServer.start().getOrders();
        return lOrders.get(lOrders.size() - 1);
    }

    private static String lesson(int aNumber) {
        // Lesson aNumber of course 703 as a URL under the api.url system property. For example, 2
        // gives api.url followed by files/media/course-703-2.mp4. The same string registers media
        // info and is compared with the player's data source, so both uses must match exactly.
        return System.getProperty("api.url") + "files/media/course-703-" + aNumber + ".mp4";
    }

    /**
     * Lets TestServer serve video, then is true only when a player was created, its data source
     * equals aUrl and it is playing.
     */
    private boolean plays(String aUrl) {
        TestServer.video();
        return mPlayer != null && DataSource.toDataSource(aUrl).equals(shadowOf(mPlayer).getDataSource()) && mPlayer.isPlaying();
    }

    @Test
    public void theCourseShowsItsPricesAndPlaysItsLessons() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Each lesson gets 60000 ms of duration and no preparation delay, so the shadow player
            // can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson(i)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Keeps the latest created player, so plays() checks the one the details screen made last.
        ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> mPlayer = aPlayer);
        // Opens paid course 703 with nobody signed in.
        CoursesDetailsActivity lDetails = details(null, PAID);
        ShadowLooper.idleMainLooper();

        assertTrue(((TextView) lDetails.findViewById(R.id.excellentcourses_tv_des)).getText().toString().contains("First Maths"));
        TextView lOldPrice = (TextView) lDetails.findViewById(R.id.excellentcourses_tv_oldprice);
        assertEquals("30.00", lOldPrice.getText().toString());
        // The old price must be drawn struck through, while the buy button carries the current
        // price and the free button stays hidden.
        assertTrue((lOldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("12.00", ((TextView) lDetails.findViewById(R.id.excellentcourses_btn_buy)).getText().toString());
        assertEquals(View.GONE, lDetails.findViewById(R.id.excellentcourses_btn_free).getVisibility());
        RecyclerView lLessons = (RecyclerView) lDetails.findViewById(R.id.excellentcourses_ryc_courses);
        // Three lessons, matching the three media infos registered above; the first is already
        // playing without any click.
        assertEquals(3, lLessons.getAdapter().getItemCount());
        assertTrue(plays(lesson(1)));

        // Clicking the row at position 1 switches playback to lesson 2.
        lLessons.getLayoutManager().findViewByPosition(1).findViewById(R.id.coursedetail_linearlayout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(plays(lesson(2)));

        lDetails.onBackPressed();
        assertTrue(lDetails.isFinishing());
    }

    @Test
    public void withoutItsCourseTheScreenOffersNeitherBuyNorFree() throws Exception {
        // The server knows no course 999; buy and free stay hidden, as they are until a course arrives.
        TestServer.start();
        // Opened directly with a target_id extra, not through the syllabus, so mSyllabus and
        // mDetailsIntent are not set in this test.
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), CoursesDetailsActivity.class).putExtra("target_id", 999);
        CoursesDetailsActivity lDetails = CourseScreens.open(CoursesDetailsActivity.class, lIntent);
        assertEquals(View.GONE, lDetails.findViewById(R.id.excellentcourses_btn_buy).getVisibility());
        assertEquals(View.GONE, lDetails.findViewById(R.id.excellentcourses_btn_free).getVisibility());
    }

    @Test
    public void aCourseWithoutLessonsShowsItsDetails() throws Exception {
        // Course 706 has no lessons yet.
        TestServer.start();
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), CoursesDetailsActivity.class).putExtra("target_id", 706);
        CoursesDetailsActivity lDetails = CourseScreens.open(CoursesDetailsActivity.class, lIntent);
        assertTrue(((TextView) lDetails.findViewById(R.id.excellentcourses_tv_des)).getText().toString().contains("Coming Soon"));
        // The free button shows even though the course has no lessons.
        assertEquals(View.VISIBLE, lDetails.findViewById(R.id.excellentcourses_btn_free).getVisibility());
    }

    @Test
    public void freeEnrolmentMarksTheCourseBoughtAndOpensIt() throws Exception {
        CoursesDetailsActivity lDetails = details("free-enrolment", FREE);
        // With the device signed in, the free click finishes the screen with PAY_SUCCESS once the
        // server call has settled.
        lDetails.findViewById(R.id.excellentcourses_btn_free).performClick();
        TestServer.settle();
        assertTrue(lDetails.isFinishing());
        assertEquals(AbsCoursesDetailsActivity.PAY_SUCCESS, shadowOf(lDetails).getResultCode());

        // Until the details result reaches the syllabus, the row is not flagged; delivering that
        // result is what flags it and starts the course.
        assertFalse(bought(FREE));
        shadowOf(mSyllabus).receiveResult(mDetailsIntent, shadowOf(lDetails).getResultCode(), null);
        assertTrue(bought(FREE));
        // Course 701 opens its first target, the book card 6201.
        assertEquals(PaintingActivity.class.getName(), CourseScreens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void freeEnrolmentWithAnExpiredSessionLogsOutAndAsksToLogIn() throws Exception {
        // Unlike details(), no device signs in here, and the session is made expired before the
        // free row is tapped.
        mSyllabus = CourseScreens.syllabus(CourseScreens.main());
        CourseScreens.expiredSession();
        CourseScreens.tap(CourseScreens.list(mSyllabus, 0), FREE);
        CoursesDetailsActivity lDetails = CourseScreens.open(CoursesDetailsActivity.class);
        lDetails.findViewById(R.id.excellentcourses_btn_free).performClick();
        TestServer.settle();
        // After the free click, the user is cleared, the R.string.xiandenglu toast shows and the
        // screen stays open.
        assertNull(UserManager.getInstance().getUserInfo());
        assertEquals(lDetails.getString(R.string.xiandenglu), ShadowToast.getTextOfLatestToast());
        assertFalse(lDetails.isFinishing());
    }

    @Test
    public void aPaymentLeftUnpaidMarksNothingBought() throws Exception {
        CoursesDetailsActivity lDetails = details("paid-unpaid", PAID);
        lDetails.findViewById(R.id.excellentcourses_btn_buy).performClick();
        TestServer.settle();
        // Both reads look at the same newest order, because nothing is posted between them.
        assertEquals("course:703", lastOrder().getString("product"));
        assertEquals("huaweipay", lastOrder().getString("pay_type"));

        // OutsideScreen finishes as soon as it opens; with the result it returns, the details
        // screen stays open and the paid row is not flagged.
        answer(lDetails, OutsideScreen.class);
        assertFalse(lDetails.isFinishing());
        assertFalse(bought(PAID));
    }

    @Test
    public void aPurchaseLoggedOutOpensTheLoginAndIsRetriedAfterIt() throws Exception {
        CoursesDetailsActivity lDetails = details(null, PAID);
        // The session expires after the screen is open, so the buy click finds the user gone.
        CourseScreens.expiredSession();
        lDetails.findViewById(R.id.excellentcourses_btn_buy).performClick();
        TestServer.settle();
        assertNull(UserManager.getInstance().getUserInfo());

        // Finishing the login screen signs a user in and returns to details, which retries the
        // purchase: the newest order carries that user's id, and the pay screen is started again.
        answer(lDetails, HWLoginActivity.class);
        assertEquals(UserManager.getInstance().getUserInfo().getId(), lastOrder().getIntValue("user_id"));
        assertEquals(OutsideScreen.class.getName(), CourseScreens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPaidPurchaseMarksTheCourseBoughtAndOpensIt() throws Exception {
        CoursesDetailsActivity lDetails = details("paid", PAID);
        lDetails.findViewById(R.id.excellentcourses_btn_buy).performClick();
        TestServer.settle();
        // The pay screen answers paid, as only a test may make it.
        Intent lPay = CourseScreens.nextStarted();
        assertEquals(OutsideScreen.class.getName(), lPay.getComponent().getClassName());
        // RESULT_OK for the pay intent is what finishes the details screen.
        shadowOf(lDetails).receiveResult(lPay, Activity.RESULT_OK, null);
        TestServer.settle();
        assertTrue(lDetails.isFinishing());

        // Handing the details result to the syllabus flags the paid row and makes the syllabus
        // open the course.
        shadowOf(mSyllabus).receiveResult(mDetailsIntent, shadowOf(lDetails).getResultCode(), null);
        assertTrue(bought(PAID));
        // Course 703 opens its first target, a game that is not installed: my purchases.
        assertEquals(ExcellentCourseActivity.class.getName(), CourseScreens.nextStarted().getComponent().getClassName());
    }
}
