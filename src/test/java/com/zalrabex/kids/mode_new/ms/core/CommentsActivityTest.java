/*
 * Tests the comment list of an episode and the screen for writing a comment, each reached as a
 * user reaches it. setUp resets child mode, and openComments goes from the home look menu through
 * the second card, its episode grid and the web player to CommentsActivity. Comments are seeded
 * before the list opens by sending request 9 straight through ServerManagerPlus. ChildMode.fail
 * makes comment/list answer 503, so a failed page can be tested. Results of the write screen go
 * back to the list by hand, and statistics reports are read from TestServer.
 */
package com.zalrabex.kids.mode_new.ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalrabex.baseframe.server.ServerManagerConfig;
import cn.zalrabex.baseframe.server.ServerManagerPlus;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.monsterclass.TestServer;
import cn.zalrabex.monsterclass.huawei.HWLoginActivity;

import com.alibaba.fastjson.JSONObject;
import com.zalrabex.kids.mode_new.ms.core.bean.CommentsBean;
import com.zalrabex.kids.mode_new.ms.function.cartoon.CartoonActivity;
import com.zalrabex.kids.mode_new.ms.function.cartoon.WEBViewActivity;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.widget.DynamicTagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments of an episode (CommentsActivity, CommitCommentActivity), opened from its player.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts clean: the process state, the child-mode tables and the downloads that
        // earlier tests left behind are dropped, and Wi-Fi is on.
        ChildMode.reset();
    }

    /** Signs in on the login screen the app opens. */
    private static void signIn() throws Exception {
        // Building HWLoginActivity with no intent is the whole sign-in, so tests that skip this
        // call stay signed out.
        ChildMode.start(HWLoginActivity.class, null);
    }

    /** Comments of the web episode 500402 (card 5004), opened from its player. */
    private static CommentsActivity openComments() throws Exception {
        AppUseInfo.putAge(4);
        ChildMode.tapCard(ChildMode.home(R.id.main_fragment_home_menu_look_iv), 1);
        CartoonActivity lList = ChildMode.open(CartoonActivity.class);
        // The card screen opens with a dialog, which is dismissed before its grid is tapped; if no
        // dialog were shown, getLatestDialog would return null here.
        ShadowDialog.getLatestDialog().dismiss();
        // Position 1 is the second tile of the grid, which leads to the web player of episode
        // 500402.
        ChildMode.row((RecyclerView) lList.findViewById(R.id.cartoon_gridview), 1).findViewById(R.id.cartoon_item_kuang).performClick();
        ChildMode.open(WEBViewActivity.class).findViewById(R.id.screens_end_comments).performClick();
        return ChildMode.open(CommentsActivity.class);
    }

    /** Posts aCount comments on episode 500402 as the signed-in user; they come first in its list. */
    private static void post(int aCount) throws Exception {
        // Counting from 1 gives the texts "comment 1" to "comment aCount", and settling after each
        // send keeps them in that order.
        for (int i = 1; i <= aCount; i++) {
            Map<String, String> lParams = new HashMap<>();
            // The values name card 5004 and category 50, and the key indices are used as they
            // stand.
            lParams.put(ServerManagerConfig.DATA_PARAMS[7], "5004");
            lParams.put(ServerManagerConfig.DATA_PARAMS[6], "50");
            lParams.put(ServerManagerConfig.DATA_PARAMS[10], "comment " + i);
            new ServerManagerPlus(new ServerManagerPlus.DefaultCallback()).request(9, lParams);
            ChildMode.settle();
        }
    }

    private static List<?> shown(CommentsActivity aComments) {
        ListView lList = (ListView) aComments.findViewById(R.id.lv_list);
        List<Object> lItems = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of failing, and the failed-page
        // test relies on this for its size of 0.
        for (int i = 0; lList.getAdapter() != null && i < lList.getAdapter().getCount(); i++) {
            lItems.add(((CommentsBean.DataBean) lList.getAdapter().getItem(i)).getContent());
        }
        return lItems;
    }

    /** The user scrolls the list to its bottom and lets go. */
    private static void stopAtTheBottom(CommentsActivity aComments) throws Exception {
        ListView lList = (ListView) aComments.findViewById(R.id.lv_list);
        int lCount = lList.getAdapter() == null ? 0 : lList.getAdapter().getCount();
        AbsListView.OnScrollListener lListener = shadowOf(lList).getOnScrollListener();
        // Robolectric does not scroll, so the scroll listener is called directly: first visible 0
        // and a visible count equal to the total put the last row in view, and the idle state that
        // follows is what asks for the next page.
        lListener.onScroll(lList, 0, lCount, lCount);
        lListener.onScrollStateChanged(lList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ChildMode.settle();
    }

    private static CommitCommentActivity write(CommentsActivity aComments) throws Exception {
        aComments.findViewById(R.id.iv_commit).performClick();
        return ChildMode.open(CommitCommentActivity.class);
    }

    @Test
    public void aCommentWithAHotWordIsSentAndTheListReloads() throws Exception {
        signIn();
        CommentsActivity lComments = openComments();

        lComments.findViewById(R.id.iv_commit).performClick();
        // The intent is kept because receiveResult has to be given the same intent that started
        // the write screen.
        Intent lIntent = ChildMode.next(CommitCommentActivity.class);
        CommitCommentActivity lWrite = ChildMode.start(CommitCommentActivity.class, lIntent);
        DynamicTagFlowLayout lHotWords = (DynamicTagFlowLayout) lWrite.findViewById(R.id.dtfl);
        // The write screen shows three hot words taken from the reply to its request.
        assertEquals(3, lHotWords.getChildCount());
        lHotWords.getChildAt(0).performClick();
        lWrite.findViewById(R.id.iv_send).performClick();
        ChildMode.settle();
        assertTrue(lWrite.isFinishing());

        shadowOf(lComments).receiveResult(lIntent, shadowOf(lWrite).getResultCode(), null);
        ChildMode.settle();
        // The list's first row has to equal the text of the tapped hot word, so sending sends that
        // word and the reload puts it first.
        assertEquals(((TextView) lHotWords.getChildAt(0)).getText().toString(), shown(lComments).get(0));
    }

    @Test
    public void anEmptyCommentIsRefusedAndLoggedOutTheUserIsAskedToLogInFirst() throws Exception {
        // No signIn here, so the second send, with real text, meets the login prompt.
        CommitCommentActivity lWrite = write(openComments());
        EditText lText = (EditText) lWrite.findViewById(R.id.et_context);
        // A comment of blanks only counts as empty: it is refused with the bunengshao toast and
        // nothing is sent.
        lText.setText("   ");
        lWrite.findViewById(R.id.iv_send).performClick();
        assertEquals(lWrite.getString(R.string.bunengshao), ShadowToast.getTextOfLatestToast());

        lText.setText("Nice");
        lWrite.findViewById(R.id.iv_send).performClick();
        // OK on the prompt starts HWLoginActivity, and after signing in, the same write screen
        // sends without being reopened.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        assertNotNull(ChildMode.next(HWLoginActivity.class));
        signIn();
        lWrite.findViewById(R.id.iv_send).performClick();
        ChildMode.settle();
        assertTrue(lWrite.isFinishing());
    }

    @Test
    public void moreCommentsLoadWhenTheListStopsAtItsBottom() throws Exception {
        signIn();
        post(5);
        CommentsActivity lComments = openComments();
        // Five comments are posted and the first page shows four; after the stop at the bottom,
        // "comment 1" has to be fifth, so the list runs newest first.
        assertEquals(4, shown(lComments).size());
        stopAtTheBottom(lComments);
        assertEquals("comment 1", shown(lComments).get(4));
    }

    @Test
    public void afterAFailedPageTheNextStopAtTheBottomAsksAgain() throws Exception {
        signIn();
        post(1);
        // The failure is set before the list opens, so its first page fails and nothing is shown.
        ChildMode.fail("comment/list");
        CommentsActivity lComments = openComments();
        assertEquals(0, shown(lComments).size());

        // An empty path list makes every command work again, and the next stop at the bottom asks
        // for the first page again, which puts "comment 1" first.
        ChildMode.fail("");
        stopAtTheBottom(lComments);
        assertEquals("comment 1", shown(lComments).get(0));
    }

    @Test
    public void cancellingReportsTheCancelOfTheItemsCategoryOnly() throws Exception {
        // Reports sent before this point are counted, so only those that come from opening the
        // list and cancelling are checked.
        int lBefore = TestServer.start().getStatistics().size();
        write(openComments()).findViewById(R.id.iv_cantel).performClick();
        ChildMode.settle();
        List<JSONObject> lReports = TestServer.start().getStatistics();
        StringBuilder lCategories = new StringBuilder();
        for (JSONObject lReport : lReports.subList(lBefore, lReports.size())) {
            lCategories.append(lReport.getString("category_id")).append(' ');
        }
        // Each id gets a trailing space, so "1003-8 " cannot match a longer id that begins with
        // the same characters.
        assertTrue(lCategories.toString(), lCategories.toString().contains("1003-8 "));
        assertFalse(lCategories.toString(), lCategories.toString().contains("1005-11 "));
    }
}
