/*
 * Follows a streamed episode through its end screen. The list of card 1 starts YKViewActivity,
 * whose buttons open the comments, go to the next episode and return to the list. The next button
 * finishes the player and sends an intent back to CartoonActivity. ChildMode.deliver hands it to
 * the existing list, which then starts WEBViewActivity for episode 500402.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.zalrabex.basemonsterclass.R;

import com.zalrabex.kids.mode_new.ms.core.ChildMode;
import com.zalrabex.kids.mode_new.ms.core.CommentsActivity;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The players of streamed and web episodes (YKViewActivity, WEBViewActivity), reached from the
 * home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WEBViewActivityTest {

    /**
     * Unpacks the episode each player launch carries as its serializable data extra.
     */
    private static CoreDataBean.DataBean item(Intent aIntent) {
        return (CoreDataBean.DataBean) aIntent.getSerializableExtra("data");
    }

    @Test
    public void thePlayerOpensTheCommentsTheNextEpisodeAndGoesBackToTheList() throws Exception {
        ChildMode.reset();
        // There is no @Before, so reset and age are set here before card 1 is opened.
        AppUseInfo.putAge(4);
        ChildMode.tapCard(ChildMode.home(R.id.main_fragment_home_menu_look_iv), 1);
        CartoonActivity lList = ChildMode.open(CartoonActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        CartoonActivityTest.tile(lList, 0).performClick();
        YKViewActivity lStreamed = ChildMode.open(YKViewActivity.class);

        lStreamed.findViewById(R.id.screens_end_comments).performClick();
        assertEquals("500401", item(ChildMode.next(CommentsActivity.class)).getAppId());
        lStreamed.findViewById(R.id.screens_end_next).performClick();
        assertTrue(lStreamed.isFinishing());
        ChildMode.deliver(lList, ChildMode.next(CartoonActivity.class));
        Intent lNext = ChildMode.next(WEBViewActivity.class);
        assertEquals("500402", item(lNext).getAppId());

        // The web player is built from the very intent the list sent, so its list button is
        // checked with the episode it received.
        WEBViewActivity lWeb = ChildMode.start(WEBViewActivity.class, lNext);
        lWeb.findViewById(R.id.screens_end_list).performClick();
        assertTrue(lWeb.isFinishing());
    }
}
