/*
 * Tests the settings feedback tab after signing in. Tapping a category button shows a child page
 * inside FeedbackFragment. On that page, items are picked from a RecyclerView with real touch
 * events, a cause is chosen in a spinner, and contact text is typed. Each send is checked against
 * the feedback list that TestServer records. Refused sends are checked by their toasts and by that
 * list not growing.
 */
package com.zalrabex.kids.mode_new.ms.set.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.user.UserManager;

import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.set.SetActivity;
import com.zalrabex.kids.mode_new.ms.set.SetScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The feedback page: pick items and a cause of a category, leave a contact, send.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private SetActivity mSet;

    /**
     * Order matters: fresh install, open, log in, then open the feedback tab, so the page is built
     * for a signed-in account.
     */
    @Before
    public void signedInOnTheFeedbackPage() throws Exception {
        SetScreen.freshInstall();
        mSet = SetScreen.open().get();
        SetScreen.logIn(mSet);
        SetScreen.tab(mSet, R.id.set_menu_rb_feed);
    }

    /** The view of the category page shown after tapping aButton. */
    private View page(int aButton) throws Exception {
        mSet.findViewById(aButton).performClick();
        // Waits for the category's data before looking for the page.
        TestServer.settle();
        // Searches the activity's fragments for FeedbackFragment and returns the view of its first
        // visible child page. If there is none, it returns null and the caller's first lookup
        // fails.
        for (Fragment lFragment : mSet.getSupportFragmentManager().getFragments()) {
            if (lFragment instanceof FeedbackFragment) {
                for (Fragment lPage : lFragment.getChildFragmentManager().getFragments()) {
                    if (lPage.isVisible()) {
                        return lPage.getView();
                    }
                }
            }
        }
        return null;
    }

    /** Scrolls the page's list to the item at aPosition and taps it. */
    private static void tap(View aPage, int aPosition) {
        RecyclerView lList = (RecyclerView) aPage.findViewById(R.id.layout_feedback_recycleview);
        // Scrolling and then idling lays out the target item so it has a view holder.
        lList.scrollToPosition(aPosition);
        ShadowLooper.idleMainLooper();
        View lItem = lList.findViewHolderForAdapterPosition(aPosition).itemView;
        // Touches the item's centre. For example, an item with left 0 and width 200 is touched at
        // x = 100.
        float lX = lItem.getLeft() + lItem.getWidth() / 2f;
        float lY = lItem.getTop() + lItem.getHeight() / 2f;
        long lTime = SystemClock.uptimeMillis();
        // A down and then an up event 50 ms later go through the list's own touch handling instead
        // of performClick on the item.
        lList.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, lX, lY, 0));
        lList.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime + 50, MotionEvent.ACTION_UP, lX, lY, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void type(View aPage, int aId, String aText) {
        ((EditText) aPage.findViewById(aId)).setText(aText);
    }

    @Test
    public void pickedCartoonsAndTheCauseReachTheServer() throws Exception {
        View lPage = page(R.id.feedback_look);
        // The cartoon category lists three items.
        assertEquals(3, ((RecyclerView) lPage.findViewById(R.id.layout_feedback_recycleview)).getAdapter().getItemCount());
        tap(lPage, 2);
        // Tapping positions 2 and then 0 should send feed_ids in that tap order, 5003 then 5001.
        tap(lPage, 0);
        Spinner lCauses = (Spinner) lPage.findViewById(R.id.play_spinner);
        assertEquals(4, lCauses.getCount());
        // Index 3 is the last of the four causes, and choosing it shows the free-text reason
        // field.
        lCauses.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lPage.findViewById(R.id.play_user_reason_parent).getVisibility());
        type(lPage, R.id.play_user_reason, "Too loud at night");
        type(lPage, R.id.feedback_et_contact, "parent@example.com");
        lPage.findViewById(R.id.feedback_btn_send).performClick();
        TestServer.settle();

        assertEquals(mSet.getString(R.string.feedback_send_hint), ShadowToast.getTextOfLatestToast());
        List<JSONObject> lFeedback = TestServer.start().getFeedback();
        // The newest report is the last one in the server's list.
        JSONObject lSent = lFeedback.get(lFeedback.size() - 1);
        assertEquals("50", lSent.getString("category_id"));
        assertEquals(Arrays.asList("5003", "5001"), lSent.getJSONArray("feed_ids").toJavaList(String.class));
        assertEquals("其他 Other", lSent.getString("cause"));
        assertEquals("Too loud at night", lSent.getString("reason"));
        assertEquals("parent@example.com", lSent.getString("email"));
    }

    @Test
    public void theAccountsMailIsOfferedAndNoItemOrNoContactIsRefused() throws Exception {
        UserManager.UserInfo lUser = UserManager.getInstance().getUserInfo();
        lUser.setEmail("parent@example.com");
        // The email is stored before the page opens, so the contact field starts filled with it.
        UserManager.getInstance().setUserInfo(lUser);
        // The report count before any send, used to show the refused sends added nothing.
        int lSent = TestServer.start().getFeedback().size();
        View lPage = page(R.id.feedback_speak);
        assertEquals("parent@example.com", ((EditText) lPage.findViewById(R.id.feedback_et_contact)).getText().toString());

        lPage.findViewById(R.id.feedback_btn_send).performClick();
        // With no item picked, sending is refused with the feedback_error toast.
        assertEquals(mSet.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
        tap(lPage, 0);
        // An item is now picked but the contact field is empty, so sending gives the
        // youxianngyouwu toast.
        type(lPage, R.id.feedback_et_contact, "");
        lPage.findViewById(R.id.feedback_btn_send).performClick();
        TestServer.settle();
        assertEquals(mSet.getString(R.string.youxianngyouwu), ShadowToast.getTextOfLatestToast());
        assertEquals(lSent, TestServer.start().getFeedback().size());
    }
}
